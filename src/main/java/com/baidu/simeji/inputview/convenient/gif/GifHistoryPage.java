/*
 * Shows the user's recently sent GIFs as a grid page inside the keyboard and sends an item again
 * when it is tapped. History is kept most-recent-first and capped at 24 entries. The first
 * activation loads the stored history on a worker thread and merges it into that list on the main
 * thread. Taps go through a GifPageSender for type 0 entries or the share path for type 1.
 * Download callbacks identify the item by the task's integer payload and toggle that grid item's
 * loading state. rewriteHistory separately converts the stored history file into Gson JSON.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.content.res.Configuration;

import app.category.NoRecentPage;
import app.keyboard.action.CandidateActionListener;
import app.network.NetworkUtils;
import app.share.ShareListener;
import app.util2.FileUtils;
import app.util2.ViewUtils2;
import app.util2.WorkerThreadPool;

import com.android.inputmethod.latin.EditorState;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLGridLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.facemoji.lite.indian.R;
import com.google.gson.Gson;

import gif.GifCacheManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ui.gif.GifAdapter;
import ui.gif.GifItemViewHolder;

import util.Logger;
import util.ThreadUtils;
import util.ToastUtils;

public class GifHistoryPage extends NoRecentPage<GifLocalEntry> implements NetworkUtils.DownloadListener {
    /**
     * Most recent first, at most 24 items. It is the same list the adapter receives, so it is
     * changed only on the main thread.
     */
    protected List<GifLocalEntry> entries = new ArrayList<>();
    private GifLocalEntry selectedEntry;
    private WeakReference<GifAdapter> adapterRef;
    /**
     * Set on first activation once the history load has been started. It also gates whether
     * addItem refreshes the grid.
     */
    private boolean loaded;
    private CandidateActionListener host;
    private boolean dirty;

    public GifHistoryPage(CandidateActionListener host) {
        this.host = host;
    }

    @Override
    public void addItem(GifLocalEntry item) {
        // An entry that is already present, matched with equals, moves to the front instead of
        // being duplicated. Adding a 25th distinct entry drops the oldest one.
        shown = true;
        dirty = true;
        if (entries.contains(item)) {
            entries.remove(item);
        }
        entries.add(0, item);
        while (entries.size() > 24) {
            entries.remove(entries.size() - 1);
        }

        // Before the stored history has been requested, the grid is not refreshed here; the async
        // merge refreshes it later.
        if (loaded) {
            saveHistoryIfIdle();
        }
    }

    @Override
    public GLView createPageView(Context context) {
        GLView gifView = GLView.inflate(context, R.layout.page_gif_no_load_recycle, null);

        GLRecyclerView recycler = (GLRecyclerView) gifView.findViewById(R.id.recycler);
        // Two columns in portrait and three otherwise.
        recycler.setLayoutManager(new GLGridLayoutManager(context, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3));

        GifAdapter gifAdapter = new GifAdapter(context);
        gifAdapter.setItems(entries);
        gifAdapter.setOnItemClickListener(itemClickListener);
        recycler.setAdapter(gifAdapter);
        // Held weakly, so after the view is gone getAdapter can return null and the refresh calls
        // do nothing.
        adapterRef = new WeakReference<>(gifAdapter);

        setContentView(gifView);
        GLFrameLayout container = new GLFrameLayout(context);
        // The container shows the empty-state view until there are entries; refreshAdapter later
        // swaps the grid in.
        if (entries == null || entries.isEmpty()) {
            ViewUtils2.setSingleView(container, createView(context));
        } else {
            ViewUtils2.setSingleView(container, gifView);
        }
        setContainer(container);
        return container;
    }

    private void saveHistoryAsync() {
        // The copy is handed to the worker so the live list is never touched off the main thread.
        final List<GifLocalEntry> loadedEntries = new ArrayList<>(entries);
        WorkerThreadPool.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the main thread on a copy; the shared list and the adapter
                            // are touched only from the posted main-thread runnable.
                            GifViewProvider.getInstance().loadHistory(loadedEntries);

                            ThreadUtils.runOnMainThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Entries added meanwhile stay in front.
                                            for (GifLocalEntry entry : loadedEntries) {
                                                // The merged result is still capped at 24, with
                                                // loaded items placed after anything already in the
                                                // list.
                                                if (entries.size() < 24 && !entries.contains(entry)) {
                                                    entries.add(entry);
                                                }
                                            }
                                            refreshAdapter();
                                        }
                                    }
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    public boolean hasContent() {
        // Returns true when the list is null or holds fewer than 6 entries.
        return entries == null || entries.size() < 6;
    }

    @Override
    public void clearContent() {
        if (shown) {
            // Only saves when the page has been marked shown, which addItem sets.
            GifViewProvider.getInstance().saveHistoryInBackground();
        }
    }

    public GifAdapter getAdapter() {
        GifAdapter adapter = null;
        if (adapterRef != null) {
            adapter = adapterRef.get();
        }
        return adapter;
    }

    public List<GifLocalEntry> getEntries() {
        return entries;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Refreshes the grid only while the convenient panel is not showing; otherwise the update
     * waits for the next attach or merge.
     */
    public void saveHistoryIfIdle() {
        if (!InputViewSwitcher.getInstance().isConvenientShown()) {
            refreshAdapter();
        }
    }

    @Override
    public void onProgress(NetworkUtils.DownloadTask task, double progress) {

    }

    public void stopPlayback(NetworkUtils.DownloadTask task) {
        // Assumes the payload is an integer grid position; onStart checks this, but this path
        // casts directly.
        final int position = (int) NetworkUtils.DownloadTask.getPayload(task);
        if (adapterRef != null && adapterRef.get() != null) {
            adapterRef.get().setSelectedPosition(-1);
            updatePlayingState(position, false);
        }
    }

    @Override
    public void onCanceled(NetworkUtils.DownloadTask task) {
        stopPlayback(task);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);

        // The sender is created lazily on first activation and reused afterwards; deactivation
        // cancels any send in progress.
        if (active) {
            if (historyLoader == null) {
                historyLoader = new GifPageSender(host, this, shareCallback, false);
            }
            if (!loaded) {
                saveHistoryAsync();
                loaded = true;
            }
        }
        if (!active && historyLoader != null) {
            historyLoader.cancelSend();
        }
    }

    protected void setDirtyFlag(boolean dirty) {
        // Writes the shown flag, which clearContent reads, not the dirty field.
        this.shown = dirty;
    }

    public void updatePlayingState(int position, boolean playing) {
        // Acts only when the content view is the recycler itself. A position that is not laid out
        // on screen gives no child, and the call returns quietly.
        GLView view = getContentView();
        if (view != null && view instanceof GLRecyclerView) {
            GLRecyclerView recycler = (GLRecyclerView) view;

            GLView child = recycler.getLayoutManager().findViewByPosition(position);
            if (child == null || recycler.getChildViewHolder(child) == null) return;
            GifItemViewHolder holder = (GifItemViewHolder) recycler.getChildViewHolder(child);
            if (holder != null) {
                holder.setLoading(playing);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(GLView v) {
        super.onViewAttachedToWindow(v);
        refreshAdapter();
    }

    private GifPageSender historyLoader;
    private ShareListener shareCallback = new ShareListener() {
        @Override
        public void onSuccess() {
            StatisticManager2.onEvent(100069);
        }

        @Override
        public void onFailure(String message) {
            StatisticManager2.sendEvent(200417, message);
            ToastUtils.showToast(R.string.gif_no_support);
        }
    };

    private void shareGif(int position) {
        StatisticManager2.sendEvent(200312, "gif-1");
        // Any pending history send is cancelled first so that two sends do not overlap.
        historyLoader.cancelSend();
        CandidateActionListener listener = getPageListener();

        // Relies on the click listener having set selectedEntry just before this call. Nothing is
        // sent when the resolved path is not an existing file.
        String target = GifSendUtils.getLocalOrRemoteUrl(selectedEntry);
        if (!FileUtils.isFileExists(target)) {
            return;
        }

        GifSendUtils.sendGif(target, "https://share.example/app", listener, sendCallback, "keyboard_gif");
    }

    /**
     * 发送失败时，在当前输入框内提交分享链接文本
     */
    private void commitShareLink() {
        EditorState editorState = InputViewSwitcher.getInstance().getIme().getInputLogic();
        if (editorState != null && editorState.isValid()) {
            String searchQuery = editorState.getText();
            if (searchQuery == null) {
                searchQuery = editorState.getFallbackText();
            }
            // Whatever text was read above is replaced, so a valid editor gets a space followed by
            // the share link.
            searchQuery = " " + "https://share.example/app";
            InputViewSwitcher.getInstance().getIme().getCurrentInputConnection().commitText(searchQuery, 1);
        } else {
            InputViewSwitcher.getInstance().getIme().getCurrentInputConnection().commitText("https://share.example/app", 1);
        }
    }

    @Override
    public void onViewDetachedFromWindow(GLView v) {
        super.onViewDetachedFromWindow(v);
        // Detaching deactivates the page, which also cancels a send in progress.
        setActive(false);
    }

    public static void rewriteHistory() {
        List<GifLocalEntry> newEntries = new ArrayList<>();

        try {
            // The source file is a JSON array of arrays. Indices 1 to 3 hold the preview, send and
            // mp4 URLs, index 4 is an optional type that defaults to 0, and index 0 is not read.
            JSONArray root = new JSONArray(FileUtils.readFileAt(GifCacheManager.getGifDir(), "history.txt"));
            Logger.debugTag("GifHistoryPage", root.toString());
            for (int i = 0; i < root.length(); i++) {
                JSONArray entry = root.getJSONArray(i);
                GifLocalEntry newEntry = new GifLocalEntry();
                newEntry.previewUrl = entry.getString(1);
                newEntry.sendUrl = entry.getString(2);
                newEntry.mp4Url = entry.getString(3);
                newEntry.type = entry.optInt(4, 0);
                newEntries.add(newEntry);
            }
        } catch (Exception e) {
            Logger.debugTag("GifHistoryPage", e.toString());
        }

        try {
            // Runs even after a parse error, so entries parsed before the error are kept, and a
            // file that cannot be read is rewritten as an empty list.
            FileUtils.writeFile(GifCacheManager.getGifDir() + "/history.txt", new Gson().toJson(newEntries));
        } catch (IOException e) {
            Logger.debugTag("GifHistoryPage", e.toString());
        }
    }

    @Override
    public void onStart(NetworkUtils.DownloadTask task) {
        final Object payload = NetworkUtils.DownloadTask.getPayload(task);
        // Only integer payloads mark an item as selected and loading.
        if (payload instanceof Integer) {
            int position = (int) payload;
            getAdapter().setSelectedPosition(position);
            updatePlayingState(position, true);
        }
    }

    @Override
    public void onSuccess(NetworkUtils.DownloadTask task) {
        stopPlayback(task);
    }

    @Override
    public void onFailure(NetworkUtils.DownloadTask task) {
        stopPlayback(task);
    }

    private final GLView.OnClickListener itemClickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView view) {
            Context context = view.getContext();
            StatisticManager2.sendEvent(200408, "gifhistory");

            Object object = view.getTag();
            // The view's tag carries the adapter position. A missing tag or an out-of-range
            // position ignores the tap.
            if (object == null || entries == null) {
                return;
            }
            int position = (int) object;
            if (position < 0 || position >= entries.size()) {
                return;
            }

            selectedEntry = entries.get(position);
            Logger.debugTag("GifHistoryPage", "send:" + selectedEntry.sendUrl);

            // Type 0 goes through the history sender with its position; type 1 is shared as a
            // file; any other type is ignored.
            if (selectedEntry.type == 0) {
                StatisticManager2.sendEvent(200418, "history");
                historyLoader.sendEntry(selectedEntry, position);
            } else if (selectedEntry.type == 1) {
                shareGif(position);
            }
        }
    };

    private ShareListener sendCallback = new ShareListener() {
        @Override
        public void onSuccess() {
            StatisticManager2.sendEvent(200303, "gif-1");
            StatisticManager2.onEvent(100413);
        }

        @Override
        public void onFailure(String message) {
            // When the send fails, the share link is typed into the current input field instead.
            commitShareLink();
        }
    };

    private void refreshAdapter() {
        GifAdapter adapter = getAdapter();
        if (adapter != null) {
            // The adapter is handed the live list again, and the grid replaces the empty-state
            // view once the list has entries.
            adapter.setItems(entries);
            if (entries != null && !entries.isEmpty()) {
                if (getContainer() != null && getContentView() != null) {
                    ViewUtils2.setSingleView(getContainer(), getContentView());
                }
            }
        }
    }
}
