/*
 * Shares a custom theme image: show() puts up a progress dialog, starts a worker that builds a
 * thumbnail and a share cover on disk and passes them to ShareDispatcher, and arms a five-second
 * timeout. The worker and the timeout report back through a handler. Message 1 only closes the
 * dialog once sharing has started. Message 0, sent when the cover fails or time runs out, closes
 * the dialog and lets the ShareTarget launcher share instead. The dismissed and cancelled flags
 * make these outcomes one-shot, and a user cancel stops them all, so setMode and setBackgroundPath
 * belong before show().
 */
package app.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.locale.SubtypeManager;
import app.network.NetworkUtils;
import app.share2.ShareParams;
import app.ui.color.FinishableRunnable;
import app.util2.BitmapUtils;
import app.util2.ShareUtils;
import app.util2.WorkerThreadPool;

import com.android.inputmethod.latin.utils.DialogUtils;
import com.android.inputmethod.latin.utils.WeakReferenceHandler;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import java.io.File;

import util.Logger;
import util.ToastHelper;

public class CustomThemeShareTask {
    /**
     * Set the first time a handler message closes the dialog, so both dismiss paths run at most
     * once and a late message 0 cannot also start the launcher.
     */
    private boolean dismissed;
    /**
     * Set when the user cancels the dialog; dismissAndLaunch then skips the fallback launch
     * entirely.
     */
    private boolean cancelled;
    @NonNull
    private Context context;
    @NonNull
    private String imagePath;
    @NonNull
    private ShareListener callback;
    @NonNull
    private ShareTarget launcher;
    @NonNull
    private String packageName;
    /**
     * 0 by default; 1 selects the background-based cover and stops show() from bypassing the
     * dialog when offline.
     */
    private int mode = 0;
    @NonNull
    private ProgressDialog progressDialog;
    /**
     * Read only in mode 1; when null the worker builds the plain custom cover instead.
     */
    String backgroundPath;
    /**
     * Receives the worker's and the timeout's results; removeCallbacksAndMessages(null) on it
     * drops both the pending timeout runnable and any queued message in one call.
     */
    private TaskHandler handler = new TaskHandler(this);

