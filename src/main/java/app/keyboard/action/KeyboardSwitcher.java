/*
 * Connects InputLogic's keyboard-state callbacks and the view's pointer events to a
 * KeyboardLayoutSet and the main keyboard view. startKeyboard builds a fresh set from the current
 * subtype, editor and stored preferences, then hands the mode and state to InputLogic. Each shown
 * or hidden callback asks the set for a keyboard id, and applyKeyboard installs the result in the
 * view along with the key preview settings. applyKeyboard does nothing until setSettings and
 * setKeyboardView have run. Callbacks other than onAlphaKeyboardShown use keyboardSet without a
 * null check, so they require startKeyboard to have run.
 */
package app.keyboard.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import app.ime.ImeHelper;
import app.keyboard.settings.KeyboardSettings;
import com.baidu.simeji.App;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.PointerEventListener;
import com.baidu.simeji.theme.ThemeManager;
import keypreview.InputLogic;
import keypreview.StateHolder;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import input.InputManager;
import prefs.UserPreference;

public final class KeyboardSwitcher implements InputLogic.Listener, PointerEventListener {
    /**
     * Loaded in startKeyboard with the subtype locale and its mixed input layouts.
     */
    private final StateHolder stateHolder = new StateHolder();
    private final InputLogic inputLogic;
    private MainKeyboardView keyboardView;
    private boolean isKeyboardActive;
    private ImeHelper settings;
    public KeyboardLayoutSet keyboardSet;

    {
        // Created in an instance initializer with this switcher as listener, so InputLogic's
        // callbacks come back to the methods below.
        inputLogic = new InputLogic(this);
    }

    /**
     * Publishes the state to InputManager, then sets it on the view and copies the popup and
     * animation parameters from the current buffer's engine settings. Returns without effect when
     * settings or the view is missing.
     */
    private void applyKeyboard(KeyboardState keyboard) {
        if (settings == null || keyboardView == null) {
            return;
        }
        InputManager.getInstance().setKeyboardState(keyboard);
        final KeyboardSettings settings = this.settings.getBuffer().engine.getSettings();

        final MainKeyboardView keyboardView = this.keyboardView;

        keyboardView.setKeyboard(keyboard);
        keyboardView.setKeyPreviewAnimation(settings.keyPreviewPopupOn, settings.keyPreviewPopupDismissDelay);
        keyboardView.setGestureTrailParams(settings.hasCustomKeyPreviewAnimationParams,
                settings.keyPreviewShowUpStartXScale,
                settings.keyPreviewShowUpStartYScale,
                settings.keyPreviewShowUpDuration,
                settings.keyPreviewDismissEndXScale,
                settings.keyPreviewDismissEndYScale,
                settings.keyPreviewDismissDuration);
    }

    public void resetKeyboardView() {
        if (keyboardView != null) {
            keyboardView.resetKeyboardState();
        }
    }

    public void onStartInput() {
        this.inputLogic.onStartInput();
    }

    public void onFinishInput() {
        this.inputLogic.onFinishInput();
    }

    /**
     * Forwards to InputLogic only once the view holds a keyboard.
     */
    public void onUpdateKeyboard() {
        KeyboardState board = getCurrentKeyboard();
        if (board == null) {
            return;
        }
        this.inputLogic.onUpdateKeyboard();
    }

    public void onAutoCaps(int capsMode) {
        this.inputLogic.onAutoCaps(capsMode);
    }

