/*
 * Empty final class with no members or constants.
 */
package com.baidu.simeji.skins.data;

public final class SkinDataConstants {
}
