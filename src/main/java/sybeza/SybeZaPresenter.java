/*
 * Drives a GIF result page inside the keyboard: it requests pages of GIFs for a query, shows them
 * in a grid with an optional hashtag bar and an empty view, and sends the chosen GIF into the
 * editor. The constructor builds the adapter, the click listeners and the GifPageSender.
 * createView must run before page results arrive, because showGifList, onLoadMore and
 * showEmptyView use the views it sets. Responses come back through onDataReceived and onLoadError,
 * which parse with a parser chosen per source, keep nextKey for paging and tell dataListener which
 * state item to remove. In mode 0 the page also writes a locally created GIF to sessionUuid, and
 * clicking that item waits for the file before sending it.
 */
package sybeza;

import com.baidu.simeji.inputview.convenient.gif.GifCreator;
import com.baidu.simeji.inputview.convenient.gif.GifPageSender;
import com.baidu.simeji.inputview.convenient.gif.GifSendUtils;
import com.baidu.simeji.inputview.convenient.gif.GifUrlUtils;
import com.baidu.simeji.inputview.convenient.gif.parser.GifParser;
import com.baidu.simeji.inputview.convenient.gif.parser.ParserFactory;
import com.baidu.simeji.inputview.convenient.gif.widget.GifAdapter2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import util.Logger;
import util.ToastUtils;

import com.android.inputmethod.latin.EditorState;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLGridLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewStub;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.GLAutoRecyclerView;
import com.facemoji.lite.indian.R;

import gif.tasks.GifRequestCallback;

import app.ui.color.HeaderFooterAdapter;
import app.ui.color.SpacingItemDecoration;
import app.ui.color.TintedDrawableLite;

import ui.gif.TagAdapter;

import app.callback.SelectionListener;
import app.keyboard.action.CandidateActionListener;
import app.input.InputMediator;
import app.log.ActLogUploader;
import app.share.ShareListener;
import app.network.NetworkUtils;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;
import gif.GifCacheManager;
import gif.GifRequests;
import prefs.MainProcessPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for GIF page requests, for the grid's load-more trigger and for download
 * progress, which marks the downloading position as selected and checked.
 */
public class SybeZaPresenter implements GifRequestCallback, GLAutoRecyclerView.OnLoadMoreListener, NetworkUtils.DownloadListener {

    private static final String TAG = "SybeZaPresenter";

    /**
     * Static, so it is created with the looper of the thread that first loads this class and is
     * shared by every instance; waitForGifCreate posts its polling runnable here.
     */
    private static final Handler gifRetryHandler = new Handler();
    private static final Handler mainHandler = new Handler();
    private GifAdapter2 gifAdapter;
    private GLView.OnClickListener itemClickListener;
    private GLAutoRecyclerView gifRecyclerView;
    private GLViewStub emptyViewStub;
    private GLView emptyView;

    /**
     * Creates the local GIF: startSybeZa starts and saves it, showGifList adds it as the grid
     * header in mode 0, and release cancels it if it has not finished.
     */
    final GifCreator gifCache;
    /**
     * Kept apart from this object's own callback so that a hashtag request error hides only the
     * tag bar and leaves the GIF grid state alone.
     */
    final private GifRequestCallback hashTagCallback;
    private GLRecyclerView tagRecyclerView;
    private TagAdapter tagAdapter;
    /**
     * Holds tags that arrive before createView has built tagAdapter; createView hands them to
     * showHashTags once the bar exists.
     */
    private List<String> pendingTags;
    private GLView.OnClickListener tagClickListener;
    private Context context;
    private String searchId;

    private GifPageSender gifPresenter;
    /**
     * Paging token from the last response; onLoadMore reads it as a page number, and null, empty,
     * non-numeric or zero all mean there is no further page.
     */
    private String nextKey;
    private GifLocalEntry localEntry;
    /**
     * Replaced on every response by onDataReceived, so showGifList always parses with the parser
     * that matches the latest source.
     */
    private GifParser gifParser;
    private CandidateActionListener imeController;
    private SelectionListener dataListener;
    /**
     * Holds the network type read in the constructor and is passed to GifUrlUtils to pick preview
     * and sized URLs; the local spanCount in createView is the grid column count.
     */
    private int spanCount = -1;
    private long startTime;
    /**
     * A file path built from a random UUID, set only in mode 0, that the created GIF is saved to
     * and later sent from.
     */
    private String sessionUuid;
    /**
     * Mode 0 enables local creation and the hashtag bar, mode 1 logs discovery events; gifCallback
     * treats every mode other than 1 the same way.
     */
    private int mode = -1;

