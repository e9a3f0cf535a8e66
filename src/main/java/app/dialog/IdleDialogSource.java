package app.dialog;

import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.voice.VoiceManager;

public class IdleDialogSource implements DialogTrigger {

    /**
     * Available only when the editor passes the isNullEditor and isPasswordField checks, no voice input or emoji
     * search is showing, and the screen is landscape. Any exception, including a missing IME,
     * makes it unavailable.
     */
    @Override
    public boolean isAvailable() {
        try {
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            EditorInfo ei = ime.getCurrentInputEditorInfo();
            return !InputTypeUtils.isNullEditor(ei)
                    && !InputTypeUtils.isPasswordField(ei)
                    && !VoiceManager.getInstance().isVoiceInputShowing()
                    && !InputViewSwitcher.getInstance().isEmojiSearchActive()
                    && App.requireInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception ignore) {

        }
        return false;
    }

    @Override
    public DialogProvider getDialogProvider() {
        InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
        SimejiIME ime = inputViewSwitcher.getIme();
        return null;
    }
}
