/*
 * Recycler adapter that shows GifBeans as GIF previews and reports loading and ad statistics.
 * addItems prepends or appends batches; each bind sets the loading look from selectedPosition,
 * reports ad items, picks the preview URL for the source type, attaches a LoadListener that feeds
 * GifStatisticTracker and event counters, and starts a center-crop load. The item background
 * carries the shared click listener and the position as its tag, so a click can be mapped back
 * through getItem.
 */
package com.baidu.simeji.inputview.convenient.gif.widget;

import android.content.Context;

import app.network.NetworkUtils;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.convenient.gif.GifUrlUtils;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import gif.GifRequests;
import ui.gif.GifItemViewHolder;
import ui.gif.GifStatisticTracker;

import java.util.ArrayList;
import java.util.List;

public class GifAdapter extends GLRecyclerView.Adapter {

    private List<GifBean> items = new ArrayList<>();
    /**
     * Source ids already sent through reportPreview; created on the first ad and emptied by
     * clearItems so a new list reports again.
     */
    private List<String> reportedAdIds;
    private Context context;

    /**
     * -1 means no row shows the selected loading look.
     */
    private int selectedPosition = -1;
    private GLView.OnClickListener clickListener;
    private int sourceType = -1;
    private String keyword;
    private int tabIconColor = 0;

    private GifStatisticTracker imageTracker = new GifStatisticTracker();

    public GifAdapter(Context context, int sourceType) {
        super();
        this.context = context;
        this.sourceType = sourceType;
        final ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            // Default color of the theme's tab icon state list, handed to each holder as its
            // loading color; stays 0 without a theme.
            tabIconColor = theme.getColorStateList("convenient",
                    "tab_icon_color").getDefaultColor();
        }
    }

    /**
     * items must be non-null; with addToHead the batch goes before existing items in its own
     * order. Either way notifyDataSetChanged rebinds every row.
     */
    public void addItems(List<GifBean> items, boolean addToHead) {
        if (addToHead) {
            this.items.addAll(0, items);
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        if (reportedAdIds != null) {
            reportedAdIds.clear();
        }
        notifyDataSetChanged();
    }

    public GifBean getItem(int position) {
        return items.get(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItemClickListener(GLView.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        final GLView root = LayoutInflater.from(context)
                .inflate(R.layout.item_gif_view, parent, false);
        // The listener is captured when each view is created, so setItemClickListener has to be
        // called before the first holders exist.
        root.findViewById(R.id.item_bg).setOnClickListener(clickListener);
        GifItemViewHolder holder = new GifItemViewHolder(root);
        holder.setLoadingColor(tabIconColor);
        return holder;
    }

    @Override
    public void onBindViewHolder(GLRecyclerView.ViewHolder holderBase, final int position) {
        final GifItemViewHolder holder = (GifItemViewHolder) holderBase;
        // Rows start unclickable and become clickable only in onSuccess once the preview has
        // loaded; the selected row also gets the loading look.
        if (position == selectedPosition) {
            holder.setLoading(true);
            holder.itemView.setClickable(false);
        } else {
            holder.setLoading(false);
            holder.itemView.setClickable(false);
        }
        final GifBean gif = items.get(position);
        if (gif != null) {
            if (gif.isAd) {
                // reportSend runs on every bind of an ad item, while reportPreview runs once per
                // source id until clearItems.
                GifRequests.reportSend(gif.sourceId);

                if (reportedAdIds == null) {
                    reportedAdIds = new ArrayList<>();
                }
                if (!reportedAdIds.contains(gif.sourceId)) {
                    reportedAdIds.add(gif.sourceId);
                    GifRequests.reportPreview(gif.sourceId);
                }
            }
            final String url = GifUrlUtils.getPreviewUrl(gif, sourceType);
            imageTracker.trackRetry();
            imageTracker.trackLoadStart(url);
            // Each bind replaces the view's listener; it reaches the new target because
            // loadUrlCenterCrop below creates that target after this call.
            holder.gifView.setLoadListener(new GLGlideImageView.LoadListener() {
                @Override
                public void onPlaceholder() {
                    imageTracker.trackNoCache(url);
                }

                @Override
                public void onError() {
                    imageTracker.trackPageShown();
                    StatisticManager2.onEventValue(200318, NetworkUtils.getNetworkType(context));
                }

                @Override
                public void onRetriesExhausted() {
                    imageTracker.trackFailed();
                }

                @Override
                public void onSuccess() {
                    holder.itemView.setClickable(true);
                    StatisticManager2.onEventValue(200317, NetworkUtils.getNetworkType(context));
                    imageTracker.trackLoadEnd(url);
                }
            });
            holder.gifView.loadUrlCenterCrop(url, true);
        }
        // The click listener reads this tag to find the tapped position; it is set even when the
        // item is null.
        GLView bg = holder.itemView.findViewById(R.id.item_bg);
        bg.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(GLRecyclerView.ViewHolder holderBase) {
        super.onViewRecycled(holderBase);
    }
}
