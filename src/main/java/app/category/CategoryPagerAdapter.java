/*
 * Feeds LegacyTabPage objects to a ViewPager, tagging each page's view with its page so later
 * callbacks can map views back to pages. setPrimaryItem keeps one page active, turning off the
 * previous current page and turning on the new one. instantiateItem turns off any page that is not
 * current. A position stored through setPendingSelect gets its scrollbar turned on the first time
 * that page becomes primary, and the stored position is then cleared.
 */
package app.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.keyboard.action.CandidateActionListener;
import app.util2.ViewUtils;

import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {
    private Context context;
    private LegacyTabPage currentPage;
    private List<LegacyTabPage> pages;
    /**
     * Starts at 0, so the first page gets its scrollbar turned on the first time it becomes
     * primary unless another position is set first; -1 means nothing is pending.
     */
    private int pendingSelect;
    private CandidateActionListener viewCallback;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.pages == null ? 0 : this.pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Views whose page is still in the list keep their index; all others return -2,
        // PagerAdapter's POSITION_NONE, so the ViewPager drops them and creates them again.
        if (object instanceof View) {
            Object tag = ((View) object).getTag();
            if (tag instanceof LegacyTabPage) {
                int index = this.pages.indexOf(tag);
                if (index != -1) {
                    return index;
                }
            }
        }
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LegacyTabPage page = this.pages.get(position);
        if (this.currentPage != page) {
            page.setActive(false);
        }
        View view = page.getView(this.context, this.viewCallback);
        view.setTag(page);
        // A page may hand back a view that is still attached somewhere else, and adding a child
        // that already has a parent throws, so the view is detached first.
        ViewUtils.removeFromParent(view);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof View) {
            Object tag = ((View) object).getTag();
            if (tag instanceof LegacyTabPage) {
                LegacyTabPage page = (LegacyTabPage) tag;
                // Handled before the active page switches, so the pending page's scrollbar is on
                // when it becomes current.
                if (position == this.pendingSelect) {
                    selectPage(position, true);
                    this.pendingSelect = -1;
                }
                if (this.currentPage != page) {
                    if (this.currentPage != null) {
                        this.currentPage.setActive(false);
                    }
                    page.setActive(true);
                    this.currentPage = page;
                }
            }
        }
    }

    public void selectPage(int position, boolean isPageDrained) {
        // Positions outside the list, or a list that is not yet set, are ignored.
        if (this.pages != null && position >= 0 && position < this.pages.size()) {
            this.pages.get(position).setScrollbarEnabled(isPageDrained);
        }
    }

    public void setAllScrollEnabled(boolean enabled) {
        // Unlike selectPage, this assumes the page list has been set.
        for (int i = 0; i < this.pages.size(); i++) {
            pages.get(i).setVerticalScrollbarEnabled(enabled);
        }
    }

    public void setPendingSelect(int position) {
        this.pendingSelect = position;
    }
}
