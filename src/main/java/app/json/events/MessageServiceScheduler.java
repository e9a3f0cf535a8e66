package app.json.events;

import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.common.push.MessageService;

import util.Logger;

/**
 * Starts the server-message service of the main process. A start the platform refuses (the app
 * is in the background) is dropped; the service's own alarm brings the next round.
 */
public class MessageServiceScheduler {

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageService.class);
        intent.setPackage(context.getPackageName());
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Logger.errorTagThrowable("MessageServiceScheduler", "start", e);
        }
    }
}
