/*
 * Handles the cloud reply for one translate call, holding the sequence value, start time and text
 * captured when it was sent. onResponse records timing statistics. It then discards the reply if
 * it took 5 s or more, if a newer request or reset has changed the controller's requestSeq, or if
 * the feature is off. Otherwise it parses the JSON and posts the emoji candidate, while onError
 * only logs and records an event.
 */
package app.emoji.cloud;

import android.text.TextUtils;

import util.Logger;

import callback.RequestCallback;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;

import candidate.CandidateFactory;
import candidate.CandidateItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 处理response返回
 **/

public class TranslateResponseHandler implements RequestCallback {
    private EmojiCloudTranslator controller;
    private final int requestSeq;
    private long startTime;
    private SimejiIME ime;
    private String word;

    public TranslateResponseHandler(SimejiIME ime, EmojiCloudTranslator controller, int requestSeq, long startTime, String word){
        this.ime = ime;
        this.controller = controller;
        this.requestSeq = requestSeq;
        this.startTime = startTime;
        this.word = word;
    }

    @Override
    public void onError(String error) {
        if (Logger.enabled) {
            Logger.errorTag(EmojiCloudTranslator.TAG, "reqErr:" + error);
        }
        StatisticManager2.onEvent(100919);
    }

    @Override
    public void onResponse(String response) {
        long timeConsuming = System.currentTimeMillis() - startTime;
        // E.g. 1234 ms gives second 1 and fifthSeconds 6 for the timing statistics.
        int second = (int) (timeConsuming / 1000);
        int fifthSeconds = (int) (timeConsuming / 200);

        // Over 5000 ms the list is cleared; at exactly 5000 ms it is not cleared, but the check
        // below still discards the reply.
        if (timeConsuming > 5000) {
            if (controller != null) {
                controller.clearCandidate();
            }
            if (Logger.enabled) {
                Logger.errorTag(EmojiCloudTranslator.TAG, " no display for more than 5 seconds");
            }
        }
        if (Logger.enabled) {
            Logger.debugTag(EmojiCloudTranslator.TAG,"request cloud emoji time :"+timeConsuming);
        }

        //显示耗时统计
        StatisticManager2.sampleEventWithDesc(200623,
                String.valueOf(second));
        StatisticManager2.sampleEventWithDesc(200624,
                String.valueOf(fifthSeconds));

        if (TextUtils.isEmpty(response)) {
            return;
        }

        /**
         * 判断是否为最新请求
         */
        if (timeConsuming >= 5000) {
            return;
        }
        // A mismatch means translate sent a newer request or resetState ran since this one was
        // sent, so this reply is stale.
        if (controller == null || requestSeq != controller.requestSeq.get() || !controller.isEnabled()) {
            return;
        }

        if (Logger.enabled) {
            Logger.debugTag(EmojiCloudTranslator.TAG, "response data :" + response);
        }

        try {
            JSONObject object = new JSONObject(response);
            // optInt gives 0 when errno is absent, so a reply without it is treated as success.
            int status = object.optInt("errno");
            if (status == 0) {
                String data = object.optString("data");
                // data holds a JSON object encoded as a string, so it is parsed a second time to
                // reach the combined array.
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.optJSONArray("combined");
                if (jsonArray != null && jsonArray.length() > 0) {
                    App context = App.requireInstance();
                    CandidateItem candidateItem = CandidateFactory.fromJsonArray(context, jsonArray, word);
                    if (candidateItem != null && ime != null) {
                        if (controller != null) {
                            // Cancelling first stops the 5 s clear from scheduleCandidateClear
                            // wiping the list just shown.
                            controller.cancelClear();
                        }
                        ime.handler.addEmoji(candidateItem);
                        StatisticManager2.onEvent(100917);
                    }
                }
            } else {
                String errMsg = object.optString("errmsg");

                if (Logger.enabled) {
                    Logger.errorTag(EmojiCloudTranslator.TAG, "errMsg:" + errMsg);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON only prints the stack trace, and the pending clear is not cancelled.
            e.printStackTrace();
        }
    }
}
