/*
 * Declares an empty final class with no members or behaviour.
 */
package com.baidu.simeji.components;

public final class PlaceholderHelper {
}
