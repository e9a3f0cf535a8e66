package com.baidu.simeji.dpreference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The fallback of a preference write the PreferenceProvider refused: PreferenceProviderAccess
 * broadcasts the key, value and type code (1 boolean, 2 and 302 string, 3 int, 4 long) to this
 * package, and this stores the value under its type in the shared store the provider serves
 * ("simeji_multi_preference"), as the provider would.
 */
public class SharePreferenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String key = intent.getStringExtra("key");
        SharedPreferences.Editor editor = context.getSharedPreferences("simeji_multi_preference", Context.MODE_PRIVATE).edit();
        switch (intent.getIntExtra("type", 0)) {
            case PreferenceProvider.CODE_BOOLEAN:
                editor.putBoolean(key, intent.getBooleanExtra("value", false));
                break;
            case PreferenceProvider.CODE_INT:
                editor.putInt(key, intent.getIntExtra("value", 0));
                break;
            case PreferenceProvider.CODE_LONG:
                editor.putLong(key, intent.getLongExtra("value", 0L));
                break;
            case PreferenceProvider.CODE_STRING:
            case PreferenceProvider.CODE_STRING_VALUE:
                editor.putString(key, intent.getStringExtra("value"));
                break;
            default:
                return;
        }
        editor.apply();
    }
}
