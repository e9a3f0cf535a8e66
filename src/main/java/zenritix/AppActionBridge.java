/*
 * Implements KeyboardPanelHost by forwarding each call to app-wide singletons and static helpers:
 * InputViewSwitcher for panels, candidates and layout, VoiceManager for voice, RecentEmojiCache
 * for emoji state, EmojiConvenient for emoji providers, and share tasks for skins. The bridge
 * holds no fields, so it keeps no state between calls. Several methods return fixed constants.
 * Methods that need the current IME take it from InputViewSwitcher and do nothing, or return
 * false, when that IME or the helper they need on it is null.
 */
package zenritix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.InputContextChecker;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.skins.customskin.cropper.widget.GestureImageView;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.baidu.simeji.theme.GLTapEffectManager;
import com.baidu.simeji.voice.VoiceController;
import com.baidu.simeji.voice.VoiceManager;

import app.dialog.DialogManager;
import app.dictionary2.BannerController;
import app.emoji.filter.EmojiScene;
import app.emoji.filter.EmojiSceneManager;
import app.emoji.loader.EmojiSource;
import app.input.InputMediator;
import app.keyboard.action.KeyboardState;
import app.keyboard.view.RecentEmojiCache;
import app.share.CustomThemeShareTask;
import app.share.ShareListener;
import app.share.ShareTarget;
import app.ui.color.SybeZaPopup;
import app.util2.ShareUtils;
import app.voice.VoiceSetting;
import emoji.EmojiConvenient;
import emoji.EmojiSpans;
import gdpr.GdprDialogProvider;
import skin.CustomSkin;
import skin.Skin;
import ime.host.KeyboardPanelHost;

public class AppActionBridge implements KeyboardPanelHost {
    /**
     * Each call returns a new instance; because the class has no fields, any instance behaves the
     * same as any other.
     */
    public static AppActionBridge create(){
        return new AppActionBridge();
    }
  @Override
  public boolean isLandscape() {
    // Returns whether GestureImageView reports an active view; this method reads no screen
    // orientation.
    return GestureImageView.hasActiveView();
  }

  @Override
  public boolean isFloating() {
    return false;
  }

  @Override
  public boolean isFullscreen() {
    // True for a null or empty recent list; for example, a list of three emojis gives false.
    // Compare isActive, which is true for an empty list but false for a null one.
    return RecentEmojiCache.getRecentEmojis() == null
      || RecentEmojiCache.getRecentEmojis().size() == 0;
  }

  @Override
  public boolean isVoiceAvailable() {
    return InputContextChecker.isTypingInput();
  }

  @Override
  public String getDisplayText(boolean login) {
    // Always an empty string; the login flag is ignored.
    return "";
  }

  @Override
  public EmojiSource getCandidateAt(int index) {
    // The index is passed straight to EmojiSceneManager.getScene, so that call decides how an
    // out-of-range index is handled.
    return EmojiSceneManager.getScene(index);
  }

  @Override
  public EmojiScene createPreview(Context context) {
    // Uses only the cached provider, while createKeyboardView calls getProviderOrLoad.
    return EmojiConvenient.getInstance().getCachedProvider(context);
  }

  @Override
  public EmojiScene createKeyboardView(Context context) {
    return EmojiConvenient.getInstance().getProviderOrLoad(context);
  }

  @Override
  public void hideCandidates() {
    BannerController.getInstance().hideBanner();
  }

  @Override
  public void deleteSkin(Skin skin) {
    CustomSkinLoader.deleteSkin(skin);
  }

  @Override
  public boolean isInputActive() {
    return InputMediator.isInputActive();
  }

