package app.keyboard.preview;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.InputTransaction;
import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.simeji.App;

import app.input2.ComposingState;

import app.keyboard.action.CandidateActionListener;
import app.keyboard.action.KeyboardState;

import prefs.SkinPreference;

/**
 * Listener to play keyboard key sound.
 */
public class KeyboardSoundListener extends CandidateActionListener.Adapter {

    private MainKeyboardView keyboardView;

    public KeyboardSoundListener(MainKeyboardView view) {
        keyboardView = view;
    }

    @Override
    public void afterTransaction(InputTransaction transaction) {
        // No action
    }

    @Override
    public void onPressKey(int keyCode, int repeatCount, boolean inMain) {
        // The only callback here that acts; all others are no-ops.
        playKeySound(keyCode, repeatCount);
    }

    @Override
    public void beforeTransaction(InputTransaction transaction) {
        // No action
    }

    @Override
    public void onFinishSlidingInput() {
        // No action
    }

    @Override
    public void onReleaseKey(int keyCode, boolean inMain) {
        // No action
    }

    @Override
    public void onEndBatchInput() {
        // No action
    }

    @Override
    public void onStartBatchInput() {
        // No action
    }

    @Override
    public void onCancelInput() {
        // No action
    }

    @Override
    public void onCodeInput(int keyCode, int x, int y, boolean inMain) {
        // No action
    }

    @Override
    public void onUpdateComposing(ComposingState state) {
        // No action
    }

    @Override
    public void onLetterInput(String letter, int position) {
        // No action
    }

    @Override
    public void onInputFinished() {
        // No action
    }

    @Override
    public void onTextInput(String inText) {
        // No action
    }

    @Override
    public void pickSuggestion(SuggestedWords.SuggestedWordInfo word) {
        // No action
    }

    /**
     * Plays sound for keyboard events.
     *
     * @param primaryCode the character of the event.
     * @param repeatCount how often the held key has auto-repeated (0 on the first press).
     */
    private void playKeySound(int primaryCode, int repeatCount) {
        // Local copy so the field is read once.
        final MainKeyboardView keyboardView = this.keyboardView;
        if (keyboardView == null) {
            return;
        }

        // When key sound is disabled, the vibration below is skipped too.
        if (keyboardView.isKeySoundDisabled()) {
            return;
        }

        final KeyboardState state = keyboardView.getKeyboardState();
        // key stays null if there is no keyboard state or no key for the code. In that case
        // vibration can still happen, but sound cannot.
        final Key key = state == null ? null : state.getKey(primaryCode);

        ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
        // Vibrates only for repeat count 0. Then it vibrates for any key except code -32, including
        // an unknown key.
        if (repeatCount == 0) {
            if (key == null || key.getCode() != -32) {
                listenerRegistry.vibrate(keyboardView);
            }
        }

        // For code -5, a positive repeat count gets no sound. Vibration is decided above and is
        // unaffected.
        if (repeatCount > 0 && primaryCode == Key.CODE_DELETE) {
            return;
        }

        if (key != null) {
            String keySound = key.getSoundPath();
            if (!TextUtils.isEmpty(keySound)) {
                // Volume comes from the skin preferences, defaulting to 10.
                int volume = SkinPreference.getInt(App.requireInstance(),
                        "key_custom_skin_preview_music_volume", 10);
                listenerRegistry.playSound(keySound, true, volume);
            }
        }
    }

}
