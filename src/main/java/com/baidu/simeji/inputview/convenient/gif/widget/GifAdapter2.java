/*
 * Feeds a GL recycler list whose rows are a run of header objects followed by GIF entries, so
 * every position maps first into the headers and then, offset by the header count, into the GIF
 * list. Header rows show a bitmap supplied by the GifCreator callback just before the view draws.
 * GIF rows load a preview URL and report load outcomes, ad sends and previews, and optional
 * session logs. One shared click listener is attached to each row's item_bg view, whose tag
 * carries the bound position so the listener can resolve the item through getItem. The selected
 * position shows a loading state and is not clickable.
 */
package com.baidu.simeji.inputview.convenient.gif.widget;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewTreeObserver;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.convenient.gif.GifCreator;
import com.baidu.simeji.inputview.convenient.gif.GifUrlUtils;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;
import app.network.NetworkUtils;
import gif.GifRequests;
import prefs.MainProcessPrefs;
import ui.gif.GifItemViewHolder;
import ui.gif.GifStatisticTracker;
import ui.gif.TextGifViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GifAdapter2 extends GLRecyclerView.Adapter {

    /**
     * Loading tint for GIF rows, taken from the theme's convenient tab icon color; it stays 0 when
     * no theme is loaded.
     */
    private int iconColor = 0;
    private int sessionType = -1;
    private List<GifBean> gifs = new ArrayList<>();
    private List<Object> headers = new ArrayList<>();
    private Context context;
    private int selectedPosition = -1;
    /**
     * Source ids of ads already reported as previewed. The list is created on the first ad bind,
     * so each id triggers reportPreview only once per adapter.
     */
    private List<String> shownAdIds;
    private String query;
    private GifStatisticTracker gifLoader = new GifStatisticTracker();
    private GifCreator callback;
    private GLView.OnClickListener itemClickListener;

    public GifAdapter2(Context context, int sessionType, GifCreator callback) {
        this.context = context;
        this.callback = callback;
        this.sessionType = sessionType;

        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        if (themeConfig != null) {
            iconColor = themeConfig.getColorStateList("convenient", "tab_icon_color").getDefaultColor();
        }
    }

    public void addGifs(List<GifBean> gifs, boolean first) {
        // With first set, the new batch is inserted ahead of the existing GIFs, e.g. existing
        // [c,d] plus [a,b] gives [a,b,c,d]; otherwise it is appended.
        if (first) {
            this.gifs.addAll(0, gifs);
        } else {
            this.gifs.addAll(gifs);
        }
        notifyDataSetChanged();
    }

    public void addHeader(Object header) {
        // Headers that are equal to one already held are ignored. No change notification is sent
        // here, so a new header appears on the next refresh, such as addGifs or setQuery.
        if (!headers.contains(header)) {
            headers.add(header);
        }
    }

    public Object getItem(int position) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        // Example: with 2 headers, position 5 maps to GIF index 3; positions past the end yield
        // null.
        int idx = position - headers.size();
        if (idx >= 0 && idx < gifs.size()) {
            return gifs.get(idx);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return gifs.size() + headers.size();
    }

    /**
     * The position is only stored; the loading state appears when rows are next bound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnItemClickListener(GLView.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setQuery(String query) {
        this.query = query;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers come first (type 0), followed by the GIF items (type 1)
        return (position < headers.size()) ? 0 : 1;
    }

    @Override
    public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        // Type 0 holds a header and type 1 a GIF, matching getItemViewType; any other type yields
        // null.
        if (viewType == 0) {
            final GLView view = LayoutInflater.from(context).inflate(R.layout.item_gif_customer, parent, false);
            GLView itemBg = view.findViewById(R.id.item_bg);
            itemBg.setOnClickListener(itemClickListener);
            return new TextGifViewHolder(view);

        } else if (viewType == 1) {
            final GLView view = LayoutInflater.from(context).inflate(R.layout.item_gif_view, parent, false);
            GLView itemBg = view.findViewById(R.id.item_bg);
            itemBg.setOnClickListener(itemClickListener);
            GifItemViewHolder holder = new GifItemViewHolder(view);
            holder.setLoadingColor(iconColor);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            GifItemViewHolder imageHolder = (GifItemViewHolder) holder;
            // Both branches leave the row unclickable; a GIF row becomes clickable only in
            // onSuccess below, once its image has loaded.
            if (position == selectedPosition) {
                imageHolder.setLoading(true);
                imageHolder.itemView.setClickable(false);
            } else {
                imageHolder.setLoading(false);
                imageHolder.itemView.setClickable(false);
            }
            Object item = getItem(position);
            GifBean gif = null;
            if (item instanceof GifBean) {
                gif = (GifBean) item;
            }

            if (gif == null) {
                return;
            }

            // reportSend runs on every bind of an ad, but reportPreview runs only the first time
            // its sourceId is seen.
            if (gif.isAd) {
                GifRequests.reportSend(gif.sourceId);
                if (shownAdIds == null) {
                    shownAdIds = new ArrayList<>();
                }
                if (!shownAdIds.contains(gif.sourceId)) {
                    shownAdIds.add(gif.sourceId);
                    GifRequests.reportPreview(gif.sourceId);
                }
            }

            // Session logging runs only when the preference is on and the GIF comes from a human
            // source.
            if (MainProcessPrefs.getBoolean(App.requireInstance(), "key_show_session_log_value", false)) {
                if (GifUrlUtils.isHumanSource(gif)) {
                    StatisticManager2.sendEvent(200325, GifUrlUtils.getPreviewUrl(gif, sessionType));
                }
            }

            String url = GifUrlUtils.getPreviewUrl(gif, sessionType);
            gifLoader.trackRetry();
            gifLoader.trackLoadStart(url);

            // A new listener is set on each bind, so its callbacks use this position's url and
            // holder.
            imageHolder.gifView.setLoadListener(new GLGlideImageView.LoadListener() {
                @Override
                public void onRetriesExhausted() {
                    gifLoader.trackFailed();
                }

                @Override
                public void onError() {
                    gifLoader.trackPageShown();
                    StatisticManager2.onEventValue(200318, NetworkUtils.getNetworkType(context));
                }

                @Override
                public void onPlaceholder() {
                    gifLoader.trackNoCache(url);
                }

                @Override
                public void onSuccess() {
                    // The row becomes clickable only after the image has loaded, so a tap cannot
                    // pick a GIF that is still blank.
                    imageHolder.itemView.setClickable(true);
                    StatisticManager2.onEventValue(200317, NetworkUtils.getNetworkType(context));
                    gifLoader.trackLoadEnd(url);
                }
            });
            imageHolder.gifView.loadUrlCenterCrop(url, true);
            GLView itemBg = imageHolder.itemView.findViewById(R.id.item_bg);
            // The position tag lets the shared click listener find which row was tapped.
            itemBg.setTag(position);

        } else if (viewType == 0) {
            TextGifViewHolder textHolder = (TextGifViewHolder) holder;
            // Unlike GIF rows, a header row is clickable at once unless it is the selected
            // position.
            if (position == selectedPosition) {
                textHolder.setLoading(true);
                textHolder.itemView.setClickable(false);
            } else {
                textHolder.setLoading(false);
                textHolder.itemView.setClickable(true);
            }
            GLView itemBg = textHolder.itemView.findViewById(R.id.item_bg);
            itemBg.setTag(position);
            // The bitmap is applied just before the next draw. The listener removes itself first
            // so it runs only once, and returning false cancels that frame so the following one
            // shows the new image.
            textHolder.gifView.getViewTreeObserver().addOnPreDrawListener(new GLViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    textHolder.gifView.getViewTreeObserver().removeOnPreDrawListener(this);
                    textHolder.gifView.setImageBitmap(callback.getBitmap());
                    return false;
                }
            });
        }
    }
}