  @Override
  public boolean showGdprDialog(VoiceSetting.VoiceListener l, String skinId) {
    // Returns false when no IME is attached or its stateHelper is null; otherwise it returns
    // whatever showTask reports.
    SimejiIME ime = InputViewSwitcher.getInstance().getIme();
    if (ime != null) {
      DialogManager dialogManager = ime.stateHelper;
      if (dialogManager != null) {
        // Each dialog callback forwards to the matching VoiceListener method, and a null listener
        // turns all three into no-ops, so the dialog can still be shown without one.
        GdprDialogProvider.Listener listener = new GdprDialogProvider.Listener() {
          @Override
          public void onShow() {
            if (l != null) {
              l.onShown();
            }
          }

          @Override
          public void onReject() {
            if (l != null) {
              l.onRejected();
            }
          }

          @Override
          public void onAccept() {
            if (l != null) {
              l.onAccepted();
            }
          }
        };

        // The provider receives the IME, the wrapping listener and the skin id.
        return dialogManager.showTask(new GdprDialogProvider(ime, listener, skinId));
      }
    }
    return false;
  }

  @Override
  public boolean isEmojiPanelShown() {
    // Asks the IME's dialog manager through getStateHelper whether a dialog is showing, and falls
    // back to false when either object is missing.
    SimejiIME ime = InputViewSwitcher.getInstance().getIme();
    if (ime != null) {
      DialogManager dialogManager = ime.getStateHelper();
      if (dialogManager != null) {
        return dialogManager.isDialogShowing();
      }
    }
    return false;
  }

  @Override
  public boolean isPackageAllowed(String pkg) {
    return false;
  }

  @Override
  public boolean isSkinInstalled(String url) {
    return false;
  }

  @Override
  public boolean isConnected() {
    return false;
  }

  @Override
  public boolean isHandwriting() {
    return false; // this keyboard has no handwriting input
  }

  @Override
  public boolean isListening() {
    return false;
  }

  @Override
  public boolean isActive() {
    // Only a null recent list gives false here; an empty list counts as active.
    return RecentEmojiCache.getRecentEmojis() != null;
  }

  @Override
  public boolean isEnabled() {
    // Reports whether voice is enabled, which is separate from isInitialized, which reports
    // whether the voice SDK is ready.
    return VoiceManager.getInstance().isVoiceEnabled();
  }

  @Override
  public boolean isInitialized() {
    return VoiceManager.getInstance().isVoiceSdkReady();
  }

  @Override
  public boolean isSplitMode() {
    return false; // the keyboard is never split (InputViewSwitcher loads it unsplit)
  }

  @Override
  public boolean isGuideShowing() {
    return InputViewSwitcher.getInstance().isGuideShowing();
  }

  @Override
  public int getStatusCode() {
    return 0;
  }

  @Override
  public String getLabel(int type) {
    return null;
  }

  @Override
  public Drawable getIconDrawable(int code) {
    // Unknown codes give a null entry, and so a null drawable.
    RecentEmojiCache.EmojiEntry entry = RecentEmojiCache.getEmojiByCode(code);
    return entry != null ? entry.icon : null;
  }

  @Override
  public int getKeyboardHeight() {
    return 0;
  }

  @Override
  public int getInputMode() {
    return InputViewSwitcher.getInstance().getInputMode();
  }

  @Override
  public void reloadKeyboard() {
    // Flushes the emoji cache, whereas releaseResources resets it.
    RecentEmojiCache.flushEmojiCache();
  }

  @Override
  public void releaseResources() {
    RecentEmojiCache.resetCache();
  }

  @Override
  public void onDetach() {

  }

  @Override
  public void onAttach() {

  }

  @Override
  public void onShow() {
    // This is a no-op when no IME is attached or it has no panel controller.
    SimejiIME ime = InputViewSwitcher.getInstance().getIme();
    if (ime != null && ime.getPanelController() != null) {
      // Resets the panel controller each time the host is shown.
      ime.getPanelController().reset();
    }
  }

