/*
 * Shows a grid of new GIFs in the keyboard panel. It first restores a cached page from
 * preferences, then fetches fresh data. When createLoadingView gets items from restoreFromCache,
 * it sets loading and calls onNetworkUnavailable. That method either runs a delayed background
 * chain ending on the UI thread or runs a local task that reports to requestCallback. Parsed JSON
 * arrays pass through showJsonGifsAt and updateAdapter into the shared GifAdapter, while offset
 * holds the next-page token used by onLoadMore. Item clicks go through a lazily created
 * GifPageSender, and download callbacks toggle a loading state on the item at the payload's
 * adapter position.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import util.Logger;
import util.ToastUtils;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLGridLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.GLStatePageController;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.parser.GifParser;
import com.baidu.simeji.inputview.convenient.gif.parser.ParserFactory;
import com.baidu.simeji.inputview.convenient.gif.widget.GifAdapter;
import com.baidu.simeji.widget.GLAutoRecyclerView;
import com.facemoji.lite.indian.R;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;

import app.cache.PrefStringUtils;
import app.category.LoadingErrorPage;
import gif.GifRequests;
import gifcache.GifCacheOffset;
import gifcache.GifCacheTask;
import gif.tasks.GifLocalTask;
import gif.tasks.GifNetworkTask;
import gif.tasks.GifRequestCallback;
import ui.gif.GifItemViewHolder;
import app.keyboard.action.CandidateActionListener;
import data.loader.DataStringParser;
import data.loader.StringSource;
import app.network.NetworkUtils;
import app.share.ShareListener;
import app.util2.WorkerThreadPool;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifNewPage extends LoadingErrorPage implements GifRequestCallback, GLAutoRecyclerView.OnLoadMoreListener, NetworkUtils.DownloadListener {
    private static final String TAG = "GifNewPage";
    private static final String KEY_GIF_NEW_CACHE_DATA = "key_gif_new_cache_data";
    private static final String KEY_GIF_NEW_CACHE_DATA_OFFSET = "key_gif_new_cache_data_offset";
    private static final String KEY_GIF_NEW_CACHE_DATA_SOURCE = "key_gif_new_cache_data_source";
    private static final String KEY_GIF_MANUAL_CACHE_DATA = "key_gif_manual_cache_data";
    /**
     * Set by createLoadingView when the cache restored items. While it is true, the error view is
     * not built, the fetch waits 800 ms, and fresh results replace the list instead of being
     * appended. saveResponse or the cache-writing worker clears it.
     */
    private boolean loading = false;

    private GifAdapter adapter;
    private GifParser parser;
    /**
     * Next-page token from the last parsed response whose type is not 1. onLoadMore only requests
     * while it is non-null, and detaching the view nulls it.
     */
    private String offset;
    private String beanId;
    private String adSourceId;
    private CandidateActionListener actionListener;
    private GifPageSender clickHandler;

    /**
     * Callback handed to the local task. Unlike the page's own onDataReceived, it can replace the
     * restored list, and it writes responses that have a next-page token to the cache keys.
     */
    private GifRequestCallback requestCallback = new GifRequestCallback() {
        @Override
        public void onLoadError(int type, String reason) {
            // Type 1 errors are ignored, so a failed topic load never changes the page state.
            if (type == 1) return;
            // hasNetwork returns true once the adapter holds any item. With no items the error
            // page is shown; otherwise only the list's load state changes and the existing items
            // stay visible.
            if (!hasNetwork()) {
                // 未加载到内容，展示加载失败页面
                getPageStateHelper().setState(2);
            } else {
                ((GLAutoRecyclerView) getPageStateHelper().getContentView()).setLoadState(1);
            }
        }

        @Override
        public void onRequestStarted(String urlPath) {

        }

        @Override
        public void onRequestCanceled(String urlPath) {

        }

        @Override
        public void onDataReceived(int type, String data) {
            // Stays empty for type 1, so those results never take the replace path and are never
            // cached.
            String nextPage = "";
            parser = new ParserFactory(type).createParser();
            JSONArray addedArray = null;
            try {
                JSONObject jsonObj = new JSONObject(data);
                //解析json数据，得到gif列表数据
                addedArray = parser.getItemsArray(jsonObj);
                if (type != 1) {
                    offset = parser.getNextPage(jsonObj);
                    nextPage = parser.getNextPage(jsonObj);
                }
            } catch (JSONException e) {
                Logger.debugTag(TAG, e.toString());
            }

            if (addedArray == null) {//数据有问题，不更新
                onLoadError(type, "addedArray parse error");
                return;
            }

            // After a cache restore, a response with a next-page token clears the restored items
            // and shows its own. Otherwise the page is marked loaded and the items are appended.
            if (loading && !TextUtils.isEmpty(nextPage)) {
                showJsonGifsAt(addedArray, type, true);
            } else {
                // 设置加载成功
                getPageStateHelper().setState(1);
                // 设置recyclerview为未加载更多状态
                ((GLAutoRecyclerView) getPageStateHelper().getContentView()).setLoadState(0);

                //显示新加载出来的数据
                showJsonGifs(addedArray, type);
            }

            if (!TextUtils.isEmpty(nextPage) && addedArray != null) {
                final String finalNextPage = nextPage;
                // The cache write runs on a worker thread. That thread also clears loading, so
                // later responses append instead of replacing.
                WorkerThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        PrefStringUtils.put(KEY_GIF_NEW_CACHE_DATA, data);
                        PrefStringUtils.put(KEY_GIF_NEW_CACHE_DATA_OFFSET, finalNextPage);
                        PrefStringUtils.put(KEY_GIF_NEW_CACHE_DATA_SOURCE, String.valueOf(type));
                    }
                });
            }
        }
    };

    /**
     * The adapter is built before any view exists, so restoreFromCache and callbacks can fill it
     * before createContentView attaches it to the recycler.
     */
    public GifNewPage(Context context, CandidateActionListener pageListener) {
        super(context);
        adapter = new GifAdapter(this.context, NetworkUtils.getNetworkType(context));
        adapter.setKeyword("New");
        adapter.setItemClickListener(itemClickListener);
        actionListener = pageListener;
    }

    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
        // Leaving the page cancels any pending send started by an item click.
        if (!isActive && clickHandler != null) {
            clickHandler.cancelSend();
        }
    }

    @Override
    public GLView createContentView(LayoutInflater inflater, GLViewGroup parent) {
        GLView rootView = GLView.inflate(context, R.layout.gl_layout_autorecycle, null);
        GLAutoRecyclerView glRecyclerView = (GLAutoRecyclerView) rootView.findViewById(R.id.recycler);
        // 设置布局属性
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Two columns in portrait and three in landscape. The orientation is read only when the
        // view is created.
        glRecyclerView.setLayoutManager(new GLGridLayoutManager(context, isPortrait ? 2 : 3));
        glRecyclerView.setAdapter(adapter);
        glRecyclerView.setLoadMoreListener(this);
        return rootView;
    }

    @Override
    public GLView createLoadingView(LayoutInflater inflater, GLViewGroup parent) {
        // When the cache produced items, no loading view is returned and a fresh fetch starts
        // right away, delayed 800 ms because loading is true.
        loading = restoreFromCache();
        if (loading) {
            onNetworkUnavailable();
            return null;
        }
        return super.createLoadingView(inflater, parent);
    }

    @Override
    public GLView createErrorView(LayoutInflater inflater, GLViewGroup parent) {
        // While restored items are shown, no error view is built either.
        if (loading) {
            return null;
        }
        return super.createErrorView(inflater, parent);
    }

    /**
     * Rebuilds the list from the saved page, then appends the saved manual JSON. It returns true
     * only when the adapter ends with at least one item. A missing source defaults to -1, which
     * means no restore. For example, source "2" with valid data shows those items as type 2, adds
     * the manual items as type 1, and restores the saved offset for paging.
     */
    private boolean restoreFromCache() {
        String manualResult = PrefStringUtils.get(KEY_GIF_MANUAL_CACHE_DATA, "");
        String newGifData = PrefStringUtils.get(KEY_GIF_NEW_CACHE_DATA, "");
        String offset = PrefStringUtils.get(KEY_GIF_NEW_CACHE_DATA_OFFSET, "");
        String source = PrefStringUtils.get(KEY_GIF_NEW_CACHE_DATA_SOURCE, "-1");
        int type = -1;
        if (!TextUtils.isEmpty(source)) {
            type = Integer.parseInt(source);
        }
        if (TextUtils.isEmpty(newGifData) || type == -1) {
            return false;
        }
        parser = new ParserFactory(type).createParser();
        JSONArray addedArray = null;
        try {
            JSONObject data = new JSONObject(newGifData);
            //解析json数据，得到gif列表数据
            addedArray = parser.getItemsArray(data);
        } catch (JSONException e) {
            Logger.debugTag(TAG, e.toString());
            return false;
        }
        if (addedArray == null) {
            return false;
        }
        // 设置加载成功
        getPageStateHelper().setState(1);
        // 设置recyclerview为未加载更多状态
        ((GLAutoRecyclerView) getPageStateHelper().getContentView()).setLoadState(0);
        //显示新加载出来的数据
        showJsonGifs(addedArray, type);
        // Manual items go after the restored page. An empty or unparsable manual string is skipped
        // inside loadCachedJson.
        loadCachedJson(manualResult);
        this.offset = offset;
        return adapter != null && adapter.getItemCount() > 0;
    }

    /**
     * Persists a fetched page as type 2 together with the manual JSON. It saves only when the data
     * parses and has a next-page token. The preference writes run on a background task, but
     * loading is cleared on the calling thread in every case.
     */
    private void saveResponse(String manualResult, String newGifData) {
        final GifParser parser = new ParserFactory(2).createParser();
        String offset = "";
        JSONArray addedArray = null;
        try {
            JSONObject data = new JSONObject(newGifData);
            //解析json数据，得到gif列表数据
            addedArray = parser.getItemsArray(data);
            offset = parser.getNextPage(data);
        } catch (JSONException e) {
            Logger.logStackTrace(e);
        }

        if (addedArray == null || TextUtils.isEmpty(offset)) {//数据有问题，本次缓存不保存
            loading = false;
            return;
        }
        final String finalOffset = offset;
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                PrefStringUtils.put(KEY_GIF_NEW_CACHE_DATA, newGifData);
                PrefStringUtils.put(KEY_GIF_NEW_CACHE_DATA_OFFSET, finalOffset);
                PrefStringUtils.put(KEY_GIF_NEW_CACHE_DATA_SOURCE, String.valueOf(2));
                PrefStringUtils.put(KEY_GIF_MANUAL_CACHE_DATA, manualResult);
                return null;
            }
        });
        loading = false;
    }


    @Override
    public boolean hasNetwork() {
        // True once the list has any item. The error handlers use this to choose between the full
        // error page and a list-level load state.
        boolean hasNetwork = adapter.getItemCount() > 0;
        return hasNetwork;
    }

    @Override
    public void onProgress(NetworkUtils.DownloadTask task, double progress) {
    }

    @Override
    public void onStart(NetworkUtils.DownloadTask task) {
        // Downloads are tagged with their adapter position; payloads that are not Integers are
        // ignored.
        Object payload = NetworkUtils.DownloadTask.getPayload(task);
        if (payload instanceof Integer) {
            Integer position = (Integer) payload;
            adapter.setSelectedPosition(position);
            updateItemState(position, true);
        }
    }

    @Override
    public void onSuccess(NetworkUtils.DownloadTask task) {
        handleItemMessage(task);
    }

    @Override
    public void onFailure(NetworkUtils.DownloadTask task) {
        handleItemMessage(task);
    }

    @Override
    public void onCanceled(NetworkUtils.DownloadTask task) {
        handleItemMessage(task);
    }

    /**
     * Shared end of every download, whatever the outcome: it clears the selection and turns off
     * that item's loading state.
     */
    public void handleItemMessage(NetworkUtils.DownloadTask task) {
        Object payload = NetworkUtils.DownloadTask.getPayload(task);
        if (payload instanceof Integer) {
            Integer position = (Integer) payload;
            adapter.setSelectedPosition(-1);
            updateItemState(position, false);
        }
    }

    /**
     * Does nothing when the content view is missing or not a recycler, or when the row is not laid
     * out, because findViewByPosition only returns attached views.
     */
    public void updateItemState(int position, boolean isLoading) {
        GLStatePageController pageController = getPageStateHelper();
        if (pageController == null) return;
        GLView content = pageController.getContentView();
        if (content == null || !(content instanceof GLRecyclerView)) return;

        GLRecyclerView recyclerView = (GLRecyclerView) content;
        GLView itemView = recyclerView.getLayoutManager().findViewByPosition(position);
        if (itemView == null || recyclerView.getChildViewHolder(itemView) == null) return;
        GifItemViewHolder holder = (GifItemViewHolder) recyclerView.getChildViewHolder(itemView);
        if (holder != null) {
            holder.setLoading(isLoading);
        }
    }

    @Override
    public void onRequestStarted(String urlPath) {

    }

    @Override
    public void onRequestCanceled(String urlPath) {

    }

    /**
     * Places the manual items from json ahead of items and replaces the adapter contents with the
     * combined list as type 2, so not in topic mode. On a parse failure or an empty manual list,
     * items alone replace the list. If items is also empty, updateAdapter leaves the adapter
     * untouched.
     */
    private void prependCachedJson(List<GifBean> items, String json) {
        final GifParser parser = new ParserFactory(1).createParser();
        JSONArray array = null;
        try {
            JSONObject data = new JSONObject(json);
            //解析json数据，得到gif列表数据
            array = parser.getItemsArray(data);
        } catch (JSONException e) {
            Logger.debugTag(TAG, e.toString());
        }

        if (array == null) {
            updateAdapter(items, 2, true);
            return;
        }

        List<GifBean> addedItems = parser.parseGifs(array);
        if (addedItems != null && !addedItems.isEmpty()) {
            // Inserting at index 0 puts the manual items first, in their parsed order.
            items.addAll(0, addedItems);
            updateAdapter(items, 2, true);
        } else {
            updateAdapter(items, 2, true);
        }
    }

    /**
     * 加载缓存的json
     */
    private void loadCachedJson(String json) {
        // Parsed as type 1, so the manual items are appended in topic mode after what is already
        // shown. Bad or empty JSON is logged and nothing is added.
        final GifParser parser = new ParserFactory(1).createParser();
        JSONArray array = null;
        try {
            JSONObject data = new JSONObject(json);
            //解析json数据，得到gif列表数据
            array = parser.getItemsArray(data);
        } catch (JSONException e) {
            Logger.debugTag(TAG, e.toString());
        }

        if (array == null) {
            return;
        }

        //显示新加载出来的数据
        showJsonGifs(array, 1);
    }

    /**
     * Handles responses to requests started by onLoadMore. It only appends: it never replaces the
     * list and never writes the cache.
     */
    @Override
    public void onDataReceived(int type, String data) {
        parser = new ParserFactory(type).createParser();
        JSONArray addedArray = null;
        try {
            JSONObject jsonObj = new JSONObject(data);
            //解析json数据，得到gif列表数据
            addedArray = parser.getItemsArray(jsonObj);
            if (type != 1) {
                offset = parser.getNextPage(jsonObj);
            }
        } catch (JSONException e) {
            Logger.logStackTrace(e);
        }

        if (addedArray == null) {//数据有问题，不更新
            onLoadError(type, "addedArray parse error");
            return;
        }

        // An empty array prints as "[]". Such a response returns before any state change, so
        // paging past the end leaves the list and its load state as they are.
        if (!TextUtils.isEmpty(addedArray.toString()) && TextUtils.equals("[]", addedArray.toString())) {
            return;
        }

        // 设置加载成功
        getPageStateHelper().setState(1);
        // 设置recyclerview为未加载更多状态
        ((GLAutoRecyclerView) getPageStateHelper().getContentView()).setLoadState(0);

        //显示新加载出来的数据
        showJsonGifs(addedArray, type);
    }

    @Override
    public void onLoadError(int type, String reason) {
        if (type == 1) return;
        if (!hasNetwork()) {
            // 未加载到内容，展示加载失败页面
            getPageStateHelper().setState(2);
        } else {
            ((GLAutoRecyclerView) getPageStateHelper().getContentView()).setLoadState(1);
        }
    }

    /**
     * 展示json对应的gif列表
     */
    private void showJsonGifs(JSONArray array, int type) {
        showJsonGifsAt(array, type, false);
    }

    /**
     * 展示json对应的gif列表
     */
    private void showJsonGifsAt(JSONArray array, int type, boolean clearExist) {
        // The parser field is overwritten on every display call, so it always matches the type
        // last shown.
        final GifParser parser = this.parser = new ParserFactory(type).createParser();
        if (array == null) return;
        List<GifBean> items = parser.parseGifs(array);
        updateAdapter(items, type, clearExist);
    }

    /**
     * 展示json对应的gif列表
     */
    private void updateAdapter(List<GifBean> items, int type, boolean clear) {
        // A null or empty list leaves the adapter as it is even when clear is true, so a replace
        // with no items never blanks the list.
        if (items == null || items.isEmpty()) return;
        // Type 1 is passed to the adapter as topic-search mode.
        boolean topicSearch = (type == 1);
        if (clear) {
            adapter.clearItems();
        }
        adapter.addItems(items, topicSearch);
    }

    @Override
    public void onLoadMore() {
        // offset is null before the first response and after detach, which stops paging. An empty
        // token is not null, so it still sends a request.
        if (offset != null) {
            GifRequests.requestGifs(offset, this);
        }
    }

    /**
     * Starts a fresh load. With the remote flag on, three tasks are chained: a background fetch of
     * the trending string, a background read of the cache offset, then a UI-thread step that
     * parses, shows and saves. With the flag off, a GifLocalTask reports to requestCallback. Both
     * paths wait 800 ms when loading is set and 0 ms otherwise.
     */
    @Override
    public void onNetworkUnavailable() {
        long delay = 0;
        if (GifRequests.isTenorEnabled()) {
            final Task<String> networkTask = Task.delay(loading ? 800 : delay).
                    continueWith(new Continuation<Void, String>() {
                @Override
                public String then(Task<Void> delayTask) {
                    String[] param = new String[]{""};
                    GifNetworkTask task = new GifNetworkTask(param, 0, null);
                    final String trending = task.fetch();
                    final String result = new DataStringParser(new StringSource(trending)).get();
                    // A null or empty result becomes "", so the next step always receives a
                    // string.
                    return TextUtils.isEmpty(result) ? "" : result;
                }
            }, Task.BACKGROUND_EXECUTOR);

            networkTask.continueWith(new Continuation<String, String[]>() {
                @Override
                public String[] then(Task<String> task) {
                    final String manualJson = task.getResult();
                    String[] param = new String[]{""};
                    GifCacheTask cacheTask = new GifCacheTask(param, 1, null);
                    final String manualCache = cacheTask.load();
                    final String manualOffset = new GifCacheOffset(manualCache).read();
                    // The fetched string goes first and the value read from the cache offset
                    // second; the UI step reads them in that order.
                    return new String[]{manualJson, manualOffset};
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String[], String>() {
                @Override
                public String then(Task<String[]> task) {
                    final String[] results = task.getResult();
                    // The length check guards the two index reads below.
                    if (results == null || results.length != 2) {
                        onLoadError(2, "addedArray parse error");
                        return null;
                    }

                    final String manualJson = results[0];
                    final String newGifData = results[1];

                    // An empty second slot is reported through requestCallback, which shows the
                    // error page only when the list has no items.
                    if (TextUtils.isEmpty(newGifData)) {
                        requestCallback.onLoadError(2, "");
                        return null;
                    }

                    // The second slot is parsed as type 2 data, and its next-page token becomes
                    // offset for paging.
                    parser = new ParserFactory(2).createParser();
                    JSONArray addedArray = null;
                    try {
                        JSONObject data = new JSONObject(newGifData);
                        //解析json数据，得到gif列表数据
                        addedArray = parser.getItemsArray(data);
                        offset = parser.getNextPage(data);
                    } catch (JSONException e) {
                        Logger.error(e.toString());
                    }

                    if (addedArray == null) {//数据有问题，不更新
                        onLoadError(2, "addedArray parse error");
                        return null;
                    }

                    // After a cache restore, the list is first replaced by the new items, then
                    // replaced again by the manual items plus the same items. For example, 10 new
                    // items and 3 manual ones leave 13 rows with the manual ones first. Otherwise
                    // the new items are appended and the manual items follow them.
                    if (loading) {
                        showJsonGifsAt(addedArray, 2, true);
                        List<GifBean> beans = parser.parseGifs(addedArray);
                        prependCachedJson(beans, manualJson);
                    } else {
                        // 设置加载成功
                        getPageStateHelper().setState(1);
                        // 设置recyclerview为未加载更多状态
                        ((GLAutoRecyclerView) getPageStateHelper().getContentView()).setLoadState(0);

                        //显示新加载出来的数据
                        showJsonGifs(addedArray, 2);
                        //显示缓存的数据
                        loadCachedJson(manualJson);
                    }
                    //缓存结果数据
                    saveResponse(manualJson, newGifData);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            Task.delay(loading ? 800 : delay).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> delayTask) {
                    String[] param = new String[]{""};
                    // The local task runs on a background thread and delivers its data and errors
                    // through requestCallback.
                    GifLocalTask task = new GifLocalTask(param, 0, requestCallback);
                    task.run();
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
    }

    private final GLView.OnClickListener itemClickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView view) {
            StatisticManager2.sendEvent(200418, "new");
            StatisticManager2.sendEvent(200408, "gifnew");
            // The view tag must hold the Integer adapter position. Positions past the adapter's
            // end are dropped.
            int position = (Integer) view.getTag();
            if (adapter == null || position >= adapter.getItemCount()) {
                return;
            }
            GifBean bean = adapter.getItem(position);
            if (bean == null) {
                return;
            }

            // Kept for the share-success report. adSourceId is set only for ad items and is null
            // otherwise.
            beanId = bean.id;
            adSourceId = bean.isAd ? bean.sourceId : null;
            if (bean.isAd) {
                StatisticManager2.sendEvent(202011, bean.sourceId);
            } else if (GifUrlUtils.isHumanSource(bean)) {
                StatisticManager2.onEvent(200661);
            } else {
                StatisticManager2.onEvent(200663);
            }

            // One sender is reused across clicks, so setActive(false) can cancel its pending send.
            if (clickHandler == null) {
                clickHandler = new GifPageSender(actionListener, GifNewPage.this, errorCallback);
            }
            clickHandler.createEntry(bean, position);
        }
    };

    /**
     * Handles both outcomes of a send. Success reports the last clicked bean id and ad source id;
     * failure logs the platform and shows the unsupported toast.
     */
    private ShareListener errorCallback = new ShareListener() {

        @Override
        public void onSuccess() {
            StatisticManager2.onEvent(100071);
            GifRequests.reportSearch(beanId);
            GifRequests.reportShare(adSourceId);
        }

        @Override
        public void onFailure(String platform) {
            StatisticManager2.sendEvent(200417, platform);
            ToastUtils.showToast(R.string.gif_no_support);
        }
    };

    @Override
    public void onViewDetachedFromWindow(GLView view) {
        super.onViewDetachedFromWindow(view);
        // Clearing offset stops onLoadMore until a new response sets it. History is saved in the
        // background, and setActive(false) cancels any pending send.
        offset = null;
        adapter.clearItems();
        GifViewProvider.getInstance().saveHistoryInBackground();
        setActive(false);
    }
}
