/*
 * Reacts to the system locale-changed broadcast; any other action is only logged. When this input
 * method is either not listed as an installed IME or not enabled, it rebuilds the subtypes from
 * the new default locale. It also stores that locale's string under key_system_locale. While it is
 * installed and enabled, nothing is done here.
 */
package com.baidu.simeji.inputmethod.subtype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import util.Logger;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;

import java.util.Locale;

import locale.LocaleUtils;

import app.locale.SubtypeManager;

import prefs.UserPreference;

/**
 * 接收语言切换广播，更新输入法内部配置
 */

public class SystemLocaleChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context inContext, Intent intent) {
        if (Logger.enabled) {
            Logger.verboseTag("SystemLocaleChanged", "mReceiver  onReceive  intent.getAction(): " + intent.getAction());
        }
        // The null check covers broadcasts sent without an action.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            if (Logger.enabled) {
                Logger.debugTag("SystemLocaleChanged", "Language change = " + Locale.getDefault());
            }

            InputMethodManager inputMethodManager = (InputMethodManager) inContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean hasSimeji = InputMethodUtils.hasThisIme(inContext, inputMethodManager);
            boolean isSimejiEnabled = InputMethodUtils.isThisImeEnabled(inContext, inputMethodManager);

            if (!hasSimeji || !isSimejiEnabled) {
                SubtypeManager.initFromLocale();
                UserPreference.putString(App.requireInstance(), "key_system_locale", LocaleUtils.localeToString(Locale.getDefault()));
            }
        }
    }
}