  @Override
  public void dismissPanel() {
    // Panels are dismissed first; the IME is then notified only if one is attached, and the two
    // switcher calls that follow still run when it is not.
    InputViewSwitcher.getInstance().dismissPanels();
    SimejiIME ime = InputViewSwitcher.getInstance().getIme();
    if (ime != null) {
      ime.onPanelDismissed();
    }
    InputViewSwitcher.getInstance().resetCandidates();
    InputViewSwitcher.getInstance().updateViews();
  }

  @Override
  public void installEffectTheme(String predefinedThemePath, String defaultConfigPath, String effectGlobPath) {
    // Uses the application instance as the Context instead of taking one from the caller.
    GLTapEffectManager.installEffectTheme(App.requireInstance(), predefinedThemePath, defaultConfigPath, effectGlobPath);
  }

  @Override
  public void attachViews(GLView view, GLView parentView, int width, int height) {
    InputViewSwitcher.getInstance().attachViews(view, parentView, width, height);
  }

  @Override
  public void clearComposing() {
    InputViewSwitcher.getInstance().clearComposing();
  }

  @Override
  public void bindVoiceState(VoiceController voiceController, boolean immediate, int trigger) {
    // Starts voice input with the caller's controller, immediate flag and trigger passed through
    // unchanged.
    VoiceManager.getInstance().startVoiceInput(voiceController, immediate, trigger);
  }

  @Override
  public void refreshCandidates() {
    InputViewSwitcher.getInstance().refreshCandidateView();
  }

  @Override
  public void showPanel() {
    SimejiIME ime = InputViewSwitcher.getInstance().getIme();
    // Like onShow, this does nothing when there is no IME or it has no panel controller.
    if (ime != null && ime.getPanelController() != null) {
      ime.getPanelController().show();
    }
  }

  @Override
  public void hidePanel() {
    InputViewSwitcher.getInstance().hidePanel();
  }

  @Override
  public void stopVoice() {
    VoiceManager.getInstance().onStopRequested();
  }

  @Override
  public void setSkinCallback(KeyboardState callback) {
  }

  @Override
  public void setInputMode(int inputMode) {
    // Stores the mode in the static SybeZaPopup.sessionCount field, so the value is shared by all
    // bridge instances; getInputMode reads InputViewSwitcher instead of this field.
    SybeZaPopup.sessionCount = inputMode;
  }

  @Override
  public void openSkinDetail(Context context, String imagePath, String packageName, ShareListener listener, ShareTarget target) {
    // Shows the share task without the background, mode and skin setters that setupEditor applies.
    CustomThemeShareTask task = new CustomThemeShareTask(context, imagePath, packageName, listener, target);
    task.show();
  }

  @Override
  public void openWebPage(@NonNull Context context, @NonNull String packageName, @NonNull String file, @Nullable String content, boolean withMask, @NonNull String from, @NonNull ShareListener callback) {
    // All arguments pass unchanged to ShareUtils.shareMedia, including the nullable content.
    ShareUtils.shareMedia(context, packageName, file, content, withMask, from, callback);
  }

  @Override
  public void showToast(String text) {
    InputViewSwitcher.getInstance().showToast(text);
  }

  @Override
  public void setupEditor(Context context, String imagePath, String packageName, ShareListener listener, ShareTarget target, String backgroundPath, int mode, CustomSkin customSkin) {
    // All setters run before start() so the builder starts with background path, mode and custom skin in
    // place.
    CustomThemeShareTask task = new CustomThemeShareTask(context, imagePath, packageName, listener, target);
    task.setBackgroundPath(backgroundPath);
    task.setMode(mode);
    task.setSkin(customSkin);
    task.show();
  }

  @Override
  public Spannable buildHighlightedText(EmojiScene scene, String text) {
    // Builds the spans through EmojiSpans for the given scene.
    return EmojiSpans.toSpannable(scene, text);
  }

  @Override
  public void updateLayout() {
    InputViewSwitcher.getInstance().refreshKeyboardLayout();
  }
}
