/*
 * Base class for supplying pages: subclasses give the page count, create and remove page objects
 * in a container, and say which view belongs to which object. The other hooks have no-op or fixed
 * defaults, and notifyDataSetChanged reaches every registered observer through a
 * DataSetObservable.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

/**
 * The pages of a GL view pager, as androidx PagerAdapter: a page is an object whose view the
 * adapter adds to the container.
 */
public abstract class GLPagerAdapter {

    /**
     * Return values for getItemPosition; the default implementation always reports
     * POSITION_UNCHANGED.
     */
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(GLView view, Object object);

    public void startUpdate(GLViewGroup container) {
    }

    /**
     * Subclasses must override this and destroyItem; the base versions throw.
     */
    public Object instantiateItem(GLViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(GLViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(GLViewGroup container, int position, Object object) {
    }

    public void finishUpdate(GLViewGroup container) {
    }

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public float getPageWidth(int position) {
        return 1f;
    }

    /**
     * Calls onChanged on each registered observer.
     */
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
