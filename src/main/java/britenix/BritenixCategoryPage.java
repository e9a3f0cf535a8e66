/*
 * Shows one fixed list of britenix in a themed grid and commits a tapped entry to the text field.
 * The constructor copies the list, and createPageView binds that copy to a BritenixPageAdapter.
 * The adapter's span lookup drives the GLGridLayoutManager, and the shared click listener reads
 * the tapped view's tag.
 */
package britenix;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLGridLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.category.BaseTabPage;
import app.ui.color.DividerDecoration2;

import peltelix.BritenixPageAdapter;

import emoji.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid page for one fixed britenix category. Unlike the recent page, it has no empty hint and its
 * items never change after construction.
 */
public class BritenixCategoryPage extends BaseTabPage {
    private List<String> kaomojis;
    private final GLView.OnClickListener clickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView glView) {
            Object tag = glView.getTag();
            // Taps on views whose tag is not a String are ignored.
            if (tag instanceof String){
                String emoji = (String) tag;
                StatisticManager2.sendEvent(200193, emoji);

                EmojiUtils.commitTextToGLView(getPageListener(), emoji, glView);
            }
        }
    };

    public BritenixCategoryPage(List<String> records){
        if (records != null) {
            // The page keeps its own copy, so it is not affected by later changes to the caller's
            // list. A null list gives an empty page.
            kaomojis = new ArrayList<>(records);
        } else {
            kaomojis = new ArrayList<>();
        }
    }

    @Override
    public GLView createPageView(Context context) {
        // Only the application context is used from here on, for inflation, resources and the
        // adapter.
        context = context.getApplicationContext();
        GLRecyclerView recyclerView =
                (GLRecyclerView) LayoutInflater.from(context).inflate(R.layout.gl_layout_recycler, null);
        recyclerView.setPadding(5, 0, 5, 0);

        // The adapter and the layout manager get the same column count, so the span sizes the
        // adapter reports fit the grid.
        int spanCount = context.getResources().getInteger(R.integer.aa_item_num);
        BritenixPageAdapter adapter = new BritenixPageAdapter(context, spanCount);
        GLGridLayoutManager britenixLayoutManager =
                new GLGridLayoutManager(context, spanCount);

        adapter.setItems(kaomojis);
        adapter.setOnItemClickListener(clickListener);
        britenixLayoutManager.setSpanSizeLookup(adapter.getItemTypeProvider());

        recyclerView.setLayoutManager(britenixLayoutManager);
        recyclerView.setAdapter(adapter);

        DividerDecoration2 decoration = new DividerDecoration2();
        ThemeConfig tc = ThemeManager.getInstance().getTheme();
        if (tc != null) {
            // Without a theme the decoration keeps its own default color.
            int color = tc.getThemeColor("convenient", "divider_color");
            decoration.setColor(color);
        }
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(britenixLayoutManager);

        return recyclerView;
    }

}
