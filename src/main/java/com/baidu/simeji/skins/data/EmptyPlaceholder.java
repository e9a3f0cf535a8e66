/*
 * Declares an empty final class with no fields or methods.
 */
package com.baidu.simeji.skins.data;

public final class EmptyPlaceholder {}
