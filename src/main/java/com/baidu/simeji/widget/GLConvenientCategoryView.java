/*
 * Frame layout that, once inflated from XML, looks up its category list, search, add and manage
 * child views by id and keeps references to them. The category list gets a left offset decoration
 * sized from a dimension resource.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.common.redpoint.GLRedPointCandidateView;
import com.facemoji.lite.indian.R;

import app.ui.color.LeftOffsetDecoration;

public class GLConvenientCategoryView extends GLFrameLayout {

    private GLRecyclerView categoryView;

    private GLImageView searchView;

    private GLRedPointCandidateView addView;

    private GLImageView manageView;

    private GLImageView manageCheckView;

    private GLView manageContainer;

    public GLConvenientCategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups run in onFinishInflate because children from the layout file exist only
        // after inflation. A cast throws if an id points to a view of another type.
        categoryView = (GLRecyclerView) findViewById(R.id.symbol_view_category);
        // Each call adds one more decoration, so repeated runs would stack offsets. If the id is
        // missing, this line throws on the null result.
        categoryView.addItemDecoration(new LeftOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.emoji_category_padding)));
        searchView = (GLImageView) findViewById(R.id.symbol_view_search);
        addView = (GLRedPointCandidateView) findViewById(R.id.symbol_view_add);
        manageView = (GLImageView) findViewById(R.id.symbol_view_manage);
        manageCheckView = (GLImageView) findViewById(R.id.symbol_view_manage_check);
        manageContainer = findViewById(R.id.symbol_manage_container);
    }
}
