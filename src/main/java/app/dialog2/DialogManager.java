/*
 * Collects up to three kinds of popups into a priority queue and shows them one at a time in the
 * attached FragmentActivity. scheduleCheck hands enqueueDialogs to WorkerThreadPool, which queues
 * each popup whose condition holds, at most one per class. If 30 minutes have passed since the
 * last shown popup, it sends message 634 to the main-looper handler 500 ms later. That message
 * runs showNext, which polls the lowest type and shows it, or puts it back. setActivity must come
 * before any show can succeed, and detachActivity clears the activity and dismisses the current
 * dialog.
 */
package app.dialog2;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import util.Logger;

import com.android.inputmethod.latin.utils.WeakReferenceHandler;
import com.baidu.simeji.App;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;

import app.ui.color.FinishableRunnable;
import app.util2.WorkerThreadPool;
import prefs.UserPreference;
import privacy.consent.CcpaManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Including CCPA, Default Promote & Update promote
 * <p>
 * Support Priority, a lower popup type is shown first
 * <p>
 * Must run on UI Thread
 */
public class DialogManager {
    private static volatile DialogManager instance;
    /**
     * Orders by getPopupType ascending. For example, CcpaDialog (0) against DefaultImeDialog (1)
     * gives 0 - 1 = -1, so the CcpaDialog is polled first.
     */
    private Comparator<PopupDialog> comparator = new Comparator<PopupDialog>() {
        @Override
        public int compare(PopupDialog o1, PopupDialog o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            return o1.getPopupType() - o2.getPopupType();
        }
    };
    private PriorityQueue<PopupDialog> queue = new PriorityQueue<>(10, comparator);
    /**
     * Classes currently queued, checked before each add so a popup class sits in the queue at most
     * once; showNext removes a class when it polls it and restores it on a failed show.
     */
    private List<Class<? extends PopupDialog>> shownTypes = new ArrayList<>();
    private DialogHandler handler = new DialogHandler(this, Looper.getMainLooper());
    /**
     * Set by scheduleCheck and cleared at the end of enqueueDialogs, so repeated scheduleCheck
     * calls start at most one pass at a time.
     */
    private boolean checkScheduled;
    private FragmentActivity currentActivity;
    private DialogFragment currentDialog;
    private FinishableRunnable showRunnable = new FinishableRunnable() {
        @Override
        public void run() {
            enqueueDialogs();
        }
    };

    private DialogManager() {

    }

