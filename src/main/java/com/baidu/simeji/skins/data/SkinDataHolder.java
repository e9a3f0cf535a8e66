/*
 * Final class with no members, so it holds no skin data.
 */
package com.baidu.simeji.skins.data;

public final class SkinDataHolder {
}
