package app.json.events;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.simeji.common.push.MessageService;
import org.json.JSONArray;
import org.json.JSONObject;

import app3.CommonApplication;
import util.Logger;

/**
 * Hands a pushed event ({"type": ..., ...}) to the message service, which applies it like a
 * server message of that type.
 */
public class JsonEventDispatcher {

    public static void dispatch(String type, JSONObject event) {
        if (TextUtils.isEmpty(type) || event == null) {
            return;
        }
        Intent intent = new Intent(CommonApplication.requireApplication(), MessageService.class);
        intent.setPackage(CommonApplication.requireApplication().getPackageName());
        intent.putExtra("data", new JSONArray().put(event).toString());
        try {
            CommonApplication.requireApplication().startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Logger.errorTagThrowable("JsonEventDispatcher", type, e);
        }
    }
}
