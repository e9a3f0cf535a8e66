/*
 * Callback contract for per-pointer key events: down, moves between key codes, up, press and
 * release with coordinates, and gesture end with a distance.
 */
package com.baidu.simeji.inputview;

public interface PointerEventListener {
    void onPointerDown(int pointerId, int code);
    void onPointerMove(int pointerId, int toCode, int fromCode);
    void onPointerUp(int pointerId, int code);
    void onKeyPressed(int pointerId, boolean fromTouchEvent, int x, int y);
    void onKeyReleased(int pointerId, boolean fromTouchEvent, int x, int y);
    void onGestureEnd(int pointerId, int distance);
}
