/*
 * Holds one string resource id constant in a class that cannot be instantiated.
 */
package com.baidu.facemoji.glframework.wrapper;

public final class R$string {

    private R$string() { }

    public static final int app_name = 2131820621;
}
