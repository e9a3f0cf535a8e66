/*
 * Implements ImeCallback on top of one IME instance fixed at construction and two app singletons.
 * Input-connection, editor-info, key-mapping and search-mode calls go to the IME. Voice calls go
 * to VoiceManager. Panel, commit and keyboard-visibility calls go to InputViewSwitcher.
 */
package zenritix;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;
import com.baidu.simeji.voice.VoiceManager;
import com.baidu.simeji.voice.VoiceResultListener;

import emoji.EmojiConvenient;
import imeapi.ImeCallback;
import panel.PanelAttacher;

public class ImeCallbackAdapter implements ImeCallback {

  /**
   * Set only by the constructor and never null-checked, so a null IME makes every method that
   * reads it throw.
   */
  private SimejiIME ime;

  public ImeCallbackAdapter(SimejiIME ime) {
    this.ime = ime;
  }

  @Override
  public void commitText(String text) {
    InputViewSwitcher.getInstance().commitText(text);
  }

  @Override
  public void closePanel() {
    InputViewSwitcher.getInstance().closePanel();
  }

  @Override
  public boolean isTextViewConnection() {
    // False when there is no current connection, because instanceof is false for null.
    return ime.getCurrentInputConnection() instanceof TextViewInputConnection;
  }

  @Override
  public InputConnection getInputConnection() {
    return ime.getCurrentInputConnection();
  }

  @Override
  public boolean isInputViewShown() {
    return ime.isInputViewShown();
  }

  @Override
  public void resetInput() {
    ime.resetInputState();
  }

  @Override
  public int getKeyboardMode() {
    return ime.getSearchModeIndex();
  }

  @Override
  public boolean isKeyboardShown() {
    return InputViewSwitcher.getInstance().isKeyboardShown();
  }

  @Override
  public boolean isVoiceReady() {
    return VoiceManager.getInstance().isVoiceReady();
  }

  @Override
  public void stopVoice() {
    VoiceManager.getInstance().onStopRequested();
  }

  @Override
  public boolean isVoiceEnabled() {
    return VoiceManager.getInstance().isVoiceEnabled();
  }

  @Override
  public boolean isVoiceRunning() {
    return VoiceManager.getInstance().isVoiceInputting();
  }

  @Override
  public void dismissVoice() {
    // Only clears VoiceManager's active flag; unlike stopVoice, it does not call onStopRequested.
    VoiceManager.getInstance().setActive(false);
  }

  @Override
  public void setVoiceResultListener(VoiceResultListener listener) {
    VoiceManager.getInstance().setResultListener(listener);
  }

  @Override
  public void startVoice() {
    // Starts SDK voice input with a null first argument and false.
    VoiceManager.getInstance().startVoiceSdkInput(null, false);
  }

  @Override
  public int[] mapKeyCodes(int[] keyCodes) {
    return ime.mapKeyIndices(keyCodes);
  }

  @Override
  public boolean isVoiceActive() {
    // Reads VoiceManager's public active field directly rather than through a getter.
    return VoiceManager.getInstance().active;
  }

  @Override
  public void onVoiceError(int errorCode) {
    VoiceManager.getInstance().onError(errorCode);
  }

  @Override
  public boolean handleText(String text) {
    // The IME is passed as the Context, so the emoji provider is loaded on first use; the result
    // is the provider's shouldFilter answer for the text.
    return EmojiConvenient.getInstance().getProviderOrLoad(ime).shouldFilter(text);
  }

  @Override
  public void setSearchMode(int mode) {
    ime.setSearchMode(mode);
  }

  @Override
  public EditorInfo getEditorInfo() {
    return ime.getCurrentInputEditorInfo();
  }

  @Override
  public boolean isPanelShown() {
    return InputViewSwitcher.getInstance().isPanelShown();
  }

  @Override
  public void openPanel() {
    InputViewSwitcher.getInstance().openPanel();
  }

  @Override
  public View getPanelView() {
    return InputViewSwitcher.getInstance().getPanelView();
  } 

  @Override
  public boolean needsInputReset() {
    // Reads the IME's public needsInputReset field directly.
    return ime.needsInputReset;
  }

  @Override
  public boolean isPredictionOn() {
    return ime.isPredictionOn();
  }

  @Override
  public void attachPanel(Context context, View panelView) {
    // The context argument is ignored; the panel is attached to the held IME.
    PanelAttacher.attach(ime, panelView);
  }
}
