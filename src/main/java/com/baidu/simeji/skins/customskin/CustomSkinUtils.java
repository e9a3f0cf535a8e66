/*
 * Declares a final class with no members.
 */
package com.baidu.simeji.skins.customskin;

public final class CustomSkinUtils {
}
