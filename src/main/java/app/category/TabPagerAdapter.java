/*
 * Supplies a list of TabPage objects to a GL view pager. Each page's view is tagged with its page,
 * and that tag is how getItemPosition and setPrimaryItem map pager objects back to pages.
 * instantiateItem deactivates any page other than the current one before fetching its view, then
 * moves the view into the container. setPrimaryItem deactivates the previous current page and
 * activates the new one. The pending position set by setPendingPosition turns on that page's
 * scrollbar when it becomes primary, then resets to -1.
 */
package app.category;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLPagerAdapter;

import app.keyboard.action.CandidateActionListener;
import app.util2.ViewUtils2;

import java.util.List;

public class TabPagerAdapter extends GLPagerAdapter {

    private Context context;
    private List<TabPage> pages;
    private CandidateActionListener pageListener;
    private TabPage currentPage;
    private int pendingPosition = -1;

    public TabPagerAdapter(Context context, List<TabPage> pages, CandidateActionListener actionListener) {
        this.context = context;
        this.pages = pages;
        this.pageListener = actionListener;
    }

    public final TabPage getPage(int position) {
        if (pages != null && position >= 0 && position < pages.size()) {
            return pages.get(position);
        }
        return null;
    }

    /**
     * Only the page's scrollbar is switched; its active state is not changed. Positions outside
     * the list are ignored.
     */
    public void setPageActive(int position, boolean active) {
        if (pages != null && position >= 0 && position < pages.size()) {
            TabPage page = pages.get(position);
            page.setScrollbarEnabled(active);
        }
    }

    /**
     * Applies the same vertical scrollbar setting to every page in the list.
     */
    public void setAllScrollbarsEnabled(boolean enabled) {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVerticalScrollbarEnabled(enabled);
        }
    }

    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    @Override
    public void destroyItem(GLViewGroup container, int position, Object object) {
        container.removeView((GLView) object);
    }

    /**
     * Only replaces the list; no change notification is sent from here.
     */
    public void setPages(List<TabPage> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning the page's current index lets the pager move a page that has been reordered.
        // Views without a page tag also fall through to -2.
        if (object instanceof GLView) {
            Object tag = ((GLView) object).getTag();
            if (tag instanceof TabPage) {
                int index = pages.indexOf(tag);
                if (index != -1) {
                    return index;
                }
            }
        }
        // page is no longer part of the adapter
        return -2;
    }

    @Override
    public Object instantiateItem(GLViewGroup container, int position) {
        TabPage page = pages.get(position);
        // Keeps a page built beside the current one inactive. Before any page has become primary,
        // currentPage is null, so every instantiated page is deactivated.
        if (currentPage != page) {
            page.setActive(false);
        }
        GLView view = page.getView(context, pageListener);
        view.setTag(page);
        // A cached view may still sit in an earlier parent, so it is detached before being added
        // here.
        ViewUtils2.removeFromParent(view);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(GLView view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(GLViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof GLView) {
            Object tag = ((GLView) object).getTag();
            if (tag instanceof TabPage) {
                TabPage page = (TabPage) tag;
                // Checked on each setPrimaryItem call, so the scrollbar turns on as soon as the
                // pending position becomes primary.
                if (position == pendingPosition) {
                    setPageActive(position, true);
                    pendingPosition = -1;
                }
                // The pager calls this repeatedly for the same page, so work happens only when the
                // page changes. For example, swiping from page 0 to page 1 deactivates page 0
                // (which hides its scrollbar and runs onHidden) and activates page 1.
                if (currentPage != page) {
                    if (currentPage != null) {
                        currentPage.setActive(false);
                    }
                    page.setActive(true);
                    currentPage = page;
                }
            }
        }
    }

}
