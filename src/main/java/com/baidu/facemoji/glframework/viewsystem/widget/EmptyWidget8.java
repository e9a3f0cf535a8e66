/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

public final class EmptyWidget8 {
}
