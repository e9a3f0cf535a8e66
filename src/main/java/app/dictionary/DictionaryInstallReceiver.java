/*
 * Raises the input side's language-switch flag when a dictionary install is announced for a type
 * "1" dictionary whose language fits the current input. The listener passed in is the only thing
 * told.
 */
package app.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.input.InputMediator;

import app.locale.SubtypeManager;

public class DictionaryInstallReceiver extends BroadcastReceiver {
    private final InputMediator listener;

    public DictionaryInstallReceiver(final InputMediator listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any broadcast with a different action is ignored.
        if ("com.baidu.simeji.inputmethod.dictionary.DictionaryInstallReceiver".equals(intent.getAction())) {
            final String lang = intent.getStringExtra("extra_lang");
            final String type = intent.getStringExtra("extra_type");
            // Language fits when the current locale string starts with lang ("en" matches
            // "en_US"), when mixed input is on, or when lang is "EMOJIT" in any case.
            if ((listener.getCurrentLocale().toString().startsWith(lang) || SubtypeManager.isMixedInputEnabled(null) || "EMOJIT".equalsIgnoreCase(lang))
                    && type.equals("1")) {
                listener.onLanguageSwitchFlag("1");
            }
        }
    }
}
