/*
 * Reports input-latency events (delete-key press timings and slow inter-process calls with their
 * trigger) to the statistics service. Each report kind is gated by a switch read from user
 * preferences. The switches and their last-read times live in static fields, so the singleton from
 * getInstance carries no state of its own, and every caller shares one cache. Each report method
 * checks its switch, builds a value from the current editor's package name and keyboard layout,
 * and maps the key to an event id. Keys a method does not handle send nothing.
 */
package com.baidu.simeji.debug.input;

import appstate.AppStateUtils;

import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.common.statistic.StatisticManager2;

import app.locale.SubtypeManager;

import prefs.UserPreference;

import component.AppComponent;

import appcontext.AppContextHolder;

public class InputPerformanceManager {
    private static InputPerformanceManager instance;
    /**
     * Last time, in epoch ms, that the delete switch was read; starting at 0 forces a read on the
     * first check.
     */
    private static long lastCheckTime;
    private static long lastIpcCheckTime;
    private static long lastIpcBelow5CheckTime;
    private static boolean delSwitch;
    private static boolean ipcSwitch;
    private static boolean ipcBelow5Switch = true;

    private InputPerformanceManager() {
    }

    public static InputPerformanceManager getInstance() {
        if (instance == null) {
            synchronized (InputPerformanceManager.class) {
                if (instance == null) {
                    instance = new InputPerformanceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rereads the preference at most once an hour (1000 * 60 * 60 = 3,600,000 ms) and otherwise
     * returns the cached value, so a changed preference can take up to an hour to apply.
     */
    private boolean isDelSwitchOn() {
        if (System.currentTimeMillis() - lastCheckTime > 1000 * 60 * 60) {
            delSwitch = UserPreference.getBoolean(AppContextHolder.getContext(), "key_input_performance_del_switch", false);
            lastCheckTime = System.currentTimeMillis();
        }
        return delSwitch;
    }

    private boolean isIpcSwitchOn() {
        if (System.currentTimeMillis() - lastIpcCheckTime > 1000 * 60 * 60) {
            ipcSwitch = UserPreference.getBoolean(AppContextHolder.getContext(), "key_input_performance_ipc_switch", false);
            lastIpcCheckTime = System.currentTimeMillis();
        }
        return ipcSwitch;
    }

    /**
     * Uses the same hourly cache; because its check time starts at 0, the first call always reads
     * the preference, with false as the default.
     */
    public boolean isIpcBelow5SwitchOn() {
        if (System.currentTimeMillis() - lastIpcBelow5CheckTime > 1000 * 60 * 60) {
            ipcBelow5Switch = UserPreference.getBoolean(AppContextHolder.getContext(), "key_input_performance_ipc_below5_switch", false);
            lastIpcBelow5CheckTime = System.currentTimeMillis();
        }
        return ipcBelow5Switch;
    }

    /**
     * Blank packageName or layoutName are filled from the current editor and subtype. The value
     * sent is "package|layout|time", for example "pkg|qwerty|120" for a 120 ms press.
     */
    public void reportDelPerformance(@InputPerformanceKey String key, String packageName, String layoutName, int time) {
        if (!isDelSwitchOn()) return;
        if (TextUtils.isEmpty(packageName)) {
            EditorInfo info = AppComponent.getInstance().inputHost.getEditorInfo();
            // Without editor info the package becomes an empty string rather than null, so the
            // joined value never holds "null" there.
            packageName = info != null ? info.packageName : "";
        }
        if (TextUtils.isEmpty(layoutName)) {
            // Prefers the mixed family name and falls back to the current subtype's layout name
            // when that is empty.
            layoutName = SubtypeManager.getCurrentMixedFamily();
            if (TextUtils.isEmpty(layoutName)) {
                layoutName = SubtypeManager.getLayoutName(SubtypeManager.getCurrentSubtype());
            }
        }
        switch (key) {
            case InputPerformanceKey.DEL_PRESS_AFTER_COMMIT:
                StatisticManager2.sendEvent(210043, packageName + "|" + layoutName + "|" + time);
                break;
            case InputPerformanceKey.DEL_PRESS_INPUT:
                StatisticManager2.sendEvent(210044, packageName + "|" + layoutName + "|" + time);
        }
    }

    /**
     * Unlike the delete report, this always takes package and layout from the current state and
     * accepts no overrides.
     */
    public void reportIpcOverTime(@InputPerformanceKey String key) {
        if (!isIpcSwitchOn()) return;

        EditorInfo info = AppComponent.getInstance().inputHost.getEditorInfo();
        String packageName = info != null ? info.packageName : "";
        String layoutName = SubtypeManager.getCurrentMixedFamily();
        if (TextUtils.isEmpty(layoutName)) {
            layoutName = SubtypeManager.getLayoutName(SubtypeManager.getCurrentSubtype());
        }
        // Appends the platform API level, giving for example "pkg|qwerty|29", unless
        // AppStateUtils.isEnabled() is true; in that case the value stays "pkg|qwerty".
        String value = packageName + "|" + layoutName + "|" + Build.VERSION.SDK_INT;
        if (AppStateUtils.isEnabled()) {
            value = packageName + "|" + layoutName;
        }
        switch (key) {
            case InputPerformanceKey.IPC_OVER_TIME_BEFORE:
                StatisticManager2.sendEvent(200493, value);
                break;
            case InputPerformanceKey.IPC_OVER_TIME_AFTER:
                StatisticManager2.sendEvent(200494, value);
                break;
            case InputPerformanceKey.IPC_OVER_TIME_RELOAD:
                StatisticManager2.sendEvent(200492, value);
                break;
        }
    }

    /**
     * Sends a bare event with no value, gated by the same IPC switch as reportIpcOverTime.
     */
    public void reportIpcReason(@InputPerformanceKey String key) {
        if (!isIpcSwitchOn()) return;

        switch (key) {
            case InputPerformanceKey.IPC_REASON_RELOAD_START_INPUTVIEW:
                StatisticManager2.onEvent(100726);
                break;
            case InputPerformanceKey.IPC_REASON_RELOAD_UPDATE_SELECTION:
                StatisticManager2.onEvent(100727);
                break;
        }
    }

    /**
     * String constants used as report keys; because they are compile-time constants, the report
     * methods can switch on them.
     */
    public @interface InputPerformanceKey {
        String IPC_OVER_TIME_BEFORE = "ipc_over_time_before";
        String IPC_OVER_TIME_AFTER = "ipc_over_time_after";
        String IPC_OVER_TIME_RELOAD = "ipc_over_time_reload";
        String DEL_PRESS_AFTER_COMMIT = "del_press_after_commit";
        String DEL_PRESS_INPUT = "del_press_input";
        String IPC_REASON_RELOAD_START_INPUTVIEW = "ipc_reason_reload_start_inputview";
        String IPC_REASON_RELOAD_UPDATE_SELECTION = "ipc_reason_reload_update_selection";
    }

}
