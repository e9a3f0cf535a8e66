/*
 * Sends a GIF chosen on the keyboard into the current editor, trying local copies first and
 * downloading otherwise. sendEntry stores the entry in localEntry, then tries, in order, the
 * unsupported-editor commit, a fully cached entry and a cached preview; if none applies,
 * sendRequest starts a download and arms delayedSend, which sends the cached preview instead when
 * the download has not finished in time. The shared sending flag makes delayedSend skip once a
 * send has begun, and it cancels the download before sending itself. sendResultCallback records a
 * success or falls back to typing the preview URL, and download events are forwarded to the
 * caller's listener.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.os.Handler;
import android.text.TextUtils;

import app.cache2.CleanTask;
import app.keyboard.action.CandidateActionListener;
import app.network.NetworkUtils;
import app.rules.RuleManager;
import app.share.ShareListener;
import app.util2.DisplayUtils;
import app.util2.GlideCacheUtils;
import app.util2.WorkerThreadPool;

import com.android.inputmethod.latin.EditorState;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;

import gif.GifCacheManager;
import util.AppUtils;
import util.Logger;

public class GifPageSender {

    private static final String TAG = "GifPageSender";

    /**
     * Optional outer listener, told only after sendResultCallback finishes its own success or
     * failure handling; may be null.
     */
    private ShareListener sendCallback;

    /**
     * Same as the four-argument constructor with sendEnabled true, so successful sends are added
     * to GifCacheManager.
     */
    public GifPageSender(CandidateActionListener connection, NetworkUtils.DownloadListener listener, ShareListener sendCallback) {
        this(connection, listener, sendCallback, true);
    }

    public GifPageSender(CandidateActionListener connection, NetworkUtils.DownloadListener listener,
                         ShareListener sendCallback, boolean sendEnabled) {
        this.connection = connection;
        this.listener = listener;
        this.handler = AppUtils.getMainHandler();
        // The network type is read once here and reused as the size key for URL choice in
        // createEntry and as the value of the tracking events, so a later network change does not
        // affect this instance.
        gifSize = NetworkUtils.getNetworkType(App.requireInstance());
        this.sendEnabled = sendEnabled;
        this.sendCallback = sendCallback;
    }

    private void trackSendBegin() {
        StatisticManager2.onEventValue(200413, gifSize);
    }

    private void trackSendEnd() {
        StatisticManager2.onEventValue(200414, gifSize);
    }

    private void sendRequest(int pageIndex) {
        // On these two widths the cached preview is sent right away instead of downloading first
        if (DisplayUtils.getRealWidth() == 480 || DisplayUtils.getRealWidth() == 720) {
            // The task is built but not enqueued here; delayedSend runs on the next main-loop pass
            // and sends the preview only if Glide already has it cached.
            request = new NetworkUtils.DownloadTask(pageIndex, downloadListener);
            request.url = GifSendUtils.getSendTargetUrl(localEntry);
            request.path = GifSendUtils.getLocalOrRemoteUrl(localEntry);
            // Reset so delayedSend and the retry in downloadListener.onFailure treat this as a
            // fresh, unsent attempt.
            sending = false;
            // Runs the cleanup rule that RuleManager holds for the GIF send directory, when one
            // exists, before each new attempt.
            CleanTask task = RuleManager.getInstance().findRule(GifCacheManager.getGifSendDir());
            if (task != null) {
                task.clean();
            }
            handler.post(delayedSend);
        } else {
            // Cancels the previous attempt; downloadListener.onFailure also compares a failed task
            // against the current request before retrying.
            if (request != null) {
                NetworkUtils.cancelDownload(request);
            }
            StatisticManager2.onEventValue(200315, gifSize);
            request = new NetworkUtils.DownloadTask(pageIndex, downloadListener);
            request.url = GifSendUtils.getSendTargetUrl(localEntry);
            request.path = GifSendUtils.getLocalOrRemoteUrl(localEntry);
            sending = false;
            CleanTask task = RuleManager.getInstance().findRule(GifCacheManager.getGifSendDir());
            if (task != null) {
                task.clean();
            }
            // Download and fallback race: if sending is still false after 3000 ms, delayedSend
            // cancels the download and sends the cached preview. For example, a download still
            // running at 3 s is dropped and the preview goes out instead, provided Glide has it
            // cached.
            NetworkUtils.enqueueDownload(request);
            handler.postDelayed(delayedSend, 3000);
        }
    }

    /**
     * Stops any pending download and the fallback timer. With nothing in flight, request is null
     * and only the callback removal runs.
     */
    public void cancelSend() {
        if (request != null) {
            NetworkUtils.cancelDownload(request);
            request = null;
        }
        handler.removeCallbacks(delayedSend);
    }

    /**
     * Defaults to the GIF path, giving an entry of the default type.
     */
    public GifLocalEntry createEntry(GifBean bean, int pageIndex) {
        return createEntry(bean, pageIndex, false);
    }

    /**
     * Builds an entry from the bean using gifSize and sends it at once. With gifSize 1 the preview
     * is the medium URL and the size URL the large one; with 4 they are tiny and medium. The mp4
     * variant passes type 2, which sendResultCallback checks later. Returns null without sending
     * for a null bean, a negative page index or no connection.
     */
    public GifLocalEntry createEntry(GifBean bean, int pageIndex, boolean isThroughMp4) {
        if (bean == null || pageIndex < 0) {
            return null;
        }
        if (connection == null) {
            return null;
        }
        int size = gifSize;
        GifLocalEntry localEntry;
        if (isThroughMp4) {
            localEntry = new GifLocalEntry(GifUrlUtils.getPreviewUrl(bean, size), GifUrlUtils.getUrlBySize(bean, size),
                    GifUrlUtils.getMp4Url(bean), 2);
        } else {
            localEntry = new GifLocalEntry(GifUrlUtils.getPreviewUrl(bean, size), GifUrlUtils.getUrlBySize(bean, size),
                    GifUrlUtils.getMp4Url(bean));
        }
        sendEntry(localEntry, pageIndex);
        return localEntry;
    }

    public void sendEntry(GifLocalEntry entry, int pageIndex) {
        if (entry == null || pageIndex < 0) {
            return;
        }
        if (connection == null) {
            return;
        }

        // Stored before the checks below, so that delayedSend and sendResultCallback, which read
        // localEntry later, refer to this entry.
        this.localEntry = entry;

        // Cancels a fallback still pending from a previous entry, which would otherwise fire
        // against the newly stored entry.
        handler.removeCallbacks(delayedSend);
        // A true result ends the send here, before any cache check or download.
        if (GifSendUtils.commitUrlIfUnsupported(localEntry)) {
            return;
        }

        // Fastest path: the entry's own file is cached, so it is sent with no download. The event
        // value is 2 in mp4 mode and 1 otherwise.
        if (GifSendUtils.isEntryCached(localEntry)) {
            Logger.debugTag(TAG, "send Local img");
            GifSendUtils.sendGif(GifSendUtils.getLocalOrRemoteUrl(localEntry),
                    GifSendUtils.getSendTargetUrl(localEntry), connection, sendResultCallback, "keyboard_gif");
            StatisticManager2.onEventValue(200140, GifSendUtils.isKikMp4Mode(localEntry) ? 2 : 1);
            return;
        }

        // When the target to send is the preview itself, the preview file in Glide's cache is
        // enough; a null path falls through to a download.
        if (TextUtils.equals(GifSendUtils.getSendTargetUrl(localEntry), localEntry.previewUrl)) {
            String path = GlideCacheUtils.getCacheFilePath(localEntry.previewUrl);
            if (path != null) {
                Logger.debugTag(TAG, "send Local img");
                GifSendUtils.sendGif(path, localEntry.previewUrl, connection, sendResultCallback, "keyboard_gif");
                StatisticManager2.onEventValue(200140, 1);
                return;
            }
        }
        sendRequest(pageIndex);
    }


    /**
     * Set once a send has started for the current attempt. It is reset in sendRequest and checked
     * by delayedSend and by the retry in downloadListener.onFailure.
     */
    private boolean sending;

    private CandidateActionListener connection;

    private NetworkUtils.DownloadListener listener;

    /**
     * Current download task. Its identity decides whether a failure is retried, and delayedSend
     * reads its url.
     */
    private NetworkUtils.DownloadTask request;

    private Handler handler;

    private int gifSize;

    /**
     * When false, successful sends are not added to GifCacheManager.
     */
    private boolean sendEnabled;

    private GifLocalEntry localEntry;

    /**
     * Fallback posted on the main handler by sendRequest, either at once or after 3000 ms.
     */
    private Runnable delayedSend = new Runnable() {

        @Override
        public void run() {
            if (sending) {
                return;
            }
            // Only a preview already in Glide's cache can be sent. Otherwise a background fetch of
            // the preview is started with no callback, and this run ends without sending, leaving
            // sending false.
            String filePath = GlideCacheUtils.getCacheFilePath(localEntry.previewUrl);
            if (TextUtils.isEmpty(filePath)) {
                WorkerThreadPool.getInstance().executeHighOrBackground(
                        new GifFileLoader(App.requireInstance(), localEntry.previewUrl, null), true);
                return;
            }
            // The download is cancelled before sending, so the network path does not deliver the
            // same GIF a second time.
            NetworkUtils.cancelDownload(request);

            sending = true;
            Logger.debugTag(TAG, "send Local img");
            // The file is the cached preview while the target is request.url, the entry's send
            // target. Event value 0 separates this fallback from the values 1 and 2 used on the
            // other paths.
            GifSendUtils.sendGif(filePath, request.url, connection, sendResultCallback, "keyboard_gif");
            StatisticManager2.onEventValue(200140, 0);
        }
    };

    /**
     * Receives the result of every GifSendUtils.sendGif call in this class; both branches report
     * to sendCallback last.
     */
    private ShareListener sendResultCallback = new ShareListener() {
        @Override
        public void onSuccess() {
            Logger.debugTag(TAG, "onSuccess: ");

            // Type 2 marks entries created through the mp4 path in createEntry.
            if (localEntry.type == 2) {
                StatisticManager2.onEvent(100601);
            }
            if (sendEnabled) {
                GifCacheManager.addGifEntry(localEntry.previewUrl, localEntry.sendUrl, localEntry.mp4Url);
            }

            StatisticManager2.onEvent(100413);
            if (sendCallback != null)
                sendCallback.onSuccess();
        }

        @Override
        public void onFailure(String errorMessage) {
            Logger.debugTag(TAG, "onFail: ");
            // Without an IME there is no editor to fall back to, and in that case sendCallback is
            // not told of the failure.
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            if (ime == null) {
                return;
            }
            EditorState editorState = ime.getInputLogic();
            // The fallback types the preview URL as text, with a leading space when text already
            // comes before the cursor, so it does not join the previous word.
            if (editorState != null && editorState.hasTextBeforeCursor()) {
                String textBeforeCursor = editorState.getTextBeforeCursor();
                String selectedText = editorState.getSelectedText();
                String original = textBeforeCursor == null ? selectedText : textBeforeCursor;
                original += " ";

                String text = " " + localEntry.previewUrl;
                ime.getCurrentInputConnection().commitText(text, 1);
            } else {
                ime.getCurrentInputConnection().commitText(localEntry.previewUrl, 1);
            }
            if (sendCallback != null)
                sendCallback.onFailure(errorMessage);
        }
    };

    /**
     * Adapter over the network download. Each event is mirrored to the caller's listener when one
     * was given.
     */
    private NetworkUtils.DownloadListener downloadListener = new NetworkUtils.EmptyDownloadListener() {

        @Override
        public void onStart(NetworkUtils.DownloadTask request) {
            trackSendBegin();
            if (listener != null) {
                listener.onStart(request);
            }
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask request) {
            trackSendEnd();

            StatisticManager2.onEventValue(200316, gifSize);

            if (listener != null) {
                listener.onSuccess(request);
            }
            // Set before sending, so a delayedSend still queued returns without sending again.
            sending = true;
            Logger.debugTag(TAG, "send Network img");
            GifSendUtils.sendGif(request.path, request.url, connection, sendResultCallback, "keyboard_gif");
            // Event value 2 for an mp4 target, 1 otherwise.
            if (request.url.endsWith(".mp4")) {
                StatisticManager2.onEventValue(200140, 2);
            } else {
                StatisticManager2.onEventValue(200140, 1);
            }
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask request) {
            // Re-enqueues only when nothing has been sent yet and the failed task is still the
            // current request. A stale task from a replaced attempt goes to the listener instead.
            if (!sending && (request != null) && (GifPageSender.this.request != null) && request.equals(GifPageSender.this.request)) {
                NetworkUtils.enqueueDownload(GifPageSender.this.request);
            } else {
                if (listener != null) {
                    listener.onFailure(request);
                }
            }
        }

        @Override
        public void onCanceled(NetworkUtils.DownloadTask request) {
            if (listener != null) {
                listener.onCanceled(request);
            }
        }
    };
}
