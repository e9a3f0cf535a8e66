/*
 * Declares the operations a keyboard host offers to panel code. They cover effect-theme
 * installation, attaching views at a given size, emoji candidates and scenes, input mode, voice
 * state, skin editing and web pages, and status queries for screen, layout and activity. The
 * interface holds no code, so how each call is served, and in what order calls may come, is up to
 * each implementation.
 */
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

public interface KeyboardPanelHost {

    void installEffectTheme(String predefinedThemePath, String defaultConfigPath, String effectGlobPath);

    void attachViews(GLView view, GLView parentView, int width, int height);

    boolean isInitialized();

    Drawable getIconDrawable(int code);

    int getStatusCode();

    EmojiSource getCandidateAt(int index);

    void refreshCandidates();

    EmojiScene createKeyboardView(Context context);

    Spannable buildHighlightedText(EmojiScene scene, String text);

    void hideCandidates();

    int getInputMode();

    /**
     * Takes the same first five parameters as openSkinDetail, plus a background path, a mode and a
     * custom skin.
     */
    void setupEditor(Context context, String imagePath, String packageName, ShareListener listener, ShareTarget target, String backgroundPath, int mode, CustomSkin customSkin);

    void onAttach();

    void setInputMode(int position);

    void bindVoiceState(VoiceController voiceController, boolean immediate, int trigger);

    boolean isFullscreen();

    boolean isSplitMode();

    boolean isFloating();

    void onDetach();

    boolean isListening();

    void reloadKeyboard();

    int getKeyboardHeight();

    boolean isLandscape();

    String getDisplayText(boolean isSplit);

    void onShow();

    void openSkinDetail(Context context, String imagePath, String packageName, ShareListener listener, ShareTarget target);

    boolean isHandwriting();

    String getLabel(int i);

    void hidePanel();

    void clearComposing();

    boolean isEnabled();

    boolean isPackageAllowed(String packageName);

    boolean isVoiceAvailable();

    boolean isActive();

    boolean isConnected();

    boolean isInputActive();

    EmojiScene createPreview(Context context);

    void stopVoice();

    void setSkinCallback(KeyboardState callback);

    boolean showGdprDialog(VoiceSetting.VoiceListener listener, String skinId);

    void showPanel();

    void deleteSkin(Skin skin);

    boolean isGuideShowing();

    void showToast(String text);

    /**
     * Every reference parameter except content is annotated non-null.
     */
    void openWebPage(@NonNull Context context, @NonNull String packageName, @NonNull String file, @Nullable String content, boolean withMask, @NonNull String from, @NonNull ShareListener callback);

    void releaseResources();

    boolean isEmojiPanelShown();

    void dismissPanel();

    boolean isSkinInstalled(String fontName);

    /** The screen changed (e.g. its width): the keyboard is laid out again. */
    void updateLayout();
}
