package ime.host;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.voice.VoiceController;

import app.emoji.filter.EmojiScene;
import app.emoji.loader.EmojiSource;
import app.keyboard.action.KeyboardState;
import app.share.ShareListener;
import app.share.ShareTarget;
import app.voice.VoiceSetting;

import skin.CustomSkin;
import skin.Skin;

/**
 * Operations the keyboard panel calls on the object that hosts it. Only signatures are defined
 * here, so behaviour, threading and null handling are up to each implementation.
 */
public interface KeyboardPanelHost {

    void applyCandidate(String text, String source, String word);

    void attachViews(GLView container, GLView target, int duration, int type);

    boolean isInitialized();

    Drawable getIconDrawable(int iconId);

    int getStatusCode();

    EmojiSource getCandidateAt(int pos);

    void refreshCandidates();

    EmojiScene createKeyboardView(Context context);

    Spannable buildHighlightedText(EmojiScene view, String text);

    void hideCandidates();

    int getInputMode();

    /**
     * The first five arguments have the same types and order as in openSkinDetail; keep the two
     * signatures in step when changing either.
     */
    void setupEditor(Context context, String packageName, String fontName, ShareListener word, ShareTarget paint, String progress, int color, CustomSkin size);

    void onAttach();

    void setInputMode(int position);

    void bindVoiceState(VoiceController word, boolean textView, int enabled);

    boolean isFullscreen();

    boolean isSplitMode();

    boolean isFloating();

    void onDetach();

    boolean isListening();

    void reloadKeyboard();

    int getKeyboardHeight();

    boolean isLandscape();

    /**
     * The same host can return different text depending on isSplit, so callers should pass the
     * current split state.
     */
    String getDisplayText(boolean isSplit);

    void onShow();

    void openSkinDetail(Context context, String packageName, String fontName, ShareListener word, ShareTarget paint);

    boolean isHandwriting();

    String getLabel(int i);

    void hidePanel();

    void clearComposing();

    boolean isEnabled();

    boolean isPackageAllowed(String packageName);

    boolean isVoiceAvailable();

    boolean isActive();

    boolean isConnected();

    boolean isSkinLoaded();

    EmojiScene createPreview(Context event);

    void stopVoice();

    void setSkinCallback(KeyboardState state);

    boolean isSkinApplicable(VoiceSetting.VoiceListener value, String prefix);

    void showPanel();

    void setCandidateListener(Skin listener);

    boolean isGuideShowing();

    void showToast(String message);

    void openWebPage(@NonNull Context context, @NonNull String title, @NonNull String overrideLanguage, @Nullable String word, boolean color, @NonNull String other, @NonNull ShareListener value);

    void releaseResources();

    boolean isEmojiPanelShown();

    void dismissPanel();

    boolean isSkinInstalled(String fontName);

    /** The screen changed (e.g. its width): the keyboard is laid out again. */
    void updateLayout();
}
