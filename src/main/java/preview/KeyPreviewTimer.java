/*
 * Schedules preview messages on the main looper and hands them to the Listener in handleMessage.
 * Each post drops any pending message of its own kind first, so only the newest request of each
 * kind fires. A pending dismiss is not affected by a later show; only cancelAllMessages drops both
 * kinds.
 */
package preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.keyboard.Key;

/** Shows a key's preview after a delay and dismisses the previews after the linger time. */
public class KeyPreviewTimer extends Handler {

    public interface Listener {
        void showPreview(Key key);

        void dismissPreviews();
    }

    private static final int MSG_SHOW_PREVIEW = 1;
    private static final int MSG_DISMISS_PREVIEW = 2;

    private final Listener listener;

    public KeyPreviewTimer(Listener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SHOW_PREVIEW) {
            listener.showPreview((Key) msg.obj);
        } else if (msg.what == MSG_DISMISS_PREVIEW) {
            listener.dismissPreviews();
        }
    }

    public void postShowKeyPreview(long delay, Key key) {
        // A second key posted inside the delay replaces the first: key A at 0 ms with delay 100,
        // then key B at 50 ms with delay 100, shows only B at 150 ms.
        removeMessages(MSG_SHOW_PREVIEW);
        sendMessageDelayed(obtainMessage(MSG_SHOW_PREVIEW, key), delay);
    }

    public void postDismissPreview(int delay) {
        removeMessages(MSG_DISMISS_PREVIEW);
        sendEmptyMessageDelayed(MSG_DISMISS_PREVIEW, delay);
    }

    public void cancelAllMessages() {
        removeMessages(MSG_SHOW_PREVIEW);
        removeMessages(MSG_DISMISS_PREVIEW);
    }
}
