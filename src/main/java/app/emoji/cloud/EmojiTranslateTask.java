/*
 * Fetches cloud emoji translations. run builds the query URL from the first word and fetches it
 * synchronously on the executing thread through StringSource. It then posts the result to the main
 * handler, calling onResponse with the text or onError(null) when the result is null.
 */
package app.emoji.cloud;

import android.net.Uri;
import android.os.Build;

import util.Logger;

import callback.RequestCallback;

import app3.ApiUrls;

import net.rentarex.MainHandler;

import data.loader.StringSource;

import app.ui.color.FinishableRunnable;

public class EmojiTranslateTask extends FinishableRunnable {
    public String[] words;
    public int type;
    private RequestCallback callback;

    public EmojiTranslateTask(String[] words, int type, RequestCallback callback) {
        this.words = words;
        this.type = type;
        this.callback = callback;
    }

    private String buildUrl(int type, String[] words) {
        String url = null;
        // Only type 1 yields a URL; any other type, or a null or empty words array, returns null.
        switch (type) {
            case 1:
                if (words != null && words.length > 0) {
                    StringBuilder builder = new StringBuilder(ApiUrls.EMOJI_TRANSLATE_URL);
                    // 请求emoji表情固定参数
                    builder.append("?type=").append("emoji");
                    builder.append("&device=").append("android");
                    builder.append("&system_version=").append(Build.VERSION.SDK_INT);
                    builder.append("&app_version=").append(487);
                    // Only the first word is sent, percent-encoded by Uri.encode so spaces and
                    // symbols stay inside the q value.
                    builder.append("&q=").append(Uri.encode(words[0]));
                    url = builder.toString();
                }
                break;
        }
        return url;
    }

    @Override
    public void run() {
        final String url = buildUrl(type, words);
        if (Logger.enabled) {
            Logger.debugTag(EmojiCloudTranslator.TAG, "request url:" + url);
        }
        final String result = ((new StringSource(url)).get());
        // With no callback the fetch still happens but its result is discarded.
        if (callback == null) {
            return;
        }
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onResponse(result);
                } else {
                    callback.onError(null);
                }
            }
        });
    }
}