    private void dismissCurrent() {
        if (currentDialog != null) {
            try {
                currentDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentDialog = null;
        }
    }

    /**
     * Singleton instance
     *
     * @return instance
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    private void showNext() {
        PopupDialog popup;
        // The queue and shownTypes are guarded together by the queue's monitor, because
        // enqueueDialogs also changes them.
        synchronized (queue) {
            popup = queue.poll();
            if (popup != null) {
                shownTypes.remove(popup.getClass());
            }
        }
        if (popup != null) {
            // isDialogShowing is tested before tryShow because tryShow would dismiss the current
            // dialog; only a successful show stamps the time that isTimeToShow reads.
            if (!isKeyguardLocked() && !isDialogShowing() && tryShow(popup)) {
                saveLastShowTime(System.currentTimeMillis());
            } else {
                // A re-queued popup is not retried here; it waits for the next message 634, sent
                // by a later enqueueDialogs pass.
                synchronized (queue) {
                    shownTypes.add(popup.getClass());
                    queue.add(popup);
                }
            }
        }
    }

    private boolean queryKeyguard(Context context) {
        KeyguardManager keyguard = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
        return keyguard.inKeyguardRestrictedInputMode();
    }

    /**
     * Time check
     *
     * @return check result
     */
    public static boolean isTimeToShow() {
        long lastShowTime = UserPreference.getLong(App.requireInstance(), "dialog_last_show_time", 0L);
        // With a last show at time t, this passes once now exceeds t + 1,800,000 ms; the default
        // of 0 makes it pass when nothing has been saved yet.
        return System.currentTimeMillis() - lastShowTime > 30 * 60 * 1000;
    }

    public static void saveLastShowTime(long timestamp) {
        UserPreference.putLong(App.requireInstance(), "dialog_last_show_time", timestamp);
    }

    private void enqueueDialogs() {
        // Each condition is evaluated on every pass, even when that class is already queued; the
        // duplicate check follows only after it.
        if (CcpaManager.getInstance().tryConsumeDialog()) {
            synchronized (queue) {
                if (!shownTypes.contains(CcpaDialog.class)) {
                    queue.add(new CcpaDialog());
                    shownTypes.add(CcpaDialog.class);
                }
            }
        }
        if (DefaultImePopup.shouldShowDefaultImePopup(currentActivity, handler)) {
            synchronized (queue) {
                if (!shownTypes.contains(DefaultImeDialog.class)) {
                    queue.add(new DefaultImeDialog());
                    shownTypes.add(DefaultImeDialog.class);
                }
            }
        }
        UpdateInfoBean info = DefaultImePopup.getUpdateInfo();
        if (info != null) {
            synchronized (queue) {
                if (!shownTypes.contains(UpdateDialog.class)) {
                    queue.add(UpdateDialog.newInstance(info));
                    shownTypes.add(UpdateDialog.class);
                }
            }
        }
        boolean hasQueued;
        synchronized (queue) {
            hasQueued = !queue.isEmpty();
        }
        // hasMessages keeps delayed show messages from piling up, and the time gate stops any
        // message from being sent within 30 minutes of the last show.
        if (hasQueued && !handler.hasMessages(634) && isTimeToShow()) {
            handler.sendEmptyMessageDelayed(634, 500);
        }
        checkScheduled = false;
    }

    /**
     * Check whether showing a dialog now.
     *
     * @return showing result
     */
    public boolean isDialogShowing() {
        // isAdded tells a dialog that was already removed, for example dismissed by the user,
        // apart from one still attached; currentDialog itself is cleared only by dismissCurrent.
        return currentDialog != null && currentDialog.isAdded();
    }

    /**
     * Check whether lock
     *
     * @return lock result
     */
    public boolean isKeyguardLocked() {
        try {
            return queryKeyguard(App.requireInstance());
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        // A failed keyguard query counts as unlocked, so the error does not block showing.
        return false;
    }

    public void setActivity(FragmentActivity activity) {
        currentActivity = activity;
    }


    public void detachActivity() {
        currentActivity = null;
        dismissCurrent();
    }

    /**
     * Returns false for a missing or finishing activity, a null fragment or an empty tag.
     * Otherwise it returns true once the add is attempted, even if the transaction threw and was
     * only logged.
     */
    public boolean tryShow(@NonNull PopupDialog dialog) {
        if (currentActivity == null) {
            return false;
        }
        if (currentActivity.isFinishing()) {
            return false;
        }
        DialogFragment newDialog = dialog.asFragment();
        if (newDialog == null) {
            return false;
        }
        String tag = dialog.getName();
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        try {
            // Any dialog this manager showed earlier is dismissed first, so only one dialog is
            // tracked at a time.
            dismissCurrent();
            currentDialog = newDialog;
            try {
                FragmentManager manager = currentActivity.getSupportFragmentManager();
                if (manager != null) {
                    manager.beginTransaction()
                            .add(currentDialog, tag)
                            .commitAllowingStateLoss();
                    dialog.onShow();
                }
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    public void scheduleCheck() {
        // A locked screen skips scheduling entirely; nothing is remembered, so a later call has to
        // try again.
        if (isKeyguardLocked()) {
            return;
        }
        if (!checkScheduled) {
            checkScheduled = true;
            WorkerThreadPool.getInstance().executeHighOrBackground(showRunnable, true);
        }
    }

    private static class DialogHandler extends WeakReferenceHandler<DialogManager> {

        DialogHandler(DialogManager manager, Looper looper) {
            super(manager, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If getOwner returns null, the message is ignored and nothing is shown.
            DialogManager manager = getOwner();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case 634:
                    manager.showNext();
                    break;
            }
        }
    }
}
