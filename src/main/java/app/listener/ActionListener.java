/*
 * Defines callbacks for a keyboard panel being shown or hidden, a per-type intercept query, and a
 * Callback used to report which keyboard to show.
 */
package app.listener;

import androidx.annotation.XmlRes;

import keyboardfactory.KeyboardFactory;

public interface ActionListener {

    /**
     * 键盘面板被展示时回调
     */
    void onShow(int type);

    /**
     * 键盘面板被收起时回调
     */
    void onHide(int type);

    /**
     * ActionListener会多个，但是使用了CompositeListener统一拦截。
     * 只要有一个ActionListener返回true，CompositeListener就返回true
     */
    boolean shouldIntercept(int type);

    void setCallback(Callback callback);

    public interface Callback {

        /**
         * 显示键盘时回调
         */
        void onResult(int keyboardType, @XmlRes int viewResId, KeyboardFactory factory);

    }
}
