/*
 * Carries JSON text between parts of the app as broadcasts limited to this app's package.
 * sendGlobalBroadcast puts a string under the "params" extra, and onReceive parses it for the push
 * action. Each parsed object goes to JsonEventDispatcher under its "type" field. A "predict" type
 * also stores its "open" flag in main-process preferences.
 */
package com.baidu.simeji.keyboard.commom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.json.events.JsonEventDispatcher;

import com.baidu.simeji.App;

import org.json.JSONObject;

import prefs.MainProcessPrefs;

import util.Logger;

public class KeyboardGlobalReceiver extends BroadcastReceiver {

    /**
     * Does nothing on a null context. The params string is sent as is, so the receiver can act on
     * it only if it is JSON object text.
     */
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
            case "com.baidu.simeji.keyboard.commom.KeyboardGlobalReceiver.push":
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // Every push is dispatched first, even one whose type is also handled below.
                    JsonEventDispatcher.dispatch(jsonObject.optString("type"), jsonObject);
                    String type = jsonObject.optString("type");
                    switch (type) {
                        case "predict":
                            // A missing "open" key reads as false, so the preference is turned
                            // off.
                            boolean use = jsonObject.optBoolean("open");
                            Logger.debugTag("KeyboardGlobalReceiver", "predict : " + use);
                            MainProcessPrefs.putBoolean(App.requireInstance(), "key_use_whole_and_delete_predict", use);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.errorTagThrowable("KeyboardGlobalReceiver", "parse json", e);
                }
                break;
            default:
                break;
        }
    }
}