    public void setKeyboardView(final MainKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    @Override
    public void onPointerDown(int pointerId, int code) {
        this.inputLogic.onPointerDown(pointerId, code, this.isSettingsReady());
    }

    @Override
    public void onPointerMove(int pointerId, int toCode, int fromCode) {
        this.inputLogic.onPointerMove(pointerId, toCode, fromCode);
    }

    @Override
    public void onPointerUp(int pointerId, int code) {
        this.inputLogic.onPointerUp(pointerId, code);
    }

    /**
     * Requests id 3; isSettingsReady() is passed as getKeyboard's isSplit argument, and so it is
     * written into the shared params.
     */
    @Override
    public void onSymbolKeyboardShown() {
        this.isKeyboardActive = true;
        this.applyKeyboard(keyboardSet.getKeyboard(3, this.isSettingsReady()));
    }

    @Override
    public void onSymbolShiftShown() {
        this.isKeyboardActive = true;
        this.applyKeyboard(this.keyboardSet.getKeyboard(4, this.isSettingsReady()));
    }

    @Override
    public void cancelTouchInput() {
        final MainKeyboardView keyboardView = this.getKeyboardView();
        if (keyboardView != null) {
            keyboardView.cancelAllInput();
        }
    }

    @Override
    public void onKeyPressed(int pointerId, boolean fromTouchEvent, int x, int y) {
        this.inputLogic.onKeyPressed(pointerId, fromTouchEvent, x, y);
    }

    @Override
    public boolean isTouching() {
        final MainKeyboardView keyboardView = this.getKeyboardView();
        return keyboardView != null && keyboardView.isAnyPreviewVisible();
    }

    @Override
    public void onAlphaKeyboardShown() {
        this.isKeyboardActive = true;
        if (keyboardSet != null) {
            this.applyKeyboard(keyboardSet.getKeyboard(0, this.isSettingsReady()));
        }
        if (InputManager.getInstance().getKeyboardEventListener() != null) {
            InputManager.getInstance().getKeyboardEventListener().onKeyboardShown();
        }
    }

    @Override
    public void onKeyReleased(int pointerId, boolean fromTouchEvent, int x, int y) {
        this.inputLogic.onKeyReleased(pointerId, fromTouchEvent, x, y);
    }

    @Override
    public void dismissKeyPreview() {
        final MainKeyboardView keyboardView = this.getKeyboardView();
        if (keyboardView != null) {
            keyboardView.dismissPreviews();
        }
    }

    /**
     * Marks the keyboard inactive, installs id 11 and notifies the keyboard event listener if one
     * is set; in number or date-time modes, getKeyboard turns 11 into 9.
     */
    @Override
    public void onEmojiKeyboardHidden() {
        this.isKeyboardActive = false;
        this.applyKeyboard(this.keyboardSet.getKeyboard(11, this.isSettingsReady()));
        if (InputManager.getInstance().getKeyboardEventListener() != null) {
            InputManager.getInstance().getKeyboardEventListener().onKeyboardHidden();
        }
    }

    @Override
    public void onShiftKeyboardShown() {
        this.isKeyboardActive = true;
        this.applyKeyboard(this.keyboardSet.getKeyboard(2, this.isSettingsReady()));
    }

    @Override
    public void onCapsKeyboardShown() {
        this.isKeyboardActive = true;
        this.applyKeyboard(this.keyboardSet.getKeyboard(1, this.isSettingsReady()));
    }

    /**
     * Id 5 here; in phone mode getKeyboard turns every id but 3 into 7, and in number or date-time
     * modes into 9.
     */
    @Override
    public void onNumberKeyboardHidden() {
        this.isKeyboardActive = false;
        this.applyKeyboard(this.keyboardSet.getKeyboard(5, this.isSettingsReady()));
        if (InputManager.getInstance().getKeyboardEventListener() != null) {
            InputManager.getInstance().getKeyboardEventListener().onKeyboardHidden();
        }
    }

    @Override
    public void onGestureEnd(int pointerId, int distance) {
        this.inputLogic.onGestureEnd(pointerId, distance);
    }

    @Override
    public void onSymbolKeyboardHidden() {
        this.isKeyboardActive = false;
        this.applyKeyboard(this.keyboardSet.getKeyboard(6, this.isSettingsReady()));
    }

    public void onDestroy() {
        this.inputLogic.onDestroy();
    }

    /**
     * -1 means no set has been built yet.
     */
    public int getSupportedScript() {
        if (this.keyboardSet == null) {
            return -1;
        }
        return this.keyboardSet.getSupportedScript();
    }

    public KeyboardState getCurrentKeyboard() {
        if (keyboardView != null) {
            return keyboardView.getKeyboard();
        }
        return null;
    }

    /**
     * Condenses the current view's kind into a small code. Kinds 1 and 2 give 1, and kinds 3 and 4
     * give 3. For kinds 5 to 9, InputLogic decides: 5 when showing in mode 3, 1 when showing in
     * any other mode, 3 when pending, else 0. No keyboard, or any other kind, gives 0.
     */
    public int getKeyboardState() {
        KeyboardState board = getCurrentKeyboard();
        if (board == null) {
            return 0;
        }
        switch (board.viewState.kind) {
            case 1:
            case 2:
                return 1;
            case 3:
            case 4:
                return 3;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                KeyboardSwitcher switcher = this;
                InputLogic logic = switcher.inputLogic;
                if (logic.showing) {
                    if (logic.mode == 3) {
                        return 5;
                    }
                    return 1;
                }
                if (logic.pending) {
                    return 3;
                }
                return 0;
        }
        return 0;
    }

    public MainKeyboardView getKeyboardView() {
        return this.keyboardView;
    }

    /**
     * helper must be non-null, since its service is passed to the size manager at once.
     */
    public void setSettings(ImeHelper helper) {
        settings = helper;
        KeyboardSizeManager.refreshInBackground(settings.service);
    }

    public boolean isActive() {
        return this.isKeyboardActive;
    }

    /** The editor takes numbers (its input type is a number class), so the number pad shows. */
    public boolean isNumberInputActive() {
        return keyboardSet != null && keyboardSet.params.isNumberInput;
    }

    /**
     * True only when settings are set and the helper reports input as active.
     */
    public boolean isSettingsReady() {
        return this.settings != null && settings.isInputActive();
    }

    /**
     * Builder order matters. setScreenSize comes before setSubtype, whose dynamic-row update
     * rereads keyboardHeight. setDynamicMode comes after setSubtype, so the stored number-row
     * switch overrides the isDynamic chosen there. The set is replaced before InputLogic gets the
     * mode, so keyboards requested from then on come from the new set.
     */
    public void startKeyboard(EditorInfo attribute, KeyboardSettings settings, int mode, int state, Context context, boolean isSplitLayout) {
        final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(context, attribute);
        // The live number-row flag the sizes read follows the switch as stored (it starts off in each process).
        App.requireInstance().getVersionInfo().store.setEnabled(UserPreference.getBoolean(context, "key_number_row_enabled", false));
        final int height = KeyboardSizeManager.getSizedInputHeight(context);
        final int width = KeyboardSizeManager.getLastKeyboardWidth(context);
        // True only for the theme id "white" with an adaptive layout; the builder stores it as
        // hasSuggestions.
        builder.setFullscreen(TextUtils.equals(ThemeManager.getInstance().getThemeId2(), "white")
                && KeyboardSizeManager.isLayoutAdaptive());
        builder.setScreenSize(width, height);
        final Subtype subtype = SubtypeManager.getCurrentSubtype();
        builder.setSubtype(subtype);
        builder.setAllowedLayouts(SubtypeManager.getCurrentMixedInputs());
        builder.setShowSpaceBar(settings.showsVoiceInputKey);
        // The number row and symbol hint switches of the settings screen and the tools panel, as they stand now.
        settings.numberRowEnabled = UserPreference.getBoolean(context, "key_number_row_enabled", false);
        settings.symbolHintEnabled = UserPreference.getBoolean(context, "key_symbol_enabled", false);
        builder.setDynamicMode(settings.numberRowEnabled);
        builder.setSymbolMode(true);
        builder.setNoSettingsKey(settings.symbolHintEnabled);
        builder.setSplitLayout(isSplitLayout);
        builder.setVoiceInput(SubtypeManager.isMultipleSubtypesEnabled());

        this.keyboardSet = builder.build();

        try {
            inputLogic.setKeyboardMode(mode, state);
            stateHolder.load(subtype.getLocale(),
                    SubtypeManager.getMixedInputLayouts(subtype.getMode()),
                    context);
        } catch (final KeyboardLayoutSet.LayoutSetException e) {
            Log.w("KeyboardSwitcher", "loading keyboard failed: " + e.keyboardId, e.getCause());
        }
    }
}
