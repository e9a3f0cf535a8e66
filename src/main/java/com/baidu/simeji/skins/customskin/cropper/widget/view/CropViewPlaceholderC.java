/*
 * Declares an empty final class that has no fields or methods.
 */
package com.baidu.simeji.skins.customskin.cropper.widget.view;

public final class CropViewPlaceholderC {
}
