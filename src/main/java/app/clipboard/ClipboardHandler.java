/*
 * Turns a changed system clipboard into a one-entry suggestion strip and an entry in the stored
 * clip history. onClipChanged reads only the first item's text. It publishes the text through
 * saveClip into the clip store shared via AppComponent, asks the InputMediator to refresh the
 * keyboard, and inserts the text into the clip database when it differs from lastText. getClip,
 * hasClip and toString read that same store back, and lastText is the only state kept here.
 */
package app.clipboard;

import android.content.ClipData;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.simeji.App;
import com.baidu.simeji.EventDispatcher;
import com.baidu.simeji.ImeEventListener;
import com.gclub.global.lib.task.bolts.Task;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.input.InputMediator;

import app.dictionary2.WordSource;
import app.clip.ClipDatabaseHelper;
import component.AppComponent;

public class ClipboardHandler {

    /**
     * Text of the last non-empty clip handled; null until the first one, and compared with
     * TextUtils.equals, which accepts null.
     */
    public CharSequence lastText;

    public SuggestedWords getClip() {
        return AppComponent.getInstance().getClipStore().getClipSuggestion();
    }

    public boolean hasClip() {
        return AppComponent.getInstance().getClipStore().hasClipSuggestion();
    }

    public void onClipChanged(ClipData clipData, EditorInfo info, InputMediator mediator) {
        // Null data, zero items or empty text leave everything, including lastText, untouched.
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            final CharSequence text = item.getText();
            if (!TextUtils.isEmpty(text)) {
                // Offer the clip as a suggestion when it changed, or when copied outside the notes app
                if (info != null && !TextUtils.equals(info.packageName, "com.android.notes") || !TextUtils.equals(lastText, text)) {
                    // Because && binds tighter than ||, a null info leaves only the change test.
                    // Example: the same text copied again in another app is re-offered, but in the
                    // notes app it is not.
                    ArrayList<SuggestedWords.SuggestedWordInfo> words = new ArrayList<SuggestedWords.SuggestedWordInfo>();
                    // The score is Integer.MAX_VALUE, the largest int; the other fields are fixed
                    // values.
                    SuggestedWords.SuggestedWordInfo word = new SuggestedWords.SuggestedWordInfo(
                            text.toString(),
                            Integer.MAX_VALUE,
                            16,
                            WordSource.HARDCODED,
                            -1,
                            -1,
                            0);
                    words.add(word);
                    SuggestedWords suggestedWords = new SuggestedWords(words,
                            null, true, false, false,
                            16);
                    // Puts the suggestion in the shared clip store, where getClip and hasClip read
                    // it.
                    saveClip(suggestedWords);
                    mediator.refreshKeyboard(suggestedWords, true, false);
                }
                // Compared with the old lastText, so this check must run before lastText is
                // updated below.
                if (!TextUtils.equals(lastText, text)) {
                    // Store the new clip off the main thread and notify listeners if it was added
                    Task.callInBackground(new Callable<Void>() {
                        @Override
                        public Void call() {
                            // text is a final local captured by the callable, so later changes to
                            // lastText do not affect what is inserted.
                            ClipDatabaseHelper helper = ClipDatabaseHelper.getInstance(App.requireInstance());
                            // The event goes out only when insertClip returns a positive value.
                            if (helper.insertClip(text.toString()) > 0) {
                                EventDispatcher.getInstance().dispatchEvent(ImeEventListener.ImeEvent.CLIP_CHANGED);
                            }
                            return null;
                        }
                    });
                }
                // Updated last, after both checks have used the previous value.
                lastText = text;
            }
        }
    }

    public void saveClip(SuggestedWords item) {
        AppComponent.getInstance().getClipStore().setClipSuggestion(item);
    }

    @Override
    public String toString() {
        SuggestedWords words = AppComponent.getInstance().getClipStore().getClipSuggestion();
        return words == null ? super.toString() : words.toString();
    }
}