    public SybeZaPresenter(SelectionListener dataListener, Context context, CandidateActionListener ime, String searchId, int mode) {
        gifCache = new GifCreator();
        hashTagCallback = new GifRequestCallback() {
            @Override
            public void onRequestStarted(String query) {

            }

            @Override
            public void onLoadError(int source, String error) {
                if (tagRecyclerView != null) {
                    tagRecyclerView.setVisibility(GLView.GONE);
                }
            }

            @Override
            public void onDataReceived(int source, String response) {
                Logger.debugTag(TAG, "request hash tag Success: " + response);
                // An empty or blank response leaves the tag bar untouched.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            int length = jsonArray.length();
                            List<String> tags = new ArrayList<>();
                            // Keeps only non-empty entries, so ["a","","b"] yields the list [a,
                            // b]; an empty array sets nothing.
                            for (int i = 0; i < length; i++) {
                                String tag = jsonArray.optString(i);
                                if (!TextUtils.isEmpty(tag)) {
                                    tags.add(tag);
                                }
                            }
                            // Before createView the adapter is null, so the tags wait in
                            // pendingTags instead of being dropped.
                            if (tagAdapter != null) {
                                showHashTags(tags);
                            } else {
                                pendingTags = tags;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestCanceled(String query) {

            }

        };
        // A tag button carries its text as the view tag; landscape shows it as candidate text
        // while portrait replaces the candidate list with it.
        tagClickListener = new GLView.OnClickListener() {
            @Override
            public void onClick(GLView v) {
                Object tag = v.getTag();
                if (tag instanceof String) {
                    Context context = App.requireInstance();
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        InputViewSwitcher.getInstance().showCandidateText((String) tag);
                    } else {
                        InputViewSwitcher.getInstance().setCandidateList((String) tag);
                    }
                    // The extra tag event is sent only when the session-log preference is on.
                    if (MainProcessPrefs.getBoolean(App.requireInstance(), "key_show_session_log_value", false)) {
                        StatisticManager2.sendEvent(200322, (String) tag);
                    }
                }
            }
        };

        this.context = context;
        this.imeController = ime;
        this.dataListener = dataListener;
        this.searchId = searchId;
        this.mode = mode;

        // Only search mode gets a session file path and start time. startSybeZa,
        // waitForGifCreate and shareCallback use them; other modes leave sessionUuid null.
        if (mode == 0) {
            sessionUuid = GifSendUtils.getGifFilePath(UUID.randomUUID().toString());
            startTime = System.currentTimeMillis();
        }

        // The same network type goes to the adapter and is kept for URL selection in onGifClicked.
        int netType = NetworkUtils.getNetworkType(this.context);
        spanCount = netType;

        gifAdapter = new GifAdapter2(context, netType, gifCache);
        gifAdapter.setQuery(searchId);
        // Logs a per-mode click event first, then routes by the view tag: an Integer is an adapter
        // position, a String tag clears the candidate text.
        itemClickListener = new GLView.OnClickListener() {
            @Override
            public void onClick(GLView v) {
                if (mode == 0) {
                    StatisticManager2.sendEvent(200408, "sybeza");
                    StatisticManager2.onEvent(100745);
                } else if (mode == 1) {
                    StatisticManager2.sendEvent(200408, "gifdiscovery");
                    if (SybeZaPresenter.this.searchId != null) {
                        StatisticManager2.sendEvent(200009, SybeZaPresenter.this.searchId);
                    }
                }
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    // Without an IME controller an item click does nothing beyond the mode events,
                    // not even the item-show report.
                    if (SybeZaPresenter.this.imeController != null) {
                        int pos = (int) tag;
                        reportItemShow(pos);
                        if (SybeZaPresenter.this.gifAdapter.getItemViewType(pos) == 0) {
                            // the GIF is still being created locally
                            SybeZaPresenter.this.waitForGifCreate(pos);
                        } else {
                            StatisticManager2.sendEvent(200418, "search");
                            SybeZaPresenter.this.onGifClicked(pos);
                        }
                    }
                } else if (tag instanceof String) {
                    InputViewSwitcher.getInstance().showCandidateText("");
                }
            }
        };
        gifAdapter.setOnItemClickListener(itemClickListener);
        // The sender delivers a chosen remote GIF to the editor and reports the outcome to
        // gifCallback.
        gifPresenter = new GifPageSender(imeController, this, gifCallback);
    }

