/*
 * Resource ID constants for two dimension resources: a preference dialog width and a fast-scroller
 * minimum touch target.
 */
package com.baidu.facemoji.glframework;

public final class R$dimen {
    public static final int config_prefDialogWidth;
    public static final int fast_scroller_minimum_touch_target;

    static {
        config_prefDialogWidth = 2131165377;
        fast_scroller_minimum_touch_target = 2131165538;
    }

    private R$dimen() {}
}
