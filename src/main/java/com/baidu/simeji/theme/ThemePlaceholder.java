/*
 * An empty final class with no fields or methods.
 */
package com.baidu.simeji.theme;

public final class ThemePlaceholder {
}
