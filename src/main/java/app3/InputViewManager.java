/*
 * Singleton facade that takes input-view signals from the input method service and routes them to
 * the InputManager singleton. Each bind method hands a view or the service wrapper straight to
 * InputManager. init puts the context into AppState and keeps the panel host for getListener.
 * bindService builds an ImeHelper that is kept here and also given to InputManager, so
 * getImeHelper returns null until bindService has run. The keyboard switcher, the skin effect
 * helper, settings listener registration, reset and layout calls pass through unchanged.
 */
package app3;

import android.content.Context;
import android.inputmethodservice.InputMethodService;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.inputview.CustomSkinEffectHelper;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.KeyboardGLShell;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.inputview.Marker;
import com.baidu.simeji.inputview.candidate.CandidateContainer;
import com.baidu.simeji.inputview.suggestions.MainSuggestionScrollView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;

import app.ime.AppState;
import app.ime.ImeHelper;
import app.keyboard.action.KeyboardSwitcher;
import app.keyboard.settings.KeyboardSettings;

import ime.host.KeyboardPanelHost;
import keypreview.ToggleState;
import input.InputManager;

/**
 * Manager input view signals from ime service.
 */
public class InputViewManager {
  /**
   * Created eagerly when the class loads, so getInstance needs no locking and returns the same
   * object on every call.
   */
  private static InputViewManager instance = new InputViewManager();

  private KeyboardPanelHost listener;
  private ImeHelper imeHelper;
  private String stateTag;

  private InputViewManager() {
  }

  public static InputViewManager getInstance() {
    return instance;
  }

  public void init(Context context, KeyboardPanelHost listener) {
    AppState.setContext(context);
    // Calling init again replaces the stored listener that getListener returns.
    this.listener = listener;
  }

  public void bindCandidateContainer(CandidateContainer candidate) {
    InputManager.getInstance().setCandidateContainer(candidate);
  }

  public void bindService(InputMethodService inputMethodService) {
    // Each call creates a new ImeHelper, which replaces the previous one both here and in
    // InputManager.
    imeHelper = new ImeHelper(inputMethodService);
    InputManager.getInstance().setImeHelper(imeHelper);
  }

  public void bindKeyboard(InputView inputView, KeyboardRegion keyboardRegion, KeyboardGLShell surfaceView, KeyboardContainer keyboardContainer, MainKeyboardView keyboardView) {
    InputManager.getInstance().setKeyboardViews(inputView, keyboardRegion, surfaceView, keyboardContainer, keyboardView);
  }

  public void bindSuggestionScroll(MainSuggestionScrollView mainSuggestionScrollView) {
    InputManager.getInstance().setSuggestionScrollView(mainSuggestionScrollView);
  }

  public void bindSuggestionView(MainSuggestionView mainSuggestionView) {
    InputManager.getInstance().setSuggestionView(mainSuggestionView);
  }

  public KeyboardSwitcher getKeyboardState() {
    return InputManager.getInstance().getKeyboardSwitcher();
  }

  public CustomSkinEffectHelper createKeyboardRenderer(Marker marker) {
    return InputManager.getInstance().createSkinEffectHelper(marker);
  }

  public void reset() {
    InputManager.getInstance().reset();
  }

  public KeyboardPanelHost getListener() {
    return listener;
  }

  /** Names the current input settings (subtype tag with keyboard mode), see KeyboardStateProvider. */
  public void setStateTag(String stateTag) {
    this.stateTag = stateTag;
  }

  public ImeHelper getImeHelper() {
    return imeHelper;
  }

  public void registerListener(KeyboardSettings settings) {
    // The settings object is added directly to the dispatcher's listeners collection.
    InputManager.getInstance().getSettingsDispatcher().listeners.register(settings);
  }

  public void applyLayout(boolean force, ToggleState toggleState) {
    AppState.initSettings(force, toggleState);
  }

}
