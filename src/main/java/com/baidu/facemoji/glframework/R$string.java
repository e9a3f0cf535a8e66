/*
 * Resource ID constant for the application name string resource.
 */
package com.baidu.facemoji.glframework;

public final class R$string {
    public static final int app_name = 2131820621;

    private R$string() {}
}
