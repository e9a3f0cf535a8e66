/*
 * Shows the keyboard's translate panel, with the typed text, the language pair, a translate
 * button, a progress bar and a retry icon; a TranslatePresenter drives it through the
 * TranslateView methods. A four-value TranslateState, changed only in setTranslateBtnStatus,
 * decides the button's label and colour. It also decides what a tap on the display or bottom area
 * does: start a translation, retry one, or commit the translated text. onFinishInflate must run
 * first because it looks up every child view, and setPresenter must be called before clicks or
 * showLoading reach the presenter. Theme changes are received only while the view is attached.
 */
package com.baidu.simeji.translate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import util.Logger;
import util.ToastUtils;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.EditorState;
import locale.LocaleUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.voice.VoiceManager;
import com.facemoji.lite.indian.R;

import java.util.Locale;

import app.input.InputMediator;
import app.input2.InputController;
import app.ui.color.TintedDrawable;
import app.dictionary2.WordSource;
import app.translate.TranslatePresenter;
import app.translate.TranslateView;

public class TranslateContainerView extends LinearLayout implements TranslateView, View.OnClickListener,
        ThemeManager.ThemeChangeListener {
    private final static String TAG = "TranslateContainerView";
    /**
     * Button colours, read once in onFinishInflate: the retry colour for FAILED, the process
     * colour for Process, and the state list for Translate and SEND.
     */
    private int retryColor;
    private int processColor;
    private ColorStateList btnColorList;
    private TranslateEditText inputEditText;
    private TextView resultTextView, initialLangView, targetLangView, translateBtn;
    private ProgressBar progressBar;
    private LinearLayout bottomLayout;
    private View retryImage;
    private View displayContainer;
    private ImageView backButton, clearButton, expandIcon1, expandIcon2, arrowIcon;

    private TranslatePresenter presenter;
    /**
     * Null until the first setTranslateBtnStatus call; area taps do nothing while it is null.
     */
    private TranslateState state;

    public TranslateContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Translate (while its button is enabled) and FAILED start a translation and SEND commits the
     * shown result; clicks during Process do nothing. The view id only selects which statistic
     * event is logged.
     */
    private void handleAreaClick(int viewId) {
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        // && binds tighter than ||, so the enabled check applies only to Translate, and FAILED
        // always retries.
        if (state == TranslateState.Translate && translateBtn.isEnabled() || state == TranslateState.FAILED) {
            if (viewId == R.id.display_container) {
                StatisticManager2.onEvent(100515);
            } else if (viewId == R.id.bottom_layout) {
                StatisticManager2.onEvent(100516);
            }
            translateFromIme(ime);
        } else if (state == TranslateState.SEND) {
            if (viewId == R.id.display_container) {
                StatisticManager2.onEvent(100517);
            } else if (viewId == R.id.bottom_layout) {
                StatisticManager2.onEvent(100518);
            }

            // In SEND, the result view holds the translation that showResult put there.
            CharSequence result = resultTextView.getText();
            Logger.debugTag(TAG, "send result: " + result);

            presenter.commitText(result);
            inputEditText.setCursorVisible(false);
        }

    }

    /**
     * This is the only place the state changes. Every case sets the progress bar, the retry icon
     * and the button colour, so the screen matches the stored state.
     */
    private void setTranslateBtnStatus(TranslateState state) {
        this.state = state;
        switch (state) {
            case Translate:
                //点翻译，显示最初状态
                bottomLayout.setClickable(true);
                progressBar.setVisibility(GONE);
                translateBtn.setText(R.string.translate_caps);
                translateBtn.setTextColor(btnColorList);
                retryImage.setVisibility(GONE);
                // The result view also holds the source text from showSourceText, so the button is
                // enabled only once there is text to translate.
                translateBtn.setEnabled(!TextUtils.isEmpty(resultTextView.getText()));
                break;
            case Process:
                //正在翻译
                bottomLayout.setClickable(false);
                retryImage.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                translateBtn.setText(R.string.translate_process);
                // The enabled flag is left as it was; the bottom area stops taking clicks instead.
                translateBtn.setTextColor(processColor);
                break;
            case SEND:
                //成功翻译后
                bottomLayout.setClickable(true);
                progressBar.setVisibility(GONE);
                retryImage.setVisibility(GONE);
                translateBtn.setTextColor(btnColorList);
                translateBtn.setText(R.string.translate_send);
                break;
            case FAILED:
                progressBar.setVisibility(GONE);
                retryImage.setVisibility(VISIBLE);
                translateBtn.setTextColor(retryColor);
                translateBtn.setText(R.string.translate_try);
                bottomLayout.setClickable(true);
                break;
        }
    }

    @Override
    public void showLoading() {
        Logger.debugTag(TAG, "show: ");
        setVisibility(VISIBLE);
        InputMediator controller = InputViewSwitcher.getInstance().getIme().getController();
        if (controller != null) {
            controller.onKeyboardReload();
        }
        // Clearing the edit text fires its onTextChanged, which reports to whatever presenter the
        // edit text already holds.
        inputEditText.setText("");
        inputEditText.setSelection(0);
        resultTextView.setText("");
        inputEditText.enableInput();
        inputEditText.setPresenter(presenter);
        setTranslateBtnStatus(TranslateState.Translate);
        inputEditText.requestFocus();
        displayContainer.setVisibility(GONE);
    }

    @Override
    public void showSourceText(String text) {
        // text must not be null, because its length is read. An empty string hides the clear
        // button but keeps its space (INVISIBLE).
        resultTextView.setText(text);
        clearButton.setVisibility(text.length() == 0 ? INVISIBLE : VISIBLE);
        setTranslateBtnStatus(TranslateState.Translate);
        // The keyboard layout is refreshed only when the display area first becomes visible, not
        // on every keystroke.
        if (displayContainer.getVisibility() != VISIBLE) {
            displayContainer.setVisibility(VISIBLE);
            InputViewSwitcher.getInstance().refreshKeyboardLayout();
        }
    }

    @Override
    public void showResult(String text) {
        // An empty result keeps the current text, which is still the source text, yet the state
        // becomes SEND, so a tap would commit that text.
        if (!TextUtils.isEmpty(text)) {
            resultTextView.setText(text);
        }
        setTranslateBtnStatus(TranslateState.SEND);
    }

    @Override
    public void showErrorCode(int errorCode) {
        Logger.debugTag(TAG, "showTranslateError: " + errorCode);
        // The state goes to FAILED before the toast, so a later tap retries with the text in the
        // result view.
        setTranslateBtnStatus(TranslateState.FAILED);
        String msg;
        // Codes -4, 2001 and 2002 pick their own hint strings, and any other code falls back to
        // the default hint; all of them are formatted with the same character argument.
        switch (errorCode) {
            case -4:
                msg = App.requireInstance().getResources().getString(R.string.translate_network_disable_hint, "\uD83D\uDE2D");
                break;
            case 2001:
                msg = App.requireInstance().getResources().getString(R.string.translate_no_lang_hint, "\uD83D\uDE2D");
                break;
            case 2002:
                msg = App.requireInstance().getResources().getString(R.string.translate_timeout_hint, "\uD83D\uDE2D");
                break;
            default:
                msg = App.requireInstance().getResources().getString(R.string.translate_default_hint, "\uD83D\uDE2D");
                break;
        }
        ToastUtils.showText(msg);
    }

    @Override
    public void dismiss() {
        Logger.debugTag(TAG, "dismiss: ");
        this.setVisibility(GONE);
        setTranslateBtnStatus(TranslateState.Translate);
    }

    @Override
    public void showLanguages(String initial, String target, String localeCode) {
        initialLangView.setText(initial);
        targetLangView.setText(target);
        Resources resources = App.requireInstance().getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String nativeLangCode = TextUtils.isEmpty(localeCode) ? "en_US" : localeCode;
        // Setting the state first matters: it writes the label in the current locale, and the
        // lines below then overwrite it.
        setTranslateBtnStatus(TranslateState.Translate);
        // Swaps the app resources' locale to localeCode ("en_US" when that is empty) just long
        // enough to load the button label in that language. Restoring the saved locale afterwards
        // keeps other strings in the original language.
        configuration.locale = LocaleUtils.parseLocale(nativeLangCode);
        resources.updateConfiguration(configuration, null);
        translateBtn.setText(resources.getString(R.string.translate_caps));
        configuration.locale = locale;
        resources.updateConfiguration(configuration, null);
    }

    /**
     * Does nothing without an IME. Otherwise it picks the composing text, or the last word when
     * there is no composing text, as a suggestion through the input settings, and turns voice
     * input off. It then translates the trimmed text: the result view on FAILED (a retry), the
     * edit text otherwise. Blank input leaves the state unchanged and sends nothing.
     */
    public void translateFromIme(SimejiIME ime) {
        if (ime == null) {
            return;
        }

        String composingText = ime.getKeyboardState().getSettings().getComposingText();
        if (composingText == null) {
            composingText = ime.getKeyboardState().getLastWord();
        }

        SuggestedWords.SuggestedWordInfo word = new SuggestedWords.SuggestedWordInfo(composingText, Integer.MAX_VALUE,
                2, WordSource.HARDCODED, -1, -1,
                0);
        ime.getInputSettings().pickSuggestion(word);

        if (VoiceManager.getInstance().isActive()) {
            VoiceManager.getInstance().setActive(false);
        }
        //retry for translate
        String input;
        if (state == TranslateState.FAILED) {
            input = resultTextView.getText().toString().trim();
        } else {
            input = inputEditText.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(input)) {
            setTranslateBtnStatus(TranslateState.Process);
            presenter.translate(input);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow, so a detached panel
        // gets no theme callbacks.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.translate_back:
                StatisticManager2.onEvent(100520);
                if (VoiceManager.getInstance().isActive()) {
                    VoiceManager.getInstance().setActive(false);
                }
                presenter.finishTranslate(true);
                break;

            case R.id.input_clear:
                StatisticManager2.onEvent(100519);
                // Clearing empties the edit text, re-enters input mode, resets the editor state
                // and reloads the keyboard.
                inputEditText.setText("");
                inputEditText.enableInput();
                SimejiIME ime = InputViewSwitcher.getInstance().getIme();
                if (ime != null) {
                    InputController controller = ime.getKeyboardState();
                    if (controller != null) {
                        // This local variable named state shadows the TranslateState field, which
                        // the clear action leaves unchanged.
                        EditorState state = controller.getSettings();
                        if (state != null) {
                            state.reset();
                        }
                    }
                    ime.getController().onKeyboardReload();
                }
                break;

            case R.id.translate_input:
                inputEditText.enableInput();
                break;

            case R.id.lang_container:
                StatisticManager2.onEvent(100511);
                presenter.openTranslatePanel();
                break;

            case R.id.display_container:
            case R.id.bottom_layout:
                handleAreaClick(v.getId());
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * Translate waits for input, Process is set just before a request is sent, SEND shows a result
     * ready to commit, and FAILED lets a tap retry.
     */
    private enum TranslateState {
        Translate, Process, SEND, FAILED
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialLangView = findViewById(R.id.initial_lang);
        targetLangView = findViewById(R.id.target_lang);
        resultTextView = findViewById(R.id.translate_result);
        progressBar = findViewById(R.id.progress_bar);
        translateBtn = findViewById(R.id.translate_btn);
        bottomLayout = findViewById(R.id.bottom_layout);
        backButton = findViewById(R.id.translate_back);
        clearButton = findViewById(R.id.input_clear);
        inputEditText = findViewById(R.id.translate_input);
        displayContainer = findViewById(R.id.display_container);
        expandIcon1 = findViewById(R.id.expand_1);
        expandIcon2 = findViewById(R.id.expand_2);
        arrowIcon = findViewById(R.id.arrow);

        retryImage = findViewById(R.id.retry_img);
        //set listeners
        inputEditText.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        displayContainer.setOnClickListener(this);
        findViewById(R.id.lang_container).setOnClickListener(this);

        //set style
        //noinspection ResourceType
        btnColorList = App.requireInstance().getResources().getColorStateList(R.color.color_translate_btn);
        //noinspection ResourceType
        processColor = App.requireInstance().getResources().getColor(R.color.translate_process_btn);
        //noinspection ResourceType
        retryColor = App.requireInstance().getResources().getColor(R.color.translate_retry_btn);
    }

    @Override
    public void setPresenter(TranslatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onThemeChanged2(ThemeConfig config) {
        // A null config leaves the current look unchanged.
        if (config != null) {
            Drawable bg = config.getConfigDrawable("convenient", "background");
            if (bg != null) {
                // Uses a new drawable from the constant state when there is one, so this view's
                // bounds and state do not change the config's instance; otherwise the config's
                // drawable is used directly.
                setBackgroundDrawable(bg.getConstantState() != null ? bg.getConstantState().newDrawable() : bg);
            }
            // The one tab icon colour tints every icon, the language labels and the input text
            // with its hint.
            ColorStateList tabIconColor = config.getConfigColorStateList("convenient", "tab_icon_color");
            final TintedDrawable backIcn = new TintedDrawable(getResources().getDrawable(R.drawable.icon_back_last), tabIconColor);
            backButton.setImageDrawable(backIcn);
            final TintedDrawable clearIcn = new TintedDrawable(getResources().getDrawable(R.drawable.icn_translate_cancel), tabIconColor);
            clearButton.setImageDrawable(clearIcn);
            final TintedDrawable arrowIcn = new TintedDrawable(getResources().getDrawable(R.drawable.icn_arrow_right), tabIconColor);
            arrowIcon.setImageDrawable(arrowIcn);
            final TintedDrawable expandIcn = new TintedDrawable(getResources().getDrawable(R.drawable.icn_drop_down), tabIconColor);
            expandIcon1.setImageDrawable(expandIcn);
            // Both expand icons share one tinted drawable instance.
            expandIcon2.setImageDrawable(expandIcn);
            initialLangView.setTextColor(tabIconColor);
            targetLangView.setTextColor(tabIconColor);
            inputEditText.setTextColor(tabIconColor);
            inputEditText.setHintTextColor(tabIconColor);
        }
    }
}
