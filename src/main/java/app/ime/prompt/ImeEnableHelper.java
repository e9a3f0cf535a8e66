/*
 * Walks the user through making this keyboard active in two steps. If it is not enabled in the
 * system, the input method settings screen opens. If it is enabled but not the current keyboard,
 * the system picker is shown. Each step starts a background loop that checks the system state
 * every 100 ms and then runs a follow-up on the UI thread. Each loop polls its own
 * CancellationTokenSource, which is cancelled by a new start of the same step or by cancelTasks;
 * showing the picker also cancels the settings wait. stopWaiting removes the floating guide view
 * that either step put up.
 */
package app.ime.prompt;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.EventDispatcher;
import com.baidu.simeji.ImeEventListener;
import com.baidu.simeji.common.statistic.StatisticHelper;
import com.baidu.simeji.skins.BlockGuideManager;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.facemoji.lite.indian.R;

import com.gclub.global.lib.task.bolts.CancellationTokenSource;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;

import java.util.concurrent.Callable;

public class ImeEnableHelper {

    /**
     * Set when either step opens its screen. Only stopWaiting clears it, not the end of a poll
     * loop, so stopWaiting removes the guide view at most once per started wait.
     */
    private boolean waitingForEnable = false;

    /**
     * Replaced on each showInputMethodPicker call after the previous source is cancelled, so an
     * older picker loop stops at its next 100 ms check.
     */
    private CancellationTokenSource pickerTask;

    /**
     * Replaced on each settings launch after the previous source is cancelled.
     * showInputMethodPicker and cancelTasks also cancel it.
     */
    private CancellationTokenSource settingsTask;

    private BlockGuideManager skinCallback;

    private FloatingGuideView imeStateTracker;

    public ImeEnableHelper(BlockGuideManager callback) {
        // The guide view is built on the application instance rather than on the context later
        // passed to enableInputMethod.
        imeStateTracker = new FloatingGuideView(App.requireInstance());
        skinCallback = callback;
    }

    private void openInputMethodSettings(Context context) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        // NEW_TASK lets the settings screen start from a context that is not an Activity, and
        // CLEAR_TASK clears any task that screen already has.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // If no activity handles the settings action, no wait is started and only a toast is
        // shown.
        if(intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            imeStateTracker.handleAction(3);
            waitingForEnable = true;
            if(settingsTask != null) {
                settingsTask.cancel();
            }
            settingsTask = new CancellationTokenSource();
            // Copied to a final local so the loop polls the source created by this call, even
            // after the field is replaced by a later call.
            final CancellationTokenSource settingsSource = settingsTask;
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // poll until the keyboard has been enabled in the system settings
                    while(!settingsSource.isCancellationRequested() && !InputMethodUtils.isImeEnabled(context, im)) {
                        // There is no timeout. The loop ends when the check passes or the wait is
                        // cancelled, checking every 100 ms.
                        Thread.sleep(100);
                    }
                    return null;
                }
            }).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) {
                    // Runs on the UI thread after the loop ends and reopens SkinIndexActivity with
                    // open_ime_step2 set. The loop also ends on cancellation, and the same
                    // source's token is passed to this step.
                    Intent newIntent = new Intent();
                    newIntent.setClass(context, SkinIndexActivity.class);
                    newIntent.putExtra("open_ime_step2", true);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(newIntent);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, settingsTask.getToken());
        } else {
            Toast.makeText(App.requireInstance(), R.string.toast_enable_inputmethod, Toast.LENGTH_SHORT).show();
        }
    }

    private void showInputMethodPicker(Context context) {
        // A settings wait still running is cancelled first, so its loop stops polling while the
        // picker wait takes over.
        if(settingsTask != null) {
            settingsTask.cancel();
        }
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showInputMethodPicker();
        imeStateTracker.showSelectView();
        waitingForEnable = true;
        if(pickerTask != null) {
            pickerTask.cancel();
        }
        pickerTask = new CancellationTokenSource();
        final CancellationTokenSource pickerSource = pickerTask;
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // poll until the keyboard has been picked as the current one
                while (!pickerSource.isCancellationRequested() && !InputMethodUtils.isImeCurrent(context, im)) {
                    Thread.sleep(100);
                }
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                StatisticHelper.uploadUU(20);
                // The statistic is uploaded whether or not a BlockGuideManager was given. Hiding
                // its views and dispatching IME_ENABLED happen only when one was given.
                if(skinCallback != null) {
                    skinCallback.hideViews();
                    EventDispatcher.getInstance().dispatchEvent(ImeEventListener.ImeEvent.IME_ENABLED);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, pickerTask.getToken());
    }

    /**
     * There are three cases: not enabled leads to settings, enabled but not current leads to the
     * picker, and already current does nothing.
     */
    public void enableInputMethod(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!InputMethodUtils.isImeEnabled(context, inputMethodManager)) {
            openInputMethodSettings(context);
        } else if (InputMethodUtils.isImeEnabled(context, inputMethodManager) && !InputMethodUtils.isImeCurrent(context, inputMethodManager)) {
            showInputMethodPicker(context);
        }
    }

    /**
     * Does nothing unless a step has started a wait since the last call.
     */
    public void stopWaiting() {
        if(waitingForEnable) {
            imeStateTracker.removeFloatView();
            waitingForEnable = false;
        }
    }

    /**
     * Stops both poll loops but leaves the guide view and waitingForEnable as they are;
     * stopWaiting is needed to remove the view.
     */
    public void cancelTasks() {
        if(pickerTask != null)
            pickerTask.cancel();
        if(settingsTask != null)
            settingsTask.cancel();
    }
}
