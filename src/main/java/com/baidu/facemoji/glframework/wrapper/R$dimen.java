/*
 * Holds two dimension resource id constants in a class that cannot be instantiated.
 */
package com.baidu.facemoji.glframework.wrapper;

public final class R$dimen {

    private R$dimen() { }

    public static final int fast_scroller_minimum_touch_target = 2131165538;
    public static final int config_prefDialogWidth = 2131165377;
}
