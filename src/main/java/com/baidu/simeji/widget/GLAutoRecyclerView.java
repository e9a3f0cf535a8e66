/*
 * Adds a footer to a recycler view that shows loading, failure or end-of-list text, and asks a
 * listener for more items when scrolling stops at the last item. onScrolled records the last
 * visible position, and onScrollStateChanged compares it with the item count and the current load
 * state. setLoadState decides which footer child is visible. setAdapter wraps any adapter so the
 * footer follows its items. Callers must report each load's outcome through setLoadState before
 * another load can start.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GridLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.LinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.facemoji.lite.indian.R;

import app.ui.color.HeaderFooterAdapter;

public class GLAutoRecyclerView extends GLRecyclerView {

    /**
     * Inflated once in the constructor and added to the wrapper that each setAdapter call builds.
     */
    private GLView footerView;

    private GLTextView loadFullText;

    private GLTextView failText;

    private GLView loadingView;

    /**
     * Updated on every scroll callback and read when the scroll state becomes 0.
     */
    private int lastVisiblePosition;

    private boolean hideWithInvisible;

    private OnLoadMoreListener loadMoreListener;

    /**
     * True only while the state is 3, so a second idle event cannot fire onLoadMore again before
     * the caller reports a result.
     */
    private boolean loading;

    /**
     * Holds one of the codes listed above setLoadState and starts at 0.
     */
    private int loadState;

    public GLAutoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.gl_ranking_listview_loader, null);
        loadFullText = (GLTextView) footerView.findViewById(R.id.loadFull);
        loadFullText.setTextColor(getResources().getColor(R.color.action_bar_text_color));
        failText = (GLTextView) footerView.findViewById(R.id.fail);
        loadingView = footerView.findViewById(R.id.loading);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager layoutManager = getLayoutManager();
        int itemCount = layoutManager.getChildCount();
        int lastChildPosition = layoutManager.getItemCount();
        switch (state) {
            case 0:
                // Loads only when a child is attached, the last visible position is the final
                // adapter position, the state is not 2 or 4, and no load is running. For example,
                // with 21 items the last visible position must be 20. State 1 does not block, so
                // after a failure the next stop at the end retries.
                if (itemCount > 0 && lastVisiblePosition == lastChildPosition - 1 && (loadState != 2) && (loadState != 4) && !loading) {
                    if (loadMoreListener != null) {
                        // The state is set before the callback, so a listener that sets another
                        // state synchronously keeps its own value.
                        setLoadState(3);
                        loadMoreListener.onLoadMore();
                    }
                }
                break;
            case 1:
            case 2:
                // In states 0 and 3 the spinner is shown again while scrolling, so the footer
                // signals that a load may follow; in states 1, 2 and 4 it stays as set.
                if (loadState == 3 || loadState == 0) {
                    loadingView.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof GridLayoutManager) {
            lastVisiblePosition = ((GridLayoutManager) manager).findLastVisibleItemPosition();
        } else {
            // Only these two managers are read for the last visible position; any other manager
            // fails on the first scroll.
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager");
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // An adapter that is already a HeaderFooterAdapter is refused instead of being wrapped a
        // second time.
        if (adapter instanceof HeaderFooterAdapter) {
            throw new RuntimeException("no support HeaderFooterAdapter");
        }
        // The wrapper, not the adapter passed in, is what the parent class receives.
        HeaderFooterAdapter wrapper = new HeaderFooterAdapter(getContext(), adapter);
        wrapper.addFooter(footerView);
        wrapper.attachToRecyclerView(this);
        super.setAdapter(wrapper);
    }

    // 0 and 4: footer idle, 1: shows the fail text, 2: shows the load-full text, 3: loading
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        switch (loadState) {
            case 0:
                loading = false;
                // hideWithInvisible decides whether a hidden spinner keeps its space in the
                // footer.
                loadingView.setVisibility(hideWithInvisible ? INVISIBLE : GONE);
                loadFullText.setVisibility(GONE);
                failText.setVisibility(GONE);
                break;
            case 3:
                loading = true;
                loadingView.setVisibility(VISIBLE);
                loadFullText.setVisibility(GONE);
                failText.setVisibility(GONE);
                break;
            case 1:
                loading = false;
                loadFullText.setVisibility(GONE);
                failText.setVisibility(VISIBLE);
                loadingView.setVisibility(hideWithInvisible ? INVISIBLE : GONE);
                break;
            case 2:
                loading = false;
                loadingView.setVisibility(hideWithInvisible ? INVISIBLE : GONE);
                loadFullText.setVisibility(VISIBLE);
                failText.setVisibility(GONE);
                break;
            case 4:
                loading = false;
                loadingView.setVisibility(hideWithInvisible ? INVISIBLE : GONE);
                loadFullText.setVisibility(GONE);
                failText.setVisibility(GONE);
                break;
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
