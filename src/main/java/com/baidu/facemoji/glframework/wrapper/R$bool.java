/*
 * Holds one boolean resource id constant in a class that cannot be instantiated.
 */
package com.baidu.facemoji.glframework.wrapper;

public final class R$bool {

    private R$bool() { }

    public static final int config_windowIsRound = 2131034131;
}
