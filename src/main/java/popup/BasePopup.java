/*
 * Base for keyboard popups that cover a region of the screen. Subclasses supply the bounds through
 * measureBounds and the view through createContentView, and show ties them together: it measures,
 * builds the PopupWindow lazily, and displays it only while the input view is shown. dismiss
 * throws the window away, so the next show builds a fresh content view.
 */
package popup;

import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.simeji.inputview.InputViewSwitcher;

public abstract class BasePopup implements PopupControl {
    protected Context context;
    protected PopupWindow popupWindow;
    protected View anchorView;
    protected Rect bounds;

    public BasePopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    /**
     * @return Whether the popup is currently shown.
     */
    @Override
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Shows the popup with the given gravity.
     */
    @Override
    public void show(int gravity) {
        // 计算popupWindow的位置和大小。
        measureBounds();
        // 如果popupWindow不存在，则创建popupWindow。
        if (popupWindow == null) {
            // This runs after measureBounds because the window is sized from bounds. The window is
            // built even when it is then not displayed.
            createPopupWindow();
        }
        // 如果popupWindow没有显示且输入法视图可见，则显示popupWindow。
        InputMethodService ime = InputViewSwitcher.getInstance().getIme();
        if (!popupWindow.isShowing() && ime != null && ime.isInputViewShown()) {
            popupWindow.showAtLocation(anchorView, gravity, bounds.left, bounds.top);
        }
    }

    /**
     * Dismisses the popup and releases its window.
     */
    @Override
    public void dismiss() {
        if (null != popupWindow) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Clearing the reference makes isShowing return false and makes show rebuild the
            // window.
            popupWindow = null;
        }
    }

    protected void createPopupWindow() {
        popupWindow = new PopupWindow(createContentView(LayoutInflater.from(context)), bounds.width(), bounds.height());
    }

    /**
     * Create content view.
     */
    protected abstract View createContentView(LayoutInflater inflater);

    /**
     * Compute the popup bounds.
     */
    protected abstract void measureBounds();
}
