/*
 * Drives sticker prediction popups for the keyboard. onWordChosen filters each committed word by
 * the enable flag, Wi-Fi, two preferences, the target app, orientation and egg state, then passes
 * the last lowercased word to predictAsync on a worker pool. The worker asks PredictStickerManager
 * whether to show and, if its request id is still current, posts WORD_CHOSEN to a main-looper
 * PredictHandler. That handler builds the window through the current PredictPopupHost.
 * cancelPending and cancelAndDismiss bump the mId counter so older workers stay silent, and
 * resetState cancels queued downloads and pending messages.
 */
package app.predict;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import util.Logger;
import util.ToastHelper;

import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.utils.InputStatsUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.egg.EggsDataManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import app.network.NetworkUtils;
import app.network.NetworkUtils.DownloadTask;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;
import prefs.AppVersionPreference;
import prefs.UserPreference;
import app.editor.InputAttributes;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class StickerPredictor implements PredictCallback {
    public static final String TAG = "g";

    private PredictPopupHost mPopupHelper;
    private PopupWindow mPopupWindow;
    private PredictStickerManager mPredictView;
    private PredictHandler mHandler;
    private ConcurrentLinkedQueue<DownloadTask> mTaskQueue;
    private FileCache mCache;
    private SimejiIME mIme;

    /**
     * Word last predicted for; it suppresses a repeat prediction while the popup is up, and
     * refreshPopup replays it.
     */
    private String mLastWord = "";
    private boolean mEnable;
    /**
     * These three hold the values from the last WORD_CHOSEN bundle. A bundle that lacks the counts
     * sets them to 0 through getInt's default.
     */
    private boolean mFirstCommit = true;
    private int mTotal;
    private int mSuccess;

    /**
     * Request generation counter: a worker reports only while its id still equals the current
     * value.
     */
    private AtomicInteger mId = new AtomicInteger();

    public StickerPredictor(SimejiIME ime, ViewGroup view) {
        mIme = ime;
        mHandler = new PredictHandler(Looper.getMainLooper());
        mTaskQueue = new ConcurrentLinkedQueue<>();
        File folder = ExternalStrageUtil.getSubDirectory(App.requireInstance(), "sticker_predict");
        long maxSize;
        // Limit is 50 MB when the sticker_predict subdirectory equals what createDirectory
        // returns, otherwise 100 MB.
        if (folder.equals(ExternalStrageUtil.createDirectory(App.requireInstance(), "sticker_predict"))) {
            maxSize = 50 * 1024 * 1024;
        } else {
            maxSize = 100 * 1024 * 1024;
        }
        long available = FileUtils.getUsableSpace(folder);
        // If usable space is not above the limit, mCache stays null and PredictStickerManager
        // receives null.
        if (available > maxSize) {
            mCache = new FileCache(folder, maxSize);
        }

        mPredictView = new PredictStickerManager(ime, mCache, view, mHandler);
    }

    /**
     * When showView is set, the request takes a fresh id; otherwise it gets -1 and never reports.
     * Example: words typed quickly get ids 5 then 6, so the first worker sees mId at 6 and posts
     * nothing. mPopupHelper becomes mPredictView when shouldShowPredict is true or showView is
     * set. A report also needs shouldShowPredict to say yes and canPredict to hold. Exceptions go
     * to ErrorReporter, and the return value is always false.
     */
    private boolean predictAsync(final boolean showView, final String word, final String pkgName, final boolean firstCommit) {
        final int id = showView ? mId.addAndGet(1) : -1;
        final long start = System.currentTimeMillis();
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PredictPopupHost helper = mPopupHelper;
                    boolean view = false;
                    if (mPredictView.shouldShowPredict(word, pkgName)) {
                        mPopupHelper = mPredictView;
                        view = true;
                    }
                    if (showView) {
                        if (!view) {
                            mPopupHelper = mPredictView;
                        }

                        if (view && id == mId.get() && canPredict()) {
                            reportPredict(word, helper, firstCommit, id, start);
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        });
        return false;
    }

    /**
     * Runs on the worker thread. It posts WORD_CHOSEN with the word and firstCommit in the bundle
     * so that the popup is built on the main looper.
     */
    private void reportPredict(String word, PredictPopupHost helper, boolean firstCommit, int id, long start) {
        StatisticManager2.onEvent(100908);

        InputStatsUtils.init(App.requireInstance());
        Message msg = mHandler.obtainMessage(PredictHandler.WORD_CHOSEN, word);
        msg.getData().putBoolean("key_first_commit", firstCommit);
        msg.sendToTarget();
    }

    private void incrementRequestId() {
        mId.addAndGet(1);
    }

    private boolean isPopupShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Clears every pending message, COMMIT_STICKER and WORD_CHOSEN alike.
     */
    private void cancelMessages() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Calls PopupWindow's non-public setTouchModal by reflection. A null window returns early, and
     * a reflection failure is only printed.
     */
    public static void setTouchModal(PopupWindow popupWin, boolean touchable) {
        if (null == popupWin) {
            return;
        }
        try {
            Method mt = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            mt.setAccessible(true);
            mt.invoke(popupWin, touchable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses instead of showing when no helper is set, the keyboard frame is not showing, or a
     * menu is visible; in that case it returns null. Otherwise it records the word and keeps the
     * returned window for isPopupShowing and dismissPopup.
     */
    private PopupWindow showPopup(String word, boolean firstCommit, int total, int success) {
        if (mPopupHelper == null || !InputViewSwitcher.getInstance().isFrameShowing(InputViewSwitcher.VIEW_KEYBOARD)
                || InputViewSwitcher.getInstance().isMenuVisible()) {
            dismissPopup(false);
            return mPopupWindow;
        }

        mLastWord = word;
        mPopupWindow = mPopupHelper.showPredictStickers(word, firstCommit, total, success);
        return mPopupWindow;
    }

    /**
     * A missing helper counts as allowed, so the first prediction can run before mPopupHelper is
     * assigned.
     */
    private boolean canPredict() {
        return mPopupHelper == null || mPopupHelper.isEnabled();
    }

    /**
     * Cancels every queued download, drops all handler messages, and clears mLastWord so the next
     * word always predicts afresh. Only all=true closes the popup.
     */
    private void resetState(boolean all) {

        if (mTaskQueue != null) {
            while (!mTaskQueue.isEmpty()) {
                DownloadTask task = mTaskQueue.poll();
                NetworkUtils.cancelDownload(task);
            }
        }
        cancelMessages();
        if (all) {
            dismissPopup(false);
        }
        mLastWord = "";

    }

    @Override
    public void prepare() {
        mPredictView.checkRegisterRequest();
    }

    /**
     * The helper dismisses its own state first; then the window is closed if it is still showing,
     * and the reference is dropped.
     */
    @Override
    public void dismissPopup(boolean resetState) {
        if (mPopupHelper != null) {
            mPopupHelper.dismissPopup(resetState);
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    /**
     * Works only while a popup is up on the keyboard frame. It replaces any pending WORD_CHOSEN
     * with one for mLastWord that carries no bundle, so the handler reuses the stored flag and
     * counts.
     */
    @Override
    public void refreshPopup() {
        if (mPopupHelper != null && InputViewSwitcher.getInstance().isFrameShowing(InputViewSwitcher.VIEW_KEYBOARD)
                && mPopupWindow != null && mPopupWindow.isShowing()) {
            mHandler.removeMessages(PredictHandler.WORD_CHOSEN);
            mHandler.obtainMessage(PredictHandler.WORD_CHOSEN, mLastWord).sendToTarget();
        }
    }

    @Override
    public void reset() {
        cancelAndDismiss();
    }

    @Override
    public void release() {
        // Cancels everything first, then closes the cache if one was created.
        resetState(true);
        FileCache cache = mCache;
        if (cache != null) {
            cache.close();
        }
    }

    @Override
    public void cancelPending() {
        // Bumping mId before the reset stops a running worker from posting after it; the popup
        // stays open.
        incrementRequestId();
        resetState(false);
    }

    @Override
    public void cancelAndDismiss() {
        incrementRequestId();
        resetState(true);
    }

    @Override
    public void disable() {
        // Clearing mEnable also makes PredictHandler ignore any later WORD_CHOSEN messages.
        resetState(true);
        mEnable = false;
        PredictPopupHost helper = mPopupHelper;
        if (helper != null) {
            helper.onDeleteText();
        }
    }

    @Override
    public void enable() {
        mEnable = true;
    }

    @Override
    public void onWordChosen(String text, boolean startInputView) {
        // Returns early when prediction is disabled, there is no IME, the text is empty, or emoji
        // search is active.
        if (!mEnable || mIme == null || TextUtils.isEmpty(text) || InputViewSwitcher.getInstance().isEmojiSearchActive()) {
            return;
        }
        EditorInfo editInfo = mIme.getCurrentInputEditorInfo();
        InputAttributes inputAttr = mIme.getController().getInputState();
        if (editInfo != null && inputAttr != null && inputAttr.supportsPrediction) {
            String pkgName = editInfo.packageName;

            // Keeps only the action bits of imeOptions; the per-app checks below compare them with
            // SEND or DONE.
            int actionId = editInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
            boolean editActionId = actionId == EditorInfo.IME_ACTION_SEND;
            boolean wifi = NetworkUtils.isWifi();
            // autoGif starts true only on Wi-Fi. It must then pass key_auto_gif_search (default
            // true), key_gif_predict (default false) and canPredict; any failure clears mLastWord
            // and stops.
            boolean autoGif = wifi;
            if (wifi) {
                autoGif = AppVersionPreference.getBoolean(mIme, "key_auto_gif_search", true);
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "user is open gif:" + autoGif);
                }
            }

            if (autoGif) {
                autoGif = UserPreference.getBoolean(App.requireInstance(), "key_gif_predict", false);
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "gif function switch:" + autoGif);
                }
            }

            if (autoGif) {
                autoGif = canPredict();
            }

            if (!autoGif) {
                mLastWord = "";
                return;
            }
            int type = mIme.getCurrentInputEditorInfo().inputType;
            // Only three hard-coded packages go on, each needing a specific action and an exact
            // inputType value; any other package returns without predicting.
            switch (pkgName) {
                case "com.snapchat.android":
                    if (!editActionId || type != 49153) {
                        return;
                    }
                    break;
                case "com.facebook.orca":
                    if (actionId != EditorInfo.IME_ACTION_DONE || type != 147457) {
                        return;
                    }
                    break;
                case "com.whatsapp":
                    if (!editActionId || type != 180225) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            // 只支持竖屏
            int orientation = mIme.getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            CharSequence content = text;
            if (TextUtils.isEmpty(text) && mIme.getRichInputConnection() != null) {
                RichInputConnection ic = mIme.getRichInputConnection();
                CharSequence afterText = ic.getTextAfterCursor(10, 0);
                if (afterText != null && TextUtils.isEmpty(afterText.toString().trim())) {
                    content = ic.getTextBeforeCursor(20, 0);
                }
            }
            if (!TextUtils.isEmpty(text)) {
                Logger.debugTag(TAG, "chosenWord:" + text);
            }
            if (content != null) {
                //彩蛋显示了就不进行拉取了
                if (EggsDataManager.getInstance().isShown() || EggsDataManager.getInstance().shouldShowEgg(content.toString())) {
                    dismissPopup(false);
                    return;
                }
                // Takes the last space-separated token after lowercasing and trimming, so "Good
                // Morning " gives "morning", while "   " trims to "" and yields an empty word.
                String[] words = content.toString().toLowerCase().trim().split(" ");
                String word = "";
                if (words != null && words.length > 0) {
                    word = words[words.length - 1];
                }
                // An empty word resets state and closes the popup.
                if (TextUtils.isEmpty(word)) {
                    resetState(true);
                    mLastWord = word;
                } else if (startInputView || !TextUtils.equals(word, mLastWord) || !isPopupShowing()) {
                    resetState(false);
                    mLastWord = word;
                    if (Logger.enabled) {
                        Logger.debugTag(TAG, "lastWord:" + mLastWord);
                    }
                    StatisticManager2.onEvent(100907);
                    // autoGif is always true at this point, so every request takes a new id.
                    predictAsync(autoGif, word, pkgName, startInputView);
                }
            }
        }
    }

    /**
     * Bound to the main looper so popup creation and dismissal happen on the UI thread.
     */
    class PredictHandler extends Handler {

        public static final int COMMIT_STICKER = 0;
        public static final int WORD_CHOSEN = 1;

        PredictHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cancels the attached download and shows an error toast if the message carries
                // one, then dismisses the popup either way.
                case COMMIT_STICKER:
                    if (msg.obj instanceof DownloadTask) {
                        DownloadTask task = (DownloadTask) msg.obj;
                        NetworkUtils.cancelDownload(task);
                        ToastHelper.getInstance().showResource(R.string.prediction_send_error);
                    }
                	dismissPopup(false);
                    break;
                case WORD_CHOSEN:
                    // A message without a bundle keeps the previous firstCommit flag and counts.
                    if (mEnable) {
                        String word = (String) msg.obj;
                        Bundle bundle = msg.peekData();
                        if (null != bundle) {
                            mFirstCommit = bundle.getBoolean("key_first_commit", true);
                            mTotal = bundle.getInt("key_total_count");
                            mSuccess = bundle.getInt("key_success_count");
                        }
                        showPopup(word, mFirstCommit, mTotal, mSuccess);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