    /**
     * Alternative runnable that shares the original image unchanged through ShareUtils with the
     * area-share text; on failure it shows a toast rather than falling back to the launcher.
     */
    FinishableRunnable ugcShareTask = new FinishableRunnable() {
        @Override
        public void run() {
            String imagePath = getImagePath(CustomThemeShareTask.this);
            // Stops if a timeout or cancel has already finished this runnable.
            if (isFinished()) {
                return;
            }
            String name = getContext(CustomThemeShareTask.this).getResources().getString(R.string.custom_area_share);
            StatisticManager2.onEvent(100772);
            StatisticManager2.onEvent(100464);
            // Clearing first removes the pending five-second timeout, so it cannot later send 0
            // and launch the fallback as well; message 1 then closes the dialog.
            getHandler(CustomThemeShareTask.this).removeCallbacksAndMessages(null);
            getHandler(CustomThemeShareTask.this).sendEmptyMessage(1);

            ShareUtils.ShareTask shareTask = new ShareUtils.ShareTask();
            shareTask.setContext(getContext(CustomThemeShareTask.this));
            shareTask.setCallback(new ShareListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String error) {
                    ToastHelper.getInstance().show2("Failed to share. Try it again \u2764\ufe0f");
                }
            });
            // Positional arguments: package, image path, text, a boolean flag passed as the string
            // "true", and a tag.
            shareTask.execute(new String[]{
                    getPackageName(CustomThemeShareTask.this),
                    imagePath, name, true + "", "ugcShare"
            });
        }
    };

    /**
     * Main worker: makes or reuses a thumbnail and a cover file for the image, then shares the
     * cover as a link post with the caller's callback.
     */
    FinishableRunnable shareMeTask = new FinishableRunnable() {
        @Override
        public void run() {
            String imagePath = getImagePath(CustomThemeShareTask.this);
            String thumbPath = ShareImageHelper.getShareThumbPath(getContext(CustomThemeShareTask.this),
                    imagePath);
            // The thumbnail is cached by path; when the file already exists, thumbPath points at
            // it and no decoding happens.
            File thumbImage = new File(thumbPath);
            if (!thumbImage.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the width without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                // Only images wider than 540 px are downsampled: inSampleSize 2 halves both sides,
                // so 1080x1920 becomes 540x960. Narrower images are used directly and no thumbnail
                // file is written.
                if (options.outWidth > 540) {
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 2;
                    Bitmap bitmapThumb = BitmapFactory.decodeFile(imagePath, options);
                    BitmapUtils.saveBitmapToExternal(bitmapThumb, thumbPath);
                    bitmapThumb.recycle();
                } else {
                    thumbPath = imagePath;
                }
            }
            boolean success = false;
            File shareCover;
            String shareCoverPath = ShareImageHelper.getShareImagePath(getContext(CustomThemeShareTask.this),
                    imagePath);
            shareCover = new File(shareCoverPath);
            // The cover is cached per image too; it is built only when missing, and a failed build
            // ends the run through onShareFailed.
            if (!shareCover.exists()) {
                // Mode 1 is the UGC theme mode.
                if (getMode(CustomThemeShareTask.this) == 1
                        && CustomThemeShareTask.this.backgroundPath != null) {
                    success = ShareImageHelper.createNewShareCover(
                            getContext(CustomThemeShareTask.this),
                            CustomThemeShareTask.this.backgroundPath,
                            thumbPath, shareCoverPath);
                } else {
                    success = ShareImageHelper.createCustomH5Image(
                            getContext(CustomThemeShareTask.this), thumbPath, shareCoverPath);
                }
                if (!success) {
                    onShareFailed();
                    return;
                }
            }
            // Checked after the slow image work: if the timeout or a cancel finished the runnable
            // meanwhile, nothing more is shared here.
            if (isFinished()) {
                return;
            }
            // The default share text is used when the subtype has no locale tag or no localized
            // string exists for it.
            String localeName = SubtypeManager.getCurrentSubtype().getLocaleTag();
            int shareMeTextId = R.string.custom_area_share_me_default;
            if (localeName != null && ShareTextResources.hasLocaleStrings(localeName)) {
                shareMeTextId = ShareTextResources.getLocaleStringId(localeName);
            }

            String shareText = getContext(CustomThemeShareTask.this).getString(shareMeTextId);
            StatisticManager2.onEvent(100464);
            // Dropping the timeout before sending 1 closes the dialog without triggering the
            // launcher fallback.
            getHandler(CustomThemeShareTask.this).removeCallbacksAndMessages(null);
            getHandler(CustomThemeShareTask.this).sendEmptyMessage(1);

            // Cover image, fixed link and localized text go out together as a link-type share.
            ShareParams shareParams = new ShareParams();
            shareParams.setImage(shareCoverPath);
            shareParams.setLink("https://short.example/app-theme");
            shareParams.setType("type_link");
            shareParams.setText(shareText);
            ShareDispatcher.shareWithCallback(getContext(CustomThemeShareTask.this),
                    shareParams,
                    getPackageName(CustomThemeShareTask.this),
                    getCallback(CustomThemeShareTask.this));
        }

        // Message 0 closes the dialog and hands off to the ShareTarget launcher, unless the user
        // already cancelled or the dialog was already dismissed.
        private void onShareFailed() {
            getHandler(CustomThemeShareTask.this).removeCallbacksAndMessages(null);
            getHandler(CustomThemeShareTask.this).sendEmptyMessage(0);
            StatisticManager2.onEvent(100465);
        }
    };

    /**
     * Static accessors like this one are how the anonymous runnables and the handler reach the
     * task's fields.
     */
    static Context getContext(CustomThemeShareTask task) {
        return task.context;
    }

    /**
     * Messages are ignored once getOwner() gives null.
     */
    private static class TaskHandler extends WeakReferenceHandler<CustomThemeShareTask> {
        TaskHandler(CustomThemeShareTask owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomThemeShareTask task = getOwner();
            if (task != null) {
                // 0: loading failed or timed out, 1: sharing has started.
                switch (msg.what) {
                    case 0:
                        handleLaunch(task);
                        break;
                    case 1:
                        handleDismiss(task);
                        break;
                }
            }
        }
    }

    /**
     * Only stores the arguments and prepares the dialog; no work starts until show().
     */
    public CustomThemeShareTask(Context context, String imagePath, String packageName, ShareListener callback, ShareTarget launcher) {
        this.imagePath = imagePath;
        this.packageName = packageName;
        this.callback = callback;
        this.launcher = launcher;
        this.context = context;

        progressDialog = new ProgressDialog(this.context);
        progressDialog.setIndeterminate(true);
        // The back key cancels the dialog; touching outside it does not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Finishing the worker makes its isFinished checks stop it, and clearing the
                // handler drops the timeout, so no fallback launch follows a cancel.
                cancelled = true;
                shareMeTask.finish();
                handler.removeCallbacksAndMessages(null);
            }
        });
        progressDialog.setMessage(this.context.getResources().getString(R.string.custom_skin_share_upload_img));
    }

    /** Mode 1 (a user-made skin) builds the share cover from the skin's background. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The background image the mode-1 cover is built from. */
    public void setBackgroundPath(String path) {
        this.backgroundPath = path;
    }

    /**
     * Replaces the launcher used for the offline shortcut and the message-0 fallback.
     */
    public void setSkin(ShareTarget skin) {
        this.launcher = skin;
    }

    static String getImagePath(CustomThemeShareTask task) {
        return task.imagePath;
    }

    static ShareListener getCallback(CustomThemeShareTask task) {
        return task.callback;
    }

    static String getPackageName(CustomThemeShareTask task) {
        return task.packageName;
    }

    static TaskHandler getHandler(CustomThemeShareTask task) {
        return task.handler;
    }

    static int getMode(CustomThemeShareTask task) {
        return task.mode;
    }

    static void setCancelled(CustomThemeShareTask task, boolean cancelled) {
        task.cancelled = cancelled;
    }

    /**
     * Called by TaskHandler for message 0; handleDismiss below serves message 1.
     */
    static void handleLaunch(CustomThemeShareTask task) {
        task.dismissAndLaunch();
    }

    static void handleDismiss(CustomThemeShareTask task) {
        task.dismiss();
    }

    /**
     * One-shot fallback: returns at once if already dismissed or cancelled; otherwise closes the
     * dialog and lets the launcher share with the same package and callback.
     */
    private void dismissAndLaunch() {
        if (dismissed || cancelled) {
            return;
        }
        dismissed = true;
        dismissProgress();
        if (launcher != null) {
            launcher.shareWith(context, packageName, callback);
        }
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        dismissProgress();
    }

    /**
     * Dismisses only a showing dialog, and logs any exception from dismiss instead of rethrowing
     * it.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.debugTag("CustomThemeShareTask", e.toString());
            }
        }
    }

    public void show() {
        // Without an Activity the dialog window takes the input view's window token and the
        // attached-dialog type; if the input view or the window is missing, show returns having
        // done nothing.
        if (!(context instanceof Activity)) {
            Window win = progressDialog.getWindow();
            View inputView = InputViewSwitcher.getInstance().getInputView();
            if (inputView == null || win == null) {
                return;
            }
            WindowManager.LayoutParams params = win.getAttributes();
            params.token = inputView.getWindowToken();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            win.setAttributes(params);
        }
        // With no launcher set, this branch falls through and the dialog and worker still run.
        if (mode != 1 && !NetworkUtils.isNetworkConnected(context)) {
            // Offline outside UGC mode: hand off to the launcher directly.
            if (launcher != null) {
                launcher.shareWith(context, packageName, callback);
                return;
            }
        }
        DialogUtils.showDialog(progressDialog);
        // The worker runs on the pool while the dialog is shown.
        WorkerThreadPool.getInstance().executeHighOrBackground(shareMeTask, true);
        // Give up after five seconds and fall back to the launcher.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FinishableRunnable task = shareMeTask;
                if (task != null) {
                    // Finishing the worker first makes its next isFinished check stop it; message
                    // 0 then closes the dialog and starts the launcher. This only runs if the
                    // worker has not already cleared it by starting a share.
                    task.finish();
                    getHandler(CustomThemeShareTask.this).sendEmptyMessage(0);
                }
            }
        }, 5000L);
    }
}
