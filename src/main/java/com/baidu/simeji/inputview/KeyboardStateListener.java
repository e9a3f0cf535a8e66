/*
 * Callback contract for keyboard lifecycle and input events: type change, keyboard set from a Key,
 * close, input state, show and hide.
 */
package com.baidu.simeji.inputview;

import app.keyboard.action.KeyboardState;

public interface KeyboardStateListener {
    void onKeyboardTypeChanged(int type);

    void onKeyboardSet(com.android.inputmethod.keyboard.Key key);

    void onKeyboardClosed();

    void onInputEvent(KeyboardState state);

    void onKeyboardShown();

    void onKeyboardHidden();

    /**
     * Shared instance whose methods all do nothing, usable as a default in place of null.
     */
    KeyboardStateListener NO_OP = new KeyboardStateListener() {
        @Override
        public void onKeyboardTypeChanged(int type) {

        }

        @Override
        public void onKeyboardSet(com.android.inputmethod.keyboard.Key key) {

        }

        @Override
        public void onKeyboardClosed() {

        }

        @Override
        public void onInputEvent(KeyboardState state) {

        }

        @Override
        public void onKeyboardShown() {

        }

        @Override
        public void onKeyboardHidden() {

        }
    };
}