    /**
     * Does nothing if the array is null or the parser returns null, so the grid and empty view
     * keep their current state.
     */
    private void showGifList(JSONArray array, int source) {
        if (array != null) {
            List<GifBean> gifBeans = gifParser.parseGifs(array);
            if (gifBeans != null) {
                // Only source 1 allows further pages; for any other source the adapter is told
                // there is nothing more to load.
                boolean canLoadMore = source == 1;
                if (isSybeZa()) {
                    gifAdapter.addHeader(gifCache);
                }
                gifAdapter.addGifs(gifBeans, canLoadMore);
                gifRecyclerView.setVisibility(GLView.VISIBLE);
                if (emptyView != null) {
                    emptyView.setVisibility(GLView.GONE);
                }
            }
        }
    }

    private boolean isSybeZa() {
        return mode == 0;
    }

    /**
     * An instance field so the polling runnable can advance it; each call to waitForGifCreate
     * resets it to 500.
     */
    private int waitedMillis;

    /**
     * Polls every 500 ms for the file that startSybeZa writes to sessionUuid. waitedMillis
     * starts at 500 and the give-up check runs first, so the file is checked at 0.5, 1.0 … 4.5 s
     * (nine checks) and the run at 5.0 s fails with a toast. The item stays checked while waiting
     * and is unchecked on either outcome.
     */
    private void waitForGifCreate(int position) {
        StatisticManager2.sendEvent(200312, "gif-1");
        // Stops any remote GIF send still in progress so only the locally created file is
        // delivered.
        gifPresenter.cancelSend();
        dataListener.setItemChecked(position, true);
        waitedMillis = 500;
        gifRetryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitedMillis >= 5000) {
                    StatisticManager2.onEvent(100412);
                    dataListener.setItemChecked(position, false);
                    ToastUtils.showToast(R.string.gif_searc_gif_create_fail_tost);
                } else {
                    // poll until the created GIF file exists
                    if (FileUtils.isFileExists(sessionUuid)) {
                        StatisticManager2.onEvent(100411);
                        dataListener.setItemChecked(position, false);
                        GifSendUtils.sendGif(sessionUuid, "", imeController, shareCallback, "keyboard_gif");
                        gifRetryHandler.removeCallbacks(this);
                    } else {
                        gifRetryHandler.postDelayed(this, 500);
                        waitedMillis += 500;
                    }
                }
            }
        }, 500);
    }

    /**
     * Handles the outcome of sending a remote GIF: success counts by mode and reports the ids
     * saved by onGifClicked, failure logs the URL and shows a toast.
     */
    final private ShareListener gifCallback = new ShareListener() {
        @Override
        public void onSuccess() {
            if (mode != 1) {
                StatisticManager2.onEvent(100073);
                StatisticManager2.onEventValue(200319, NetworkUtils.getNetworkType(context));
            } else {
                StatisticManager2.onEvent(100072);
            }
            // These ids were stored by onGifClicked just before sendEntry, so they belong to the
            // last clicked item; the source id is null unless that item was an ad.
            GifRequests.reportSearch(clickedGifId);
            GifRequests.reportShare(clickedSourceId);
        }

        @Override
        public void onFailure(String url) {
            StatisticManager2.sendEvent(200417, url);
            ToastUtils.showToast(R.string.gif_no_support);
        }
    };

    /**
     * Any item that is not a GifBean, such as a header, is ignored and nothing is sent.
     */
    private void onGifClicked(int position) {
        Object item = gifAdapter.getItem(position);
        GifBean bean = null;
        if (item instanceof GifBean) {
            bean = (GifBean) item;
        }
        if (bean == null) {
            return;
        }
        clickedGifId = bean.id;
        clickedSourceId = bean.isAd ? bean.sourceId : null;
        if (MainProcessPrefs.getBoolean(App.requireInstance(), "key_show_session_log_value", false)) {
            if (GifUrlUtils.isHumanSource(bean)) {
                StatisticManager2.sendEvent(200326, GifUrlUtils.getPreviewUrl(bean, spanCount));
            }
            ActLogUploader.getInstance().addEvent(200332, searchId);
        }
        // The entry combines three URLs from the bean: a preview chosen by spanCount, a sized URL
        // chosen by spanCount and the MP4 URL.
        localEntry = new GifLocalEntry(GifUrlUtils.getPreviewUrl(bean, spanCount), GifUrlUtils.getUrlBySize(bean, spanCount), GifUrlUtils.getMp4Url(bean));
        gifPresenter.sendEntry(localEntry, position);
    }

    /**
     * The bar only slides open when the grid already has items; otherwise it just becomes visible.
     * Before createView the adapter is null and this does nothing.
     */
    private void showHashTags(List<String> tagList) {
        if (tagList == null) {
            return;
        }
        if (tagAdapter != null) {
            tagAdapter.setTags(tagList);
            tagRecyclerView.setVisibility(GLView.VISIBLE);
            if (gifAdapter.getItemCount() > 0) {
                startTagBarAnimation();
            }
        }
    }

    /**
     * Animates the bar's height from 0 to the tag-bar dimension over 500 ms; if that dimension
     * resolves to 40 px, the height rises from 0 to 40. A zero dimension skips the animation.
     */
    private void startTagBarAnimation() {
        if (tagRecyclerView != null) {
            int maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.gif_search_tag_bar_height);
            Logger.debugTag(TAG, "startTagViewAnimation: " + maxHeight);
            if (maxHeight > 0) {
                ValueAnimator va = ValueAnimator.ofInt(0, maxHeight);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        GLViewGroup.LayoutParams layoutParams = tagRecyclerView.getLayoutParams();
                        // A view with no layout params yet gets full width and wrap-content before
                        // its height is overridden.
                        if (layoutParams == null) {
                            layoutParams = new GLViewGroup.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        layoutParams.height = animatedValue;
                        tagRecyclerView.setLayoutParams(layoutParams);
                        tagRecyclerView.invalidate();
                    }
                });
                va.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Rebinds the tags once the bar has reached its final height.
                        if (tagAdapter != null) {
                            tagAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                va.setDuration(500);
                va.start();
            }
        }
    }

    /**
     * Handles the outcome of sending the locally created GIF; on success the file is stored as a
     * local entry that uses the same path for all three URLs, with flag 1.
     */
    final private ShareListener shareCallback = new ShareListener() {

        @Override
        public void onSuccess() {

            GifLocalEntry entry = new GifLocalEntry(sessionUuid, sessionUuid, sessionUuid, 1);
            GifCacheManager.addLocalEntry(entry);

            StatisticManager2.sendEvent(200303, "gif-1");
            StatisticManager2.onEvent(100413);
        }

        @Override
        public void onFailure(String url) {
            // On failure, fixed text is committed, after a space to the word being typed.
            InputViewSwitcher switcher = InputViewSwitcher.getInstance();
            EditorState current = switcher.getIme().getInputLogic();
            if (current != null && current.isComposingWord()) {
                String text = " https://goo.gl/3WEZVz";
                switcher.getIme().getCurrentInputConnection().commitText(text, 1);
            } else {
                switcher.getIme().getCurrentInputConnection().commitText("https://goo.gl/3WEZVz", 1);
            }
        }
    };

    /**
     * Ids of the last clicked GifBean, read when gifCallback reports a successful send.
     */
    private String clickedGifId;
    private String clickedSourceId;

    /**
     * Logs one event per clicked item: ads report their source id, while other items report
     * searchId under a human-source or other-source event.
     */
    private void reportItemShow(int position) {
        if (gifAdapter == null) return;
        Object item = gifAdapter.getItem(position);
        GifBean bean = null;
        if (item instanceof GifBean) {
            bean = (GifBean) item;
        }
        if (bean == null) {
            return;
        }

        if (bean.isAd) {
            StatisticManager2.sendEvent(202012, bean.sourceId);
        } else {
            if (GifUrlUtils.isHumanSource(bean)) {
                StatisticManager2.sendEvent(200662, searchId);
            } else {
                StatisticManager2.sendEvent(200664, searchId);
            }
        }
    }

    /**
     * For example nextKey "20" parses to 20 and requests that page; "abc" fails to parse and
     * leaves key at 0, and "0" also stops paging by setting load state 4.
     */
    @Override
    public void onLoadMore() {
        int key = 0;
        try {
            if (nextKey != null) {
                key = Integer.valueOf(nextKey);
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error("number parse fail!!");
            }
        }
        if (!TextUtils.isEmpty(nextKey) && key != 0) {
            // a next page exists, request it
            GifRequests.requestGifPair(searchId, nextKey, this);
        } else {
            gifRecyclerView.setLoadState(4);
        }
    }

    @Override
    public void onRequestCanceled(String query) {

    }

    @Override
    public void onRequestStarted(String query) {

    }

    /**
     * Errors from source 1 are ignored and change no state.
     */
    @Override
    public void onLoadError(int source, String error) {
        Logger.debugTag(TAG, "requestFail() called with: error = [" + error + "]");
        if (source == 1) {
            return;
        }
        // "no_gif_data" ends like an empty first page: state item 2 is removed and the empty view
        // is shown.
        if (!TextUtils.isEmpty(error) && error.equals("no_gif_data")) {
            dataListener.removeItem(2);
            showEmptyView();
        } else {
            // Other errors remove state item 1 when the grid is empty and item 3 when results are
            // already shown.
            if (!hasGifItems()) {
                StatisticManager2.sendEvent(200282, "search failed, network or other error");
                dataListener.removeItem(1);
            } else {
                dataListener.removeItem(3);
            }
        }
    }

    /**
     * Saving runs on a worker thread, and the event carries the save time in milliseconds. Needs
     * the sessionUuid that exists only in mode 0, which startSybeZaIfNeeded checks.
     */
    public void startSybeZa() {
        // The creator must be started with the session start time before the worker thread saves
        // it.
        gifCache.start(context, searchId, startTime);
        WorkerThreadPool.getInstance().executeHighOrBackground(
                new Runnable() {

                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        gifCache.saveGif(sessionUuid);
                        // For example, a save that starts at t and returns 1200 ms later sends
                        // "1200".
                        StatisticManager2.sendEvent(200419, "" + (System.currentTimeMillis() - start));
                    }
                }, true);
    }

    @Override
    public void onDataReceived(int source, String response) {
        // A new parser is created for each response because the JSON layout depends on the source.
        gifParser = new ParserFactory(source).createParser();
        JSONArray array = null;
        try {
            JSONObject object = new JSONObject(response);
            nextKey = gifParser.getNextPage(object);
            if (source != 1) {
                nextKey = gifParser.getNextPage(object);
            }
            array = gifParser.getItemsArray(object);
        } catch (JSONException e) {
            Logger.debugTag(TAG, e.toString());
        }

        // A non-empty page removes state item 0 and appends to the grid.
        if (array != null && array.length() > 0) {
            //request gif pair success
            dataListener.removeItem(0);
            showGifList(array, source);
        } else if (array != null && array.length() == 0) {
            if (source != 1) {
                // An empty page after earlier results means paging is exhausted; with no earlier
                // results the search itself was empty.
                if (gifAdapter.getItemCount() != 0) {
                    // no more data to load
                    dataListener.removeItem(4);
                    ToastUtils.showToast(R.string.gif_no_more_data_load);
                } else {
                    StatisticManager2.sendEvent(200282, "search success, result is empty");
                    dataListener.removeItem(2);
                    showEmptyView();
                }

            }
        }
    }

    /**
     * Builds the page view; the grid uses 2 columns in portrait and 3 otherwise, and mode 0 adds
     * the horizontal tag bar as a grid header.
     */
    public GLView createView(LayoutInflater inflater, GLViewGroup container) {
        if (MainProcessPrefs.getBoolean(App.requireInstance(), "key_show_session_log_value", false)) {
            StatisticManager2.sendEvent(200331, searchId);
        }
        if (mode == 0) {
            StatisticManager2.onEvent(100744);
        }
        GLView page = inflater.inflate(R.layout.app_gif_search_layout, container, false);

        emptyViewStub = (GLViewStub) page.findViewById(R.id.app_gif_search_view_stub);

        gifRecyclerView = (GLAutoRecyclerView) page.findViewById(R.id.recycler);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        int spanCount = 2;
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 3;
        }
        GLGridLayoutManager manager = new GLGridLayoutManager(context, spanCount);
        gifRecyclerView.setLayoutManager(manager);

        // set adapter
        gifRecyclerView.setAdapter(gifAdapter);
        gifRecyclerView.setLoadMoreListener(this);
        if (isSybeZa()) {
            tagRecyclerView = (GLRecyclerView) GLView.inflate(context, R.layout.gif_search_page, null);
            GLRecyclerView.Adapter adapter = gifRecyclerView.getAdapter();
            GLLinearLayoutManager layoutManager = new GLLinearLayoutManager(context, GLLinearLayoutManager.HORIZONTAL, false);
            tagRecyclerView.setLayoutManager(layoutManager);
            SpacingItemDecoration itemDecoration = new SpacingItemDecoration(context.getResources().getDimensionPixelOffset(R.dimen.gif_search_tag_divider));
            tagRecyclerView.addItemDecoration(itemDecoration);
            tagAdapter = new TagAdapter(context, tagClickListener);
            tagRecyclerView.setAdapter(tagAdapter);
            // The tag bar becomes a header only if the grid's adapter supports headers.
            if (adapter instanceof HeaderFooterAdapter) {
                ((HeaderFooterAdapter) adapter).addHeader(tagRecyclerView);
            }
            // Flushes tags that arrived before the bar existed; a null pendingTags is ignored.
            showHashTags(pendingTags);
        }
        return page;
    }

    /**
     * onLoadError uses this to choose which state item to remove.
     */
    public boolean hasGifItems() {
        return gifAdapter.getItemCount() > 0;
    }

    /**
     * Mode 0 requests hashtags alongside the first GIF page; the empty key asks for the first
     * page.
     */
    public void loadGifs() {
        if (isSybeZa()) {
            GifRequests.requestSearch(searchId, hashTagCallback);
        }
        GifRequests.requestGifPair(searchId, "", this);
    }

    public void startSybeZaIfNeeded() {
        if (mode == 0) {
            startSybeZa();
        }
    }

    /**
     * Cancels an unfinished GIF creation, drops pending mainHandler messages and detaches the
     * input state holder from the IME when both exist.
     */
    public void release() {
        if (!gifCache.isFinished()) {
            gifCache.cancel();
        }
        mainHandler.removeCallbacksAndMessages(null);
        SimejiIME simejiIME = InputViewSwitcher.getInstance().getIme();
        if (simejiIME != null) {
            InputMediator controller = simejiIME.controller;
            if (controller != null) {
                controller.inputStateHolder.detach(simejiIME);
            }
        }
    }

    /**
     * The task payload is the grid position; only an Integer payload marks the item as selected
     * and checked.
     */
    @Override
    public void onStart(NetworkUtils.DownloadTask task) {
        Object mark = NetworkUtils.DownloadTask.getPayload(task);
        if (mark instanceof Integer) {
            int position = (int) mark;
            gifAdapter.setSelectedPosition(position);
            dataListener.setItemChecked(position, true);
        }
    }

    /**
     * Clears the selection with -1 and unchecks the position stored in the task; used for both
     * success and cancel.
     */
    public void handleGifDownloadResult(NetworkUtils.DownloadTask task) {
        int position = (int) NetworkUtils.DownloadTask.getPayload(task);
        gifAdapter.setSelectedPosition(-1);
        dataListener.setItemChecked(position, false);
    }

    @Override
    public void onProgress(NetworkUtils.DownloadTask task, double progress) {

    }

    @Override
    public void onSuccess(NetworkUtils.DownloadTask task) {
        handleGifDownloadResult(task);
    }

    @Override
    public void onCanceled(NetworkUtils.DownloadTask task) {
        handleGifDownloadResult(task);
    }

    @Override
    public void onFailure(NetworkUtils.DownloadTask task) {

    }

    /**
     * Switching keyboards keeps a pending send, while any other hide cancels it.
     */
    public void onWindowHidden(boolean switchKeyboard) {
        if (!switchKeyboard) {
            gifPresenter.cancelSend();
        }
    }

    /**
     * Inflates the stub on first use and reuses it afterwards; text and icon are tinted from the
     * current theme when one exists, and the grid is hidden.
     */
    public void showEmptyView() {
        if (this.emptyView == null) {
            this.emptyView = emptyViewStub.inflate();
        }
        GLView emptyView = this.emptyView;
        GLImageView imageView = (GLImageView) emptyView.findViewById(R.id.img);
        GLTextViewExt textView = (GLTextView) emptyView.findViewById(R.id.text);
        textView.setText(R.string.gif_search_not_data);
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        ColorStateList csl;
        if (themeConfig != null) {
            csl = themeConfig.getColorStateList("convenient", "ranking_text_color");
            textView.setTextColor(csl);
            Drawable drawable = imageView.getDrawable();
            TintedDrawableLite tintedDrawableLite = new TintedDrawableLite(drawable, csl);
            imageView.setImageDrawable(tintedDrawableLite);
        }
        emptyView.setVisibility(GLView.VISIBLE);
        gifRecyclerView.setVisibility(GLView.GONE);
    }

}
