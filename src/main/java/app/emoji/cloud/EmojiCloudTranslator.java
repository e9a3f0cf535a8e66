/*
 * Drives cloud emoji suggestions for the keyboard. scheduleTranslate debounces a refresh that
 * reads input text and calls translate. On a worker thread, translate filters that text, skips
 * repeats and sends it through EmojiRequestSender with a TranslateResponseHandler. The requestSeq
 * counter is shared with that handler: each sent request takes a new value and resetState bumps it
 * too, so only the reply to the latest request is shown. With each request an empty candidate is
 * posted and a clear is scheduled 5 seconds later, which the handler cancels when results arrive.
 */
package app.emoji.cloud;

import android.text.TextUtils;

import util.Logger;

import com.android.inputmethod.latin.RichInputConnection;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;

import java.util.concurrent.atomic.AtomicInteger;

import app.util2.WorkerThreadPool;

import org.json.JSONObject;

import prefs.UserPreference;
import prefs.AppVersionPreference;

import app.network.NetworkUtils;

import candidate.TranslateManager;
import candidate.CandidateFactory;

import app.input2.InputController;

/**
 * Provides emoji suggestions from the cloud server.
 */
public class EmojiCloudTranslator {
    public static final String TAG = "a";

    private SimejiIME ime;

    /**
     * Incremented for each sent request and on every resetState; TranslateResponseHandler drops
     * replies whose captured value no longer matches it.
     */
    AtomicInteger requestSeq = new AtomicInteger();

    /**
     * Set only by enable, disable and reset; translate checks it before any work, separately from
     * the preference checks in isEnabled.
     */
    private boolean enabled;

    public EmojiCloudTranslator(SimejiIME ime) {
        this.ime = ime;
    }

    /**
     * 开关
     */
    public static void handleSwitch(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // optString yields an empty string for a missing key, so anything other than exactly "on"
        // stores false and closes the third gate in isEnabled.
        String switcher = obj.optString("switch");
        boolean enable = "on".equals(switcher);
        if (Logger.enabled) {
            Logger.debugTag(TAG, "receive emoji cloud translation switch : " + enable);
        }
        UserPreference.putBoolean(
                App.requireInstance(),
                "key_push_emoji_cloud_translate",
                enable);
    }

    /**
     * Last trimmed text sent for translation, so an equal text is not requested twice; volatile
     * because the worker thread writes it while resets on other threads clear it.
     */
    private volatile String lastWord = "";

    private void incrementSeq() {
        requestSeq.addAndGet(1);
    }

