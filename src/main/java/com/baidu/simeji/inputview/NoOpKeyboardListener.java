/*
 * Implements PointerEventListener with bodies that do nothing, so a caller can hold this instead
 * of null and invoke any pointer, key or gesture callback without effect.
 */
package com.baidu.simeji.inputview;

public class NoOpKeyboardListener implements PointerEventListener {
    @Override
    public void onPointerDown(int pointerId, int code) {

    }

    @Override
    public void onPointerUp(int pointerId, int code) {

    }

    @Override
    public void onPointerMove(int pointerId, int toCode, int fromCode) {

    }

    @Override
    public void onKeyPressed(int pointerId, boolean fromTouchEvent, int x, int y) {

    }

    @Override
    public void onKeyReleased(int pointerId, boolean fromTouchEvent, int x, int y) {

    }

    @Override
    public void onGestureEnd(int pointerId, int distance) {
    }
}
