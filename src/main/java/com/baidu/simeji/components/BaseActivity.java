/*
 * Serves as the base for the app's plain activities. It wraps each subclass layout inside a shared
 * root with an optional action bar, sends fresh installs to a privacy-consent screen, and reports
 * how long an activity took to become visible. onCreate installs the base layout and moves
 * android.R.id.content onto an inner frame; after that, the overridden setContentView methods
 * place subclass views into that frame. A stopped flag, kept by the lifecycle callbacks,
 * suppresses back navigation once state is saved, and the first window focus sends a display-time
 * report that is passed on to attached BaseFragments. Subclasses may register home-key and
 * connectivity receivers; onDestroy unregisters whichever are registered.
 */
package com.baidu.simeji.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import util.ThreadUtils;
import util.Logger;
import util.CrashReporter;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.settings.PrivacyActivity;
import com.baidu.simeji.settings.guide.AgreeGuideActivity;
import com.baidu.simeji.settings.guide.GuideActivateActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.widget.ActionbarView;
import com.facemoji.lite.indian.R;

import prefs.UserPreference;

import ui.actionbar.ActionBarController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for activities.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Root LinearLayout of the base layout, looked up in initContentFrame.
     */
    protected LinearLayout rootLayout;

    /**
     * Inner frame that takes over android.R.id.content; every setContentView overload writes into
     * it, so it must exist before any of them is called.
     */
    private FrameLayout contentFrame;

    protected HomeKeyListener homeKeyListener;

    protected HomeKeyReceiver homeKeyReceiver;

    protected ConnectivityListener connectivityListener;

    protected ConnectivityReceiver connectivityReceiver;

    private ActionBarController actionBarController;

    private View actionBarTitleView;

    /**
     * True from onCreate until the window first gains focus, so the display time is reported once
     * per instance.
     */
    private boolean waitingFirstFocus;

    /**
     * Every fragment attached to this activity, in attach order; created lazily, never pruned
     * before onDestroy, and used only to forward the display report.
     */
    private List<Fragment> fragments;

    /**
     * Wall-clock time at the start of onCreate, the baseline for the reported display time.
     */
    private long createTime;

    private boolean destroyed;

    /**
     * True between onSaveInstanceState or onStop and the next onStart or onResume; it gates
     * onBackPressed.
     */
    private boolean stopped;

    /**
     * Handles taps on the action bar icon; the title view gets its own listener in initActionBar
     * with the same effect.
     */
    private final View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.action_bar_icon) {
                onActionBarBack();
            }
        }
    };

    /**
     * Expects the current layout to contain the action_bar view. It installs the back drawable as
     * the icon and routes both icon and title taps to onActionBarBack.
     */
    private void initActionBar() {
        ActionbarView actionbarView = (ActionbarView) findViewById(R.id.action_bar);
        actionbarView.setVisibility(View.VISIBLE);
        actionBarController = new ActionBarController(actionbarView);
        actionBarController.setIconClickListener(actionBarClickListener);

        Drawable drawable = getResources().getDrawable(R.drawable.actionbar_back_drawable);
        actionBarController.setIcon(drawable);

        actionBarTitleView = findViewById(R.id.action_bar_title);
        if (actionBarTitleView != null) {
            actionBarTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionBarBack();
                }
            });
        }
    }

    private void initContentFrame() {
        // Clear the id of the current content view so that the main frame can take android.R.id.content.
        View oldRoot = findViewById(android.R.id.content);
        oldRoot.setId(0);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        contentFrame = (FrameLayout) findViewById(R.id.main_frame);
        // From here on, lookups of android.R.id.content, such as fragment containers, resolve to
        // the inner frame, not to the window's own content view.
        contentFrame.setId(android.R.id.content);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.add(fragment);
    }

    public ActionBarController getActionBarController() {
        return actionBarController;
    }

    /**
     * Returning false skips initActionBar, which leaves actionBarController null so title changes
     * are not mirrored anywhere.
     */
    protected boolean shouldInitActionBar() {
        return true;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * An override may supply another layout, but initContentFrame still expects root_layout and
     * main_frame in it, and initActionBar expects action_bar unless it is disabled.
     */
    protected void initBaseLayout() {
        setRawContentView(R.layout.layout_base_activity);
    }

    /**
     * Goes straight to the platform setContentView, bypassing this class's overrides that write
     * into contentFrame.
     */
    protected void setRawContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED; older versions
     * use the two-argument form. The listener must still be set through setHomeKeyListener.
     */
    protected void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        final IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(homeKeyReceiver, homeFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeKeyReceiver, homeFilter);
        }
    }

    /**
     * Connectivity broadcasts reach the listener set through setConnectivityListener until
     * onDestroy unregisters the receiver.
     */
    protected void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, filter);
    }

    protected void setHomeKeyListener(HomeKeyListener listener) {
        homeKeyListener = listener;
    }

    protected void setConnectivityListener(ConnectivityListener listener) { connectivityListener = listener; }

    private void unregisterHomeKeyReceiver() {
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    private void unregisterConnectivityReceiver() {
        if(connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /**
     * Sends the milliseconds from onCreate to first focus as "<SimpleName>|<ms>"; for example,
     * focus 420 ms after onCreate in SettingsActivity sends "SettingsActivity|420".
     */
    @CallSuper
    protected void reportDisplayed() {
        long end = System.currentTimeMillis();
        long value = end - createTime;
        StatisticManager2.sendEvent(202021,
                getClass().getSimpleName() + "|" + value);

        if (Logger.enabled) {
            Logger.debugTag("Displayed", getClass().getName()
                    + " onFullyDrawn");
        }
    }

    // ================================ public APIs ================================

    public void onActionBarBack() {
        // Back from the action bar acts like the system back button, including being ignored while
        // stopped.
        onBackPressed();
    }

    /**
     * Opens the consent screen with CLEAR_TOP and finishes this activity; if startActivity throws,
     * the error is logged and this activity is not finished.
     */
    public void startAgreeGuide() {
        try {
            Intent intent = new Intent(this, AgreeGuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are dropped while stopped, so nothing is popped or finished after state has
        // been saved.
        if (!isStopped()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createTime = System.currentTimeMillis();
        waitingFirstFocus = true;

        // requestWindowFeature must come before any content is set, so it runs ahead of
        // super.onCreate and initBaseLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean useH5Share = savedInstanceState != null && savedInstanceState.getBoolean("h5_share", false);
        // Three activities and a saved h5_share flag are exempt from the redirect. After
        // startAgreeGuide, onCreate still runs to the end, so the layout exists while the activity
        // finishes.
        if (!(this instanceof GuideActivateActivity)
                && !(this instanceof SkinIndexActivity)
                && !(this instanceof PrivacyActivity)
                && needShowPrivacyGuide()
                && !useH5Share) {
            startAgreeGuide();
        }

        super.onCreate(savedInstanceState);

        stopped = false;

        // The base layout must be inflated before the action bar and content frame are looked up
        // in it. Subclasses must call super.onCreate before their own setContentView, because
        // contentFrame is null until initContentFrame runs.
        initBaseLayout();

        if (shouldInitActionBar()) {
            initActionBar();
        }

        initContentFrame();

        destroyed = false;
    }

    @Override
    protected void onDestroy() {
        if (fragments != null && fragments.size() > 0) {
            fragments.clear();
        }
        fragments = null;
        super.onDestroy();

        // Each unregister is skipped when that receiver was never registered, so subclasses that
        // register neither are unaffected.
        unregisterHomeKeyReceiver();
        unregisterConnectivityReceiver();
        App.logDestroy(this);

        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Statistic batching is on only between onResume and onPause.
        StatisticManager2.disableBatchMode();
    }

    /**
     * Records a grant or denial event for the first requested permission, only for request codes
     * 105 and 0; empty results, which arrive when a request is cancelled, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null || permissions.length <= 0
                || grantResults.length <= 0) {
            return;
        }
        if (requestCode == 105 || requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StatisticManager2.sendEvent(200635,
                        permissions[0]);
            } else {
                StatisticManager2.sendEvent(200651,
                        permissions[0]);
            }
        }
    }

    @Override
    protected void onResume() {
        try {
            // A Throwable from the framework's onResume is logged and swallowed, so the
            // statistics, crash key and stopped reset below still run.
            super.onResume();
        } catch (Throwable t) {
            Logger.logStackTrace(t);
        }
        StatisticManager2.onEvent(102006);
        StatisticManager2.enableBatchMode();
        // Tags later crash reports with the class of the most recently resumed activity.
        CrashReporter.setCrashKey("Activity", getClass().getName());
        stopped = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stopped = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The title is mirrored into the custom action bar only when one was set up.
        if (actionBarController != null) {
            actionBarController.setTitle(title);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain counts; later focus changes never report again.
        if (waitingFirstFocus && hasFocus) {
            waitingFirstFocus = false;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    reportDisplayed();
                    // Fragments report after the activity, and each BaseFragment then reports its
                    // own children.
                    if (fragments != null) {
                        for (Fragment fragment: fragments) {
                            if (fragment != null && fragment instanceof BaseFragment) {
                                ((BaseFragment) fragment).reportDisplayed();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the layout root's layout_ attributes are dropped and
        // FrameLayout defaults apply.
        View view = View.inflate(this, layoutResID, null);
        // All three overloads replace only what is in contentFrame, so the base layout and action
        // bar stay in place.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    /**
     * True only on a fresh install when the user has not yet agreed to the privacy terms and the
     * guide was not skipped; preferences are read on every call.
     */
    public static boolean needShowPrivacyGuide() {
        return App.requireInstance().getVersionInfo().isFreshInstance()
                && !UserPreference.getBoolean(App.requireInstance(), "key_use_had_agree_privacy", false)
                && !InputMethodUtils.isPrivacyGuideSkipped();
    }

    public interface HomeKeyListener {
        void onHomeKey(Context context, Intent intent);
    }

    public interface ConnectivityListener {
        void onConnectivityChange(Context context, Intent intent);
    }

    /**
     * Reacts only to ACTION_CLOSE_SYSTEM_DIALOGS whose "reason" extra is "homekey", and does
     * nothing until a listener is set.
     */
    public class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    if (homeKeyListener != null) {
                        homeKeyListener.onHomeKey(context, intent);
                    }
                }
            }
        }
    }

    /**
     * Passes every connectivity broadcast to the listener without inspecting the network state
     * itself.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {
                if(connectivityListener != null) {
                    connectivityListener.onConnectivityChange(context, intent);
                }
            }
        }
    }
}
