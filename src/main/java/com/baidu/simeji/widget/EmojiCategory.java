/*
 * Holds an emoji category list and its action icons. When inflation finishes, it binds the
 * category RecyclerView, the search, add, manage and manage-check icons, the manage container and
 * the divider. It exposes these through getters for other code to wire up.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.common.redpoint.RedPointCandidateView;
import com.facemoji.lite.indian.R;

import app.ui.color.LeftEdgeDecoration;

public class EmojiCategory extends FrameLayout {
    private RecyclerView categoryView;
    private ImageView imgSearch,imgManage,imgManageSelect;
    private RedPointCandidateView imgAdd;
    private View dividerView,imgManageContainer;

    public EmojiCategory(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This and the other getters return null until onFinishInflate has run.
     */
    public RecyclerView getCategoryView(){
        return categoryView;
    }

    public RedPointCandidateView getImgAdd() {
        return imgAdd;
    }

    public ImageView getImgManage() {
        return imgManage;
    }

    public ImageView getImgManageSelect() {
        return imgManageSelect;
    }

    public View getImgManageContainer() {
        return imgManageContainer;
    }

    public View getDividerView() {
        return dividerView;
    }

    public ImageView getImgSearch() {
        return imgSearch;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        categoryView = (RecyclerView) findViewById(R.id.symbol_view_category);
        // The category list gets a left-edge decoration sized by the emoji_category_padding
        // dimension.
        LeftEdgeDecoration itemDecoration = new LeftEdgeDecoration(getResources().getDimensionPixelOffset(R.dimen.emoji_category_padding));
        categoryView.addItemDecoration(itemDecoration);
        imgSearch = (ImageView) findViewById(R.id.symbol_view_search);
        // The view with id symbol_view_add must be a RedPointCandidateView, or this cast throws
        // ClassCastException.
        imgAdd = (RedPointCandidateView) findViewById(R.id.symbol_view_add);
        dividerView = findViewById(R.id.divider);
        imgManage = (ImageView) findViewById(R.id.symbol_view_manage);
        imgManageSelect = (ImageView) findViewById(R.id.symbol_view_manage_check);
        imgManageContainer = findViewById(R.id.symbol_manage_container);
    }
}
