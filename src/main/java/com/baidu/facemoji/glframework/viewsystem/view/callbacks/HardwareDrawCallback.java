package com.baidu.facemoji.glframework.viewsystem.view.callbacks;

import app.gl.view.DrawNode;

/**
 * Draws a render node's layer itself: called with the node's state and the texture its layer was
 * drawn into, in place of the node's own drawing.
 */
public interface HardwareDrawCallback {

    void onHardwareDraw(DrawNode state, int textureId, int width, int height);
}
