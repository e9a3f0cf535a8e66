/*
 * Shows a horizontal row of dot indicators as a RecyclerView. Callers set how many dots there are
 * and which one is selected, and each change rebinds every item. Each dot is a square of the
 * indicator_size dimension, and the dots are spaced by a DividerDecoration.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.color.DividerDecoration;

import com.facemoji.lite.indian.R;

public class IndicatorLayout extends RecyclerView {
    private IndicatorAdapter adapter;
    private ItemDecoration itemDecoration;
    private Context context;

    public IndicatorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        this.context = context;
        itemDecoration = new DividerDecoration(context.getResources().getDimensionPixelOffset(R.dimen.indicator_divider));
        addItemDecoration(itemDecoration);
        adapter = new IndicatorAdapter();
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The adapter reports this number as its item count, so the whole list is rebound to add or
     * drop dots.
     */
    public void setIndicatorNum(int indicatorNum) {
        if (adapter != null) {
            adapter.indicatorNum = indicatorNum;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every item is rebound, so the old dot loses its selected state and the new one gains it; a
     * position outside 0..count-1 leaves no dot selected.
     */
    public void setSelectPosition(int selectPosition) {
        if (adapter != null) {
            adapter.selectPosition = selectPosition;
            adapter.notifyDataSetChanged();
        }
    }

    private class IndicatorAdapter extends RecyclerView.Adapter {
        int indicatorNum;
        int selectPosition;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflate(context, R.layout.item_indicator, null);
            return new IndicatorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof IndicatorViewHolder) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                int iconSize = context.getResources().getDimensionPixelOffset(R.dimen.indicator_size);
                // Items are inflated with no parent, so they may have no layout params yet; either
                // way each item ends up as an indicator_size square.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(iconSize, iconSize);
                } else {
                    params.height = iconSize;
                    params.width = iconSize;
                }
                holder.itemView.setLayoutParams(params);

                holder.itemView.setSelected(position == selectPosition);
            }
        }

        @Override
        public int getItemCount() {
            return indicatorNum;
        }

        class IndicatorViewHolder extends RecyclerView.ViewHolder {

            IndicatorViewHolder(View view) {
                super(view);
            }
        }
    }
}
