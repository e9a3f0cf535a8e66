package com.baidu.simeji.inputview;

/**
 * The layers of the input view's GL container: views added on the top layer go above every other
 * child.
 */
public class InputLayout {
    public static final int LAYER_TOP = -1;

    public static int getTopLayer() {
        return LAYER_TOP;
    }
}
