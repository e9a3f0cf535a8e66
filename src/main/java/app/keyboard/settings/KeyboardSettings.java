/*
 * Plain holder of keyboard input preferences: the voice key and number row, key preview popups
 * with their scale and duration animation values, vibration, and gesture typing. describe turns
 * every field into a multi-line text dump. isConfigured reads nothing here and asks the settings
 * service held by AppComponent instead.
 */
package app.keyboard.settings;

import component.AppComponent;

public class KeyboardSettings {

    public boolean showsVoiceInputKey;
    public boolean numberRowEnabled;
    public boolean symbolHintEnabled;

    // Nothing sets these; the defaults show the previews and keep them the view style's 70 ms.
    public boolean keyPreviewPopupOn = true;
    public int keyPreviewPopupDismissDelay = 70;
    public boolean hasCustomKeyPreviewAnimationParams;

    public float keyPreviewShowUpStartXScale;
    public float keyPreviewShowUpStartYScale;
    public float keyPreviewDismissEndXScale;
    public float keyPreviewDismissEndYScale;
    public int keyPreviewShowUpDuration;
    public int keyPreviewDismissDuration;

    public boolean vibrateOn;
    public int keypressVibrationDuration;

    public boolean gestureTrailEnabled;
    public boolean gestureFloatingPreviewTextEnabled;
    public boolean gestureInputEnabled;

    //显示当前输入法的配置
    public String describe() {
        // Each field follows the header on its own line, indented three spaces and labelled with
        // an m-prefixed name. Labels do not always match the field names; numberRowEnabled prints
        // as mNumberRowEnable, so searches in logs must use the printed label.
        String msg = "Current settings :";

        // The initial true is overwritten at once; b is just a scratch variable reused for each
        // boolean field.
        boolean b = true;

        b = showsVoiceInputKey;
        msg = msg + "\n   mShowsVoiceInputKey = " + b;
        b = numberRowEnabled;
        msg = msg + "\n   mNumberRowEnable = " + b;
        b = symbolHintEnabled;
        msg = msg + "\n   mSymbolHintEnabled = " + b;

        b = keyPreviewPopupOn;
        msg = msg + "\n   mKeyPreviewPopupOn = " + b;
        int i = keyPreviewPopupDismissDelay;
        msg = msg + "\n   mKeyPreviewPopupDismissDelay = " + i;
        b = hasCustomKeyPreviewAnimationParams;
        msg = msg + "\n   mHasCustomKeyPreviewAnimationParams = " + b;
        // The float is boxed only for printing; an unset scale shows as 0.0 because float fields
        // default to zero.
        Float f = keyPreviewShowUpStartXScale;
        msg = msg + "\n   mKeyPreviewShowUpStartXScale = " + f;
        f = keyPreviewShowUpStartYScale;
        msg = msg + "\n   mKeyPreviewShowUpStartYScale = " + f;
        f = keyPreviewDismissEndXScale;
        msg = msg + "\n   mKeyPreviewDismissEndXScale = " + f;
        f = keyPreviewDismissEndYScale;
        msg = msg + "\n   mKeyPreviewDismissEndYScale = " + f;
        i = keyPreviewShowUpDuration;
        msg = msg + "\n   mKeyPreviewShowUpDuration = " + i;
        i = keyPreviewDismissDuration;
        msg = msg + "\n   mKeyPreviewDismissDuration = " + i;

        // Vibration duration prints before vibrateOn, the reverse of their field order.
        i = keypressVibrationDuration;
        msg = msg + "\n   mKeypressVibrationDuration = " + i;
        b = vibrateOn;
        msg = msg + "\n   mVibrateOn = " + b;

        b = gestureTrailEnabled;
        msg = msg + "\n   mGestureTrailEnabled = " + b;
        b = gestureFloatingPreviewTextEnabled;
        msg = msg + "\n   mGestureFloatingPreviewTextEnabled = " + b;
        b = gestureInputEnabled;
        msg = msg + "\n   mGestureInputEnabled = " + b;

        return msg;
    }

    public boolean isConfigured() {
        // The answer comes from the settings object held by AppComponent's services, not from this
        // instance's fields.
        return AppComponent.getInstance().services.settings.get().isConfigured();
    }
}
