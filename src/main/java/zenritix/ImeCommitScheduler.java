/*
 * Drives prediction updates from input-state events. onStart cancels any pending translation, then
 * replaces the queued update and posts a new one after 150 ms unless a commit is pending. That
 * delayed update sends the IME's current text to the predict callback. The pendingCommit flag
 * links two events: it is set when composing text becomes empty and is consumed when a suggestion
 * is committed with non-null text. onFinish removes the queued update and cancels prediction.
 */
package zenritix;

import android.text.TextUtils;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;

import app.emoji.cloud.EmojiCloudTranslator;
import app.predict.PredictCallback;
import composing.KeyEvent2;
import imeapi.InputStateListener;

public class ImeCommitScheduler implements InputStateListener {

  private SimejiIME ime;

  /**
   * For example, composing "" sets this to true; a later commit of "hi" calls
   * updatePrediction("hi", true) and sets it back to false.
   */
  private boolean pendingCommit;

  /**
   * The same Runnable object is both posted and removed, so replacing it would leave an earlier
   * post unremovable.
   */
  Runnable updateRunnable = new Runnable() {
          @Override
    public void run() {
      runDelayedCommit(ImeCommitScheduler.this);
    }
  };

  public ImeCommitScheduler(SimejiIME simeji) {
    ime = simeji;
  }

  static void runDelayedCommit(ImeCommitScheduler scheduler) {
    scheduler.commitText();
  }

  private void commitText() {
    PredictCallback predictCallback = this.getInputController().getPredictCallback();
    if (predictCallback != null) {
      // Passes the current pendingCommit value along with the text fetched from the keyboard
      // state.
      predictCallback.updatePrediction(ime.getKeyboardState().getTextAt(50), pendingCommit);
    }
  }

  private InputViewSwitcher getInputController() {
    return InputViewSwitcher.getInstance();
  }

  @Override
  public void onUpdate() {
    EmojiCloudTranslator translator = getInputController().getPredictionController();
    if (translator != null) {
      translator.scheduleTranslate();
    }
  }

  @Override
  public void onFinish() {
    // The queued update is removed before cancelling, so a delayed commit cannot fire after
    // finish.
    ime.handler.removeCallbacks(updateRunnable);
    PredictCallback predictCallback = getInputController().getPredictCallback();
    if (predictCallback != null) {
      predictCallback.cancel();
    }
  }

  @Override
  public void onComposingChanged(KeyEvent2 event, CharSequence composing, CharSequence typed) {
    if (TextUtils.isEmpty(composing)) {
      // Non-empty composing text leaves the flag unchanged; only onSuggestionCommitted clears it.
      pendingCommit = true;
    }
  }

  @Override
  public void onSuggestionCommitted(SuggestedWords.SuggestedWordInfo word, CharSequence text) {
    if (pendingCommit) {
      PredictCallback predictCallback = getInputController().getPredictCallback();
      if (predictCallback != null) {
        // A null text keeps the flag set, so the next commit that carries text will still consume
        // it.
        if (text != null) {
          predictCallback.updatePrediction(text.toString(), pendingCommit);
          pendingCommit = false;
        }
      }
    }
  }

  @Override
  public void onStart() {
    // The pending translation is cancelled before the update is rescheduled.
    finishSuggestion();
    scheduleCommit();
    onInitialized();
  }

  public void onInitialized() {
  }

  private void finishSuggestion() {
    EmojiCloudTranslator translator = getInputController().getPredictionController();
    if (translator != null) {
      translator.cancelPending();
    }
  }

  // Replaces any queued update; only posts a new one when no commit is pending
  private void scheduleCommit() {
    ime.handler.removeCallbacks(updateRunnable);
    if (!pendingCommit) {
      // Repeated calls push the update back; onStart at 0 ms and again at 100 ms gives one run at
      // about 250 ms.
      ime.handler.postDelayed(updateRunnable, 150L);
    }
  }

  @Override
  public void onTextCommitted(CharSequence target) {
  }

  @Override
  public void onFinishInput(boolean isComposingEnabled) {
    PredictCallback callback = getInputController().getPredictCallback();
    if (callback != null) {
      callback.reset();
    }
    // The callback is always reset, but translation is rescheduled only when composing is enabled.
    if (isComposingEnabled) {
      EmojiCloudTranslator translator = getInputController().getPredictionController();
      if (translator != null) {
        translator.scheduleTranslate();
      }
    }
  }
}
