/*
 * Callback for IME events, with the enum of event types that EventDispatcher routes by.
 */
package com.baidu.simeji;

public interface ImeEventListener {
    public void onEvent(ImeEvent event);

    enum ImeEvent {
        KEY_START,
        KEY_FINISH,
        SCREEN_SWITCH,
        CLIP_CHANGED,
        IME_ENABLED,
        WINDOW_SHOW,

        UNINSTALLED_HAHAMOJI
    }
}
