package app.json.events;

import android.text.TextUtils;

import org.json.JSONObject;

import util.Logger;

/**
 * The end of a pushed event ({"type": ..., ...}) in the process whose global receiver got it from
 * the message service, which has applied it already (MessageService.handleMessage broadcasts it
 * from there, so it is not handed back). No part of this version reads a pushed event by type
 * here; the event is logged.
 */
public class JsonEventDispatcher {

    public static void dispatch(String type, JSONObject event) {
        if (TextUtils.isEmpty(type) || event == null) {
            return;
        }
        Logger.debugTag("JsonEventDispatcher", type + ": " + event);
    }
}
