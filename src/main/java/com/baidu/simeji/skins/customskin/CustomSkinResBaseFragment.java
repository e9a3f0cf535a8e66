/*
 * Base fragment for custom-skin resource lists that sizes a footer row in a RecyclerView and
 * unzips resource archives off the main thread. unzipResource runs the unzip on the worker pool,
 * packs success and error into a Bundle on a message tagged 312 whose obj is the caller's
 * callback, and sends it to the static main-looper handler, which calls onResult. Each instance
 * records the callbacks it queued so onDestroy can remove its own undelivered messages from the
 * shared handler. Subclasses must set recyclerView, footView and adapter before adjustFootView has
 * any effect.
 */
package com.baidu.simeji.skins.customskin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.components.BaseFragment;

import app.ui.color.SkinListAdapter;

import app.util2.DisplayUtils;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;

import java.util.HashSet;
import java.util.Set;

public class CustomSkinResBaseFragment extends BaseFragment {
    /**
     * Converts 10dp to pixels once, at class load, using the application instance.
     */
    private static final int footPaddingPx = DisplayUtils.dpToPx(App.requireInstance(), 10.0F);
    /**
     * Shared by every instance and run on the main thread; messages with any other what value are
     * ignored, and a missing bundle reads as failure with error "".
     */
    private static Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 312) {
                Bundle bundle = msg.getData();
                boolean success = bundle != null && bundle.getBoolean("success");
                String error = "";
                if (bundle != null) {
                    error = bundle.getString("error", "");
                }
                if (null != msg.obj && msg.obj instanceof ResultCallback) {
                    ResultCallback resultCallback = (ResultCallback) msg.obj;
                    resultCallback.onResult(success, error);
                }
            }
        }
    };
    protected RecyclerView recyclerView;
    protected View footView;
    protected SkinListAdapter adapter;
    /**
     * Holds callbacks this instance has sent; entries stay until onDestroy, even after their
     * results are delivered.
     */
    private final Set<ResultCallback> pendingCallbacks = new HashSet<>();

    static Handler getResultHandler() {
        return resultHandler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this instance's pending results so none of its callbacks run after destroy. The
        // handler is shared, so only messages carrying this instance's callbacks are removed.
        for (ResultCallback pending : pendingCallbacks) {
            resultHandler.removeMessages(312, pending);
        }
        pendingCallbacks.clear();
    }

    /**
     * Pads the footer so the last items can scroll up: scrollRange is content height minus footer
     * height. For example, with start 50 and end 850 (showSize 800), content 1200 and footer 100
     * give 1100 > 800, so the footer becomes 50 + footPaddingPx tall, while content 700 gives 0.
     */
    public void adjustFootView(int start, int end) {
        if (footView != null && recyclerView != null && adapter != null) {
            int scrollRange = recyclerView.computeVerticalScrollRange() - footView.getHeight();
            int showSize = end - start;
            Logger.debugTag("CustomSkinResBaseFragment", "scrollRange: " + scrollRange + ", showSize :" + showSize + ", footView : " + footView.getHeight());
            int padHeight = scrollRange <= showSize ? 0 : start + footPaddingPx;
            ViewGroup.LayoutParams params = footView.getLayoutParams();
            if (params == null) {
                // With no existing params, a fresh MATCH_PARENT-wide params object is made at the
                // computed height.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padHeight);
            } else {
                params.height = padHeight;
            }
            footView.setLayoutParams(params);
            // Notifies the last adapter position, where the footer row is expected, so the new
            // height is laid out.
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }
    }

    /**
     * An empty path reports failure at once on the calling thread, not through the handler. The
     * output folder is the path with every ".zip" removed, so "/a/skin.zip" unzips into "/a/skin".
     */
    public void unzipResource(String zipPath, final ResultCallback callback) {
        if (TextUtils.isEmpty(zipPath)) {
            if (callback != null) {
                callback.onResult(false, "srcPath is null");
            }
            return;
        }
        final String outPath = zipPath.replace(".zip", "");
        if (callback != null) {
            // Registered before the job is queued so that onDestroy can find the message even if
            // the unzip finishes first.
            pendingCallbacks.add(callback);
        }
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                String error = "";
                try {
                    FileUtils.unzip(zipPath, outPath);
                } catch (Throwable throwable) {
                    // one retry before reporting failure
                    try {
                        FileUtils.unzip(zipPath, outPath);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        success = false;
                        // getMessage may be null; Bundle.getString with a default returns "" for a
                        // stored null, so the handler never passes null.
                        error = e.getMessage();
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("success", success);
                bundle.putString("error", error);
                Message message = Message.obtain();
                message.what = 312;
                // A null callback still sends a message, which the handler then ignores.
                message.obj = callback;
                message.setData(bundle);
                getResultHandler().sendMessage(message);
            }
        });
    }

    public interface ResultCallback {
        void onResult(boolean success, String error);
    }
}
