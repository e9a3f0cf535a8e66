/*
 * Keeps the recently used britenix, shows them in a themed grid or an empty hint, and saves them
 * to the private file that BritenixPanel.loadRecent reads. addItem moves an entry to the front,
 * trims the list to 40 and requests a refresh. refreshList pushes the list into the weakly held
 * adapter and swaps the grid in for the hint once items exist. clearContent writes the file only
 * when items were added since the last save. createPageView must run first, because it sets
 * recyclerView, adapterRef and the container that refreshList updates.
 */
package britenix;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLGridLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.category.NoRecentPage;
import app.ui.color.DividerDecoration2;
import app.util2.IoUtils;
import app.util2.ViewUtils2;

import peltelix.BritenixPageAdapter;

import emoji.EmojiUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Tab page for recently used britenix. The list is kept newest first, holds at most 40 entries, and
 * is written to the private file "britenix_recently" when the page is cleared.
 */
public class RecentBritenixPage extends NoRecentPage<String> {

    /**
     * Kept so refreshList can put it back into the container and scroll it to the top.
     */
    private GLRecyclerView recyclerView;
    /**
     * Held weakly, so once the adapter has been collected refreshList skips the adapter update.
     */
    private WeakReference<BritenixPageAdapter> adapterRef;
    /**
     * Newest first. The same list object is handed to the adapter on every refresh.
     */
    private List<String> kaomojis;
    private final GLView.OnClickListener clickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView glView) {
            Object tag = glView.getTag();
            if (tag instanceof String){
                String emoji = (String) tag;
                StatisticManager2.sendEvent(200193, emoji);

                EmojiUtils.commitTextToGLView(getPageListener(), emoji, glView);
            }
        }
    };

    public RecentBritenixPage(Context context, List<String> records){
        // records must not be null, because copying a null list throws. BritenixPanel passes the
        // list from loadRecent, which is never null.
        kaomojis = new ArrayList<>(records);
    }

    @Override
    public GLView createPageView(Context context) {
        recyclerView = (GLRecyclerView) LayoutInflater.from(context).inflate(R.layout.gl_layout_recycler, null);

        // Keeps the side padding and removes the top and bottom padding.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight(), 0);

        int spanCount = context.getResources().getInteger(R.integer.aa_item_num);
        BritenixPageAdapter adapter = new BritenixPageAdapter(context, spanCount);
        GLGridLayoutManager britenixLayoutManager =
                new GLGridLayoutManager(context, spanCount);

        adapter.setItems(kaomojis);
        adapter.setOnItemClickListener(clickListener);
        britenixLayoutManager.setSpanSizeLookup(adapter.getItemTypeProvider());

        DividerDecoration2 decoration = new DividerDecoration2();

        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        if (themeConfig != null) {
            int color = themeConfig.getThemeColor("convenient", "delete_background");
            decoration.setColor(color);
        }

        adapterRef = new WeakReference<>(adapter);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(britenixLayoutManager);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        GLFrameLayout frameLayout = new GLFrameLayout(context);

        // With no items the frame shows the hint view from createView, and refreshList later
        // replaces it with the grid.
        if (kaomojis != null && !kaomojis.isEmpty()) {
            ViewUtils2.setSingleView(frameLayout, recyclerView);
        } else {
            GLView hintView = createView(context);
            ViewUtils2.setSingleView(frameLayout, hintView);
        }

        setContainer(frameLayout);

        return frameLayout;
    }

    @Override
    public boolean hasContent() {
        return (kaomojis == null || kaomojis.isEmpty());
    }

    @Override
    public void clearContent() {
        // shown is set by addItem and cleared after a successful save, so an unchanged list is not
        // rewritten.
        if (shown) {
            saveToFile();
        }
    }

    @Override
    public void addItem(String records) {
        if (kaomojis == null) {
            return;
        }
        shown = true;
        // Example: adding b to [a, b, c] gives [b, a, c]. Adding a new entry to a full list of 40
        // puts it first and drops the oldest one.
        if (kaomojis.contains(records)) {
            kaomojis.remove(records);
        }
        kaomojis.add(0, records);
        while (kaomojis.size() > 40) {
            kaomojis.remove(kaomojis.size() - 1);
        }

        requestRefresh();
    }

    public void requestRefresh(){
        // The list is refreshed right away only while the convenient view is not shown. Otherwise
        // the adapter gets the new list when onViewAttachedToWindow calls refreshList.
        if(!InputViewSwitcher.getInstance().isConvenientShown()){
            refreshList();
        }
    }

    private void refreshList() {

        if (adapterRef != null && adapterRef.get() != null){
            adapterRef.get().setItems(kaomojis);

            // once the list has items, show it in place of the empty hint
            if(adapterRef.get().getItemCount() != 0 && getContainer() != null && recyclerView!=null){
                ViewUtils2.setSingleView(getContainer(), recyclerView);
            }
        }

        if(recyclerView !=null){
            // Index 0 holds the newest entry, so scrolling to it shows the item that was just
            // added.
            recyclerView.scrollToPosition(0);
        }
    }

    public void saveToFile(){

        // An empty list is never written, so the file keeps whatever it held before.
        if(kaomojis==null || kaomojis.size()==0)
            return;

        FileOutputStream fos=null;
        try{
            Context engineContext = App.requireInstance();
            fos = engineContext .openFileOutput("britenix_recently",Context.MODE_PRIVATE);

            JSONArray britenixJson=new JSONArray(kaomojis);
            // Stored as a JSON array of strings, the format that BritenixPanel.loadRecent reads
            // back. Bytes use the platform default charset.
            fos.write(britenixJson.toString().getBytes());
            // Cleared only after the write succeeds, so a failed write is tried again on the next
            // clearContent.
            shown = false;

        }catch (IOException ex){
            ex.printStackTrace();
        }finally {
            IoUtils.closeQuietly(fos);
        }
    }

    @Override
    public void onViewAttachedToWindow(GLView glView) {
        // Pulls in entries added while the page was detached before the base class handles the
        // attach.
        refreshList();
        super.onViewAttachedToWindow(glView);
    }

    @Override
    public void onViewDetachedFromWindow(GLView glView) {
        super.onViewDetachedFromWindow(glView);
    }
}
