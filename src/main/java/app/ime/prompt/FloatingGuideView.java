/*
 * Shows a short-lived guide banner as an overlay window at the bottom of the screen, or starts
 * InvokeIMEActivity instead, depending on a flow type. handleAction makes that choice, postAction
 * runs it later through the handler, and showSelectView shows the second banner variant directly.
 * Showing a banner first removes any current one, so at most one is on screen at a time. The
 * banner disappears 3500 ms after it is shown through message 0 on GuideHandler, or sooner when
 * tapped.
 */
package app.ime.prompt;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.settings.InvokeIMEActivity;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

import app.util2.ViewUtils;
import util.ContextChecker;

public class FloatingGuideView {
    private Context context;
    private View floatView;
    private final WindowManager windowManager;
    /**
     * Handler's no-argument constructor binds to the constructing thread's Looper, so this object
     * must be created on a looper thread. The handler delivers both the timeout message and the
     * runnables from postAction.
     */
    private GuideHandler handler = new GuideHandler(this);

    public FloatingGuideView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * flowType 1 picks the invoke layout and height, and 2 picks the select layout and height.
     */
    private void showFloatView(int flowType) {
        // Returns before touching the window manager when ContextChecker reports the context as
        // invalid.
        if (ContextChecker.isContextInvalid(context)) return;
        // Removes any banner already on screen, together with its pending timeout, so two overlays
        // never stack.
        removeFloatView();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_TOAST places the banner in the toast window layer. FLAG_NOT_FOCUSABLE leaves key
        // input with whatever window lies beneath it.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // Bottom gravity with x and y at 0 and MATCH_PARENT width pins the banner to the bottom
        // edge across the full width.
        params.gravity = Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        switch (flowType) {
            case 1: {
                // getDimension returns pixels as a float, and the cast truncates them to an int.
                params.height = (int) App.requireInstance().getResources().getDimension(R.dimen.guide_invoke_flow_view_height);
                floatView = LayoutInflater.from(context).inflate(R.layout.float_view_invoke, null);
                StatisticManager2.onEvent(100450);
            }
            break;
            case 2: {
                params.height = (int) App.requireInstance().getResources().getDimension(R.dimen.guide_select_flow_view_height);
                floatView = LayoutInflater.from(context).inflate(R.layout.float_view_select, null);
                StatisticManager2.onEvent(100451);
            }
            break;
            default:
                break;
        }
        ViewUtils.autoScaleText((TextView) floatView.findViewById(R.id.hint));
        // A failing addView is caught and printed, and the timeout and click listener below are
        // still set up.
        try {
            windowManager.addView(floatView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        {
            // Clearing message 0 before sending it again restarts the full 3500 ms countdown for
            // the new banner.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3500);
        }
        {
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeFloatView();
                }
            });
        }
    }

    /**
     * Once floatView is null, a call only clears message 0. Runnables queued by postAction are
     * left in place.
     */
    public void removeFloatView() {
        try {
            if (floatView != null && windowManager != null) {
                windowManager.removeView(floatView);
                // The field is cleared only after removeView returns; if removeView throws, the
                // old view stays referenced.
                floatView = null;
            }
            handler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, handleAction(3) shows the invoke banner, while handleAction(1) or any other
     * value starts InvokeIMEActivity.
     */
    public void handleAction(int flowType) {
        if (flowType == 3) {
            showFloatView(1);
        } else {
            Intent intent = new Intent(context, InvokeIMEActivity.class);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * delay is in milliseconds, and the runnable runs on the handler's looper thread.
     */
    public void postAction(int flowType, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleAction(flowType);
            }
        }, delay);
    }

    public void showSelectView() {
        showFloatView(2);
    }

    /**
     * A static nested class holding a WeakReference means queued messages do not keep
     * FloatingGuideView reachable. Once the owner is collected, any messages still arriving are
     * ignored.
     */
    private final static class GuideHandler extends Handler {
        WeakReference<FloatingGuideView> owner;

        GuideHandler(FloatingGuideView owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FloatingGuideView thisObj = owner.get();
            if (thisObj == null) return;
            switch (msg.what) {
                // what 0 is the banner timeout sent from showFloatView; no other code is handled.
                case 0: {
                    thisObj.removeFloatView();
                }
                break;
            }
        }
    }

}
