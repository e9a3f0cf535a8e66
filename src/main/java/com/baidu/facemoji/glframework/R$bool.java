/*
 * Resource ID constant for a boolean window-roundness configuration value.
 */
package com.baidu.facemoji.glframework;

public final class R$bool {
    public static final int config_windowIsRound;

    static {
        config_windowIsRound = 2131034131;
    }

    private R$bool() {}
}
