package com.baidu.facemoji.glframework.viewsystem.view.callbacks;

import com.baidu.facemoji.glframework.viewsystem.view.HardwareCanvas;

/**
 * Called while a render node draws, so its owner can add commands of its own.
 */
public interface HardwareDrawCallback {

    void onDraw(HardwareCanvas canvas);
}
