/*
 * Uses the same sending pattern as the keyboard receiver, but for skins. A theme update broadcast
 * makes ThemeManager reload the previous theme id, the current theme id and the theme type, then
 * reset the theme if it now needs changing. A push broadcast carries JSON text that is handed to
 * JsonEventDispatcher by its "type" field, with no further handling here.
 */
package com.baidu.simeji.keyboard.commom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.json.events.JsonEventDispatcher;

import com.baidu.simeji.theme.ThemeManager;

import org.json.JSONObject;

import util.Logger;

public class SkinGlobalReceiver extends BroadcastReceiver {

    public static void sendGlobalBroadcast(Context context, String action, String params) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("params", params);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String params = intent.getStringExtra("params");
        switch (action) {
            case "simeji.action.update.theme":
                // The three loads run before needChangeTheme so that the check below sees the
                // values just read.
                ThemeManager.getInstance().loadPreThemeId();
                ThemeManager.getInstance().loadThemeId();
                ThemeManager.getInstance().loadThemeType();
                // The skin applied now is switched in at once, as the next input view would.
                if (ThemeManager.getInstance().needChangeTheme()) {
                    ThemeManager.getInstance().resetTheme(context);
                }
                break;
            case "com.baidu.simeji.keyboard.commom.SkinGlobalReceiver.push":
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    JsonEventDispatcher.dispatch(jsonObject.optString("type"), jsonObject);
                } catch (Exception e) {
                    Logger.errorTagThrowable("SkinGlobalReceiver", "parse json", e);
                }
                break;
            default:
                break;
        }
    }
}