    /**
     * check whether need refresh current emoji list
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            translateFromInput();
        }

    };
    Runnable clearTask = new Runnable() {

        @Override
        public void run() {
            clearCandidate();
        }
    };

    private void translateFromInput() {
        if (ime != null) {
            InputController logic = ime.getKeyboardState();
            if (logic.isReady()) {// hint pre-check
                // Only reached when the controller reports ready; the text from getTextAt(100)
                // goes straight to translate, which ignores it if empty.
                final CharSequence textAt = logic.getTextAt(100);
                translate(textAt);
            }
        }
    }

    private void scheduleCandidateClear() {
        if (ime != null) {
            TranslateManager manager = ime.getEmojiManager();
            // Nothing is posted or scheduled when the emoji manager is missing or reports a
            // current item.
            if (manager == null || manager.hasCurrent()) {
                return;
            }
            ime.handler.addEmoji(CandidateFactory.createEmpty());// 清除当前emoji 列表
            // Removing first keeps a single pending clear, so each new request restarts the 5000
            // ms countdown, which TranslateResponseHandler cancels on success.
            ime.handler.removeCallbacks(clearTask);
            ime.handler.postDelayed(clearTask, 5000);
        }
    }

    public boolean isEnabled() {
        // Off Wi-Fi the result is false. On Wi-Fi three preference gates are checked in order,
        // each short-circuiting: the user's emoji translation flag (default false), the cloud
        // translation flag (default false), then the pushed switch written by handleSwitch
        // (default true).
        boolean wifi = NetworkUtils.isWifi();
        //连接wifi
        if (wifi) {
            wifi = AppVersionPreference.getBoolean(App.requireInstance(), "key_emoji_translate_user_enable", false);
            if (Logger.enabled) {
                Logger.debugTag(TAG, "user had open emoji translate:" + wifi);
            }
        }

        if (wifi) {
            //云端emoji预测是否开启
            wifi = UserPreference.getBoolean(App.requireInstance(), "key_use_emoji_cloud_translate", false);
            if (Logger.enabled) {
                Logger.debugTag(TAG, "user had open emoji cloud translate:" + wifi);
            }
        }
        if (wifi) {
            //云端emoji预测功能开关
            wifi = UserPreference.getBoolean(App.requireInstance(), "key_push_emoji_cloud_translate", true);
            if (Logger.enabled) {
                Logger.debugTag(TAG, "emoji cloud translate function switch:" + wifi);
            }
        }
        return wifi;
    }

    void clearCandidate() {
        if (ime != null) {
            TranslateManager manager = ime.getEmojiManager();
            if (manager == null || manager.hasCurrent()) {
                return;
            }

            ime.handler.addEmoji(null);
        }
    }

    public void resetState() {
        lastWord = "";
        // Bumping the sequence makes any in-flight response stale, so it will not be shown.
        incrementSeq();
    }

    public void disable() {
        enabled = false;
    }

    public void clearLastWord() {
        lastWord = "";
    }

    public void reset() {
        enabled = false;
        lastWord = "";

        resetState();
    }

    public void scheduleTranslate() {
        if (ime != null) {
            // Debounce: each call cancels the pending refresh, so for calls less than 150 ms apart
            // only the last one runs translateFromInput.
            ime.handler.removeCallbacks(refreshTask);
            ime.handler.postDelayed(refreshTask, 150);
        }
    }

    public void restart() {
        resetState();
    }

    public void enable() {
        enabled = true;
    }

    void cancelClear() {
        if (ime != null && clearTask != null) {
            ime.handler.removeCallbacks(clearTask);
        }
    }

    public void cancelPending() {
        // Drops both the scheduled clear and refresh, then invalidates in-flight requests and
        // clears lastWord through resetState.
        cancelClear();
        if (ime != null) {
            ime.handler.removeCallbacks(refreshTask);
        }

        resetState();
    }

    public void translate(final CharSequence word) {
        // Cheap checks run on the caller's thread; the preference-backed isEnabled check runs
        // later on the worker thread.
        if(!enabled ||ime ==null || TextUtils.isEmpty(word)||InputViewSwitcher.getInstance().isEmojiSearchActive()){
            return;
        }
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(!EmojiCloudTranslator.this.isEnabled()) {
                    // Clearing lastWord lets the same text be requested again once the feature
                    // turns back on.
                    lastWord = "";
                    return;
                }

                CharSequence chosen = word;
                if (TextUtils.isEmpty(chosen) && ime != null && ime.getRichInputConnection() != null) {
                    RichInputConnection connection = ime.getRichInputConnection();
                    CharSequence textAfter = connection.getTextAfterCursor(10, 0);
                    // use the text before the cursor only when nothing but whitespace follows it
                    if (textAfter != null && TextUtils.isEmpty(textAfter.toString().trim())) {
                        chosen = connection.getTextBeforeCursor(20, 0);
                    }
                }

                if (chosen == null) {
                    return;
                }

                String lastTranslateWord = chosen.toString().trim();
                // Splitting on single spaces: "see you" gives 2 entries and clears the list, "see
                // you soon" gives 3 and proceeds; runs of spaces add empty entries that also
                // count.
                String[] words = lastTranslateWord.split(" ");
                if (words.length < 3) {
                    clearCandidate();
                    lastWord = "";
                    return;
                }

                // Same text as the previous request: no new request is sent and nothing is
                // cleared.
                if (TextUtils.equals(lastTranslateWord, lastWord)) {
                    return;
                }

                lastWord = lastTranslateWord;

                if (Logger.enabled) {
                    Logger.debugTag(TAG, "chosenWord:" + word);
                    Logger.debugTag(TAG, "lastTranslateWord:" + lastTranslateWord);
                    Logger.debugTag(TAG, "wordCount:" + words.length);
                }

                // Taking a new sequence value here makes replies to any earlier request stale.
                final int requestSeq = EmojiCloudTranslator.this.requestSeq.addAndGet(1);
                final long startTime = System.currentTimeMillis();
                if (ime != null) {
                    // The empty candidate and 5 s clear are posted before the request goes out, so
                    // a successful reply can cancel the clear.
                    scheduleCandidateClear();
                    EmojiRequestSender.send(
                            lastTranslateWord,
                            new TranslateResponseHandler(
                                    ime,
                                    EmojiCloudTranslator.this,
                                    requestSeq,
                                    startTime,
                                    lastTranslateWord
                            ));
                }
            }
        });
    }
}
