package com.baidu.facemoji.glframework.viewsystem.view;

import android.graphics.Rect;

/**
 * The canvas GL render nodes record their draws into. With no GL context its draws land on the
 * plain android Canvas it extends.
 */
public class GLES20RecordingCanvas extends HardwareCanvas {

    private int mWidth;
    private int mHeight;

    public GLES20RecordingCanvas() {
        super();
    }

    public void setViewport(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void onPreDraw(Rect dirty) {
    }

    @Override
    public void onPostDraw() {
    }
}
