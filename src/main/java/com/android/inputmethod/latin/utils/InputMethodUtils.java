package com.android.inputmethod.latin.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import appcontext.AppContextHolder;

/**
 * Whether this keyboard is installed, enabled and the current input method, read from the input
 * method manager and the secure settings; and showing/hiding the soft keyboard for a view.
 */
public final class InputMethodUtils {
    /** Setup steps of the activation guide. */
    public static final int STEP_NOT_ENABLED = 0;
    public static final int STEP_NOT_CURRENT = 1;
    public static final int STEP_READY = 2;

    private InputMethodUtils() {
    }

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Whether this app's input method is among the enabled ones. */
    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        if (imm == null) {
            return false;
        }
        for (final InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isThisImeEnabled(Context context, InputMethodManager imm) {
        return isImeEnabled(context, imm);
    }

    public static boolean isEnabled(Context context, InputMethodManager imm) {
        return isImeEnabled(context, imm);
    }

    public static boolean isEnabled() {
        final Context context = AppContextHolder.getContext();
        return isImeEnabled(context, manager(context));
    }

    /** Whether this app's input method is installed (enabled or not). */
    public static boolean hasThisIme(Context context, InputMethodManager imm) {
        if (imm == null) {
            return false;
        }
        for (final InputMethodInfo info : imm.getInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** The id of the current (default) input method, e.g. "pkg/.Service", or null. */
    public static String getCurrentImeId(Context context, InputMethodManager imm) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    /** Whether this app's input method is the current one. */
    public static boolean isImeCurrent(Context context, InputMethodManager imm) {
        final String id = getCurrentImeId(context, imm);
        return !TextUtils.isEmpty(id) && id.startsWith(context.getPackageName() + "/");
    }

    public static boolean isCurrentIme(Context context, InputMethodManager imm) {
        return isImeCurrent(context, imm);
    }

    public static boolean isCurrent(Context context, InputMethodManager imm) {
        return isImeCurrent(context, imm);
    }

    public static boolean isDefaultIme(Context context, InputMethodManager imm) {
        return isImeCurrent(context, imm);
    }

    public static boolean isCurrentIme() {
        final Context context = AppContextHolder.getContext();
        return isImeCurrent(context, manager(context));
    }

    /** The label of the current input method, or "" when there is none. */
    public static String getImeName(Context context, InputMethodManager imm) {
        final String id = getCurrentImeId(context, imm);
        if (imm != null && id != null) {
            for (final InputMethodInfo info : imm.getInputMethodList()) {
                if (id.equals(info.getId())) {
                    return String.valueOf(info.loadLabel(context.getPackageManager()));
                }
            }
        }
        return "";
    }

    /** The activation guide's step: not enabled, enabled but not current, or ready. */
    public static int getImeStep(Context context, InputMethodManager imm) {
        if (context == null || !isImeEnabled(context, imm)) {
            return STEP_NOT_ENABLED;
        }
        return isImeCurrent(context, imm) ? STEP_READY : STEP_NOT_CURRENT;
    }

    /** Enabled and current: there is nothing left to set up. */
    public static boolean isInputMethodReady() {
        final Context context = AppContextHolder.getContext();
        return getImeStep(context, manager(context)) == STEP_READY;
    }

    /** The setup guide is skipped once the keyboard is ready. */
    public static boolean shouldSkipGuide() {
        return isInputMethodReady();
    }

    public static boolean isPrivacyGuideSkipped() {
        return isInputMethodReady();
    }

    public static void hideKeyboard(Activity activity, View view) {
        final InputMethodManager imm = manager(activity);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        final InputMethodManager imm = manager(activity);
        final View focus = activity.getCurrentFocus();
        if (imm != null && focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
