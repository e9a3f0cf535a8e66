/*
 * Keyboard-wide theme settings; startupAnimation defaults to empty rather than null.
 */
package com.baidu.facemoji.glframework.theme;

public class Theme3DKeyboardConfig {
    public String startupAnimation = "";
}
