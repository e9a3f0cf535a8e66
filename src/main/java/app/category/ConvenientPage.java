/*
 * Wraps an adapter provider around an optional NoRecentPage presenter. Submitted items go to the
 * presenter, and getType2 reports 0 only when a presenter exists and has no content, otherwise 1.
 * clearCache always detaches the presenter, and also empties it when asked to clear fully. release
 * empties the presenter but keeps it attached.
 */
package app.category;

import com.baidu.simeji.inputview.convenient.CachedAdapterProvider;

public abstract class ConvenientPage<ITEM> extends CachedAdapterProvider {
    private NoRecentPage<ITEM> presenter;

    @Override
    public int getType2() {
        // With no presenter at all the type is 1, the same as when there is content.
        if (this.presenter != null && !this.presenter.hasContent()) {
            return 0;
        }
        return 1;
    }

    @Override
    public void clearCache(boolean fully) {
        if (this.presenter != null) {
            if (fully) {
                this.presenter.clearContent();
            }
            this.presenter = null;
        }
        super.clearCache(fully);
    }

    public final boolean submit(ITEM item) {
        // Returns false instead of dropping the item silently, so callers can tell it was not
        // stored.
        if (this.presenter == null) {
            return false;
        }
        this.presenter.addItem(item);
        return true;
    }

    public final NoRecentPage<ITEM> getPresenter() {
        return this.presenter;
    }

    public final void setPresenter(NoRecentPage<ITEM> presenter) {
        this.presenter = presenter;
    }

    public void release() {
        if (this.presenter != null) {
            this.presenter.clearContent();
        }
    }
}
