/*
 * Gathers action events into a JSON batch and passes it to LogUploader's sampled write path once
 * the batch reaches 32 events or flush is called. ActionStatistic builds each event, and the batch
 * is wrapped with the ContextInfoProvider string before it is written. The sample rate is 100 and
 * isEnabled returns true, so every packed batch is written to the actLog file.
 */
package app.log;

import android.text.TextUtils;

import com.baidu.simeji.common.statistic.ActionStatistic;

import app.context.ContextInfoProvider;

import app3.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActLogUploader extends LogUploader {
    private static volatile ActLogUploader instance;
    /**
     * addEvent checks this threshold after each put, and reaching it triggers an immediate flush.
     */
    private static int maxBatchSize = 32;
    private static final String SERVER_URL = ApiUrls.getBaseUrl() + "coredata/common?product=facemoji&device=android&type=actlog";
    private JSONArray pendingEvents;

    private ActLogUploader() {}

    public static ActLogUploader getInstance() {
        if (instance == null) {
            synchronized (ActLogUploader.class) {
                if (instance == null) {
                    instance = new ActLogUploader();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getLogType() {
        return "actLog";
    }

    @Override
    protected int getSampleRate() {
        return 100;
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected String getUploadUrl() {
        return SERVER_URL;
    }

    public void addEvent(int eventId, String arg) {
        if (pendingEvents == null) {
            pendingEvents = new JSONArray();
        }
        // An event for which createActionJson returns null is dropped, but the size check below
        // still runs.
        JSONObject eventJson = ActionStatistic.createActionJson(eventId, arg);
        if (eventJson != null) {
            pendingEvents.put(eventJson);
        }
        if (pendingEvents.length() >= maxBatchSize) {
            flush();
        }
    }

    public void flush() {
        if (pendingEvents != null) {
            String contextInfo = ContextInfoProvider.getInstance().getContextInfo();
            // When there is no context info the batch is kept rather than cleared, so events keep
            // accumulating until a later flush finds context.
            if (TextUtils.isEmpty(contextInfo)) {
                return;
            }
            JSONObject packet = ActionStatistic.buildPacket(pendingEvents, contextInfo);
            if (packet != null) {
                logSampled(packet.toString());
            }
            // The batch is cleared even when buildPacket returns null, so a batch that cannot be
            // packed is discarded.
            pendingEvents = null;
        }
    }
}
