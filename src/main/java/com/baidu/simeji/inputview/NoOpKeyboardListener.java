package com.baidu.simeji.inputview;

/**
 * Null-object PointerEventListener. Every callback ignores its input, so callers can hold this
 * instead of null.
 */
public class NoOpKeyboardListener implements PointerEventListener {
    @Override
    public void onPointerDown(int pointerId, int pointerIndex) {

    }

    @Override
    public void onPointerUp(int pointerId, int pointerIndex) {

    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {

    }

    @Override
    public void onKeyPressed(int keyCode, boolean pressed, int pointerId, int pointerIndex) {

    }

    @Override
    public void onKeyReleased(int keyCode, boolean pressed, int pointerId, int pointerIndex) {

    }

    @Override
    public void onGestureEnd(int actionCode, int extra) {
    }
}
