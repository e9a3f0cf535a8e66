/*
 * Records a statistics event, then runs a type-1 EmojiTranslateTask for the single word on the
 * worker pool, reporting to the given callback.
 */
package app.emoji.cloud;

import callback.RequestCallback;

import com.baidu.simeji.common.statistic.StatisticManager2;

import app.util2.WorkerThreadPool;

public class EmojiRequestSender {
    public static void send(String word, final RequestCallback responseHandler) {
        StatisticManager2.onEvent(100916);
        WorkerThreadPool.getInstance().execute(new EmojiTranslateTask(new String[]{word}, 1, responseHandler));
    }
}
