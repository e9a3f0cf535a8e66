/*
 * A suggestion-list RecyclerView that adds no behavior of its own: each constructor forwards to
 * ScrollbarControlRecyclerView, and drawing is left entirely to the parent.
 */
package com.baidu.simeji.inputview.suggestions;

import android.content.Context;
import android.graphics.Canvas;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import com.baidu.simeji.widget.ScrollbarControlRecyclerView;

public class SuggestionListCNRecyclerView extends ScrollbarControlRecyclerView {

    public SuggestionListCNRecyclerView(Context context) {
        // Passes null attributes, so a view built in code gets no XML-defined styling.
        super(context, null);
    }

    public SuggestionListCNRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestionListCNRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
