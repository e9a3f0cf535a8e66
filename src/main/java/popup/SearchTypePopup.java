/*
 * Full-screen popup that shows one search-type item row just below a given view. A click on the
 * item row reports onItemClick to the Listener, and a click on the root reports onRootClick. The
 * bounds cover the whole display, and the row's top margin places it under itemAnchorView.
 */
package popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facemoji.lite.indian.R;

public class SearchTypePopup extends BasePopup implements View.OnClickListener {

    private Listener listener;
    /**
     * The view under which the item row is placed. It is separate from anchorView, which is the
     * view passed to showAtLocation.
     */
    private View itemAnchorView;
    private ImageView searchTypeIcon;

    public SearchTypePopup(Context context, View anchorView, View itemAnchorView) {
        super(context, anchorView);
        this.itemAnchorView = itemAnchorView;
    }

    /**
     * Create content view.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.poplayout_other_search_type, null);
        // The root listens too, so a click outside the item row reaches onClick under the root's
        // id.
        view.setOnClickListener(this);

        ViewGroup vgItemRoot = view.findViewById(R.id.vg_web_search_other_type_item_root);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vgItemRoot.getLayoutParams();
        // The item row's top margin is itemAnchorView's bottom edge in window coordinates. The popup
        // itself sits at (0,0), so the row lands just under that view.
        layoutParams.setMargins(0, getAnchorBottom(), 0, 0);

        View itemView = view.findViewById(R.id.vg_web_search_other_type_item_click);
        itemView.setOnClickListener(this);

        searchTypeIcon = view.findViewById(R.id.iv_web_search_other_type_item);
        return view;
    }

    /**
     * Compute the popup bounds: the whole screen.
     */
    @Override
    protected void measureBounds() {
        Resources resources = context.getResources();
        int widthPixels = resources.getDisplayMetrics().widthPixels;
        int heightPixels = resources.getDisplayMetrics().heightPixels;
        bounds = new Rect(0, 0, widthPixels, heightPixels);
    }

    /**
     * 获取anchor底边的位置。
     */
    protected int getAnchorBottom() {
        int[] location = new int[2];
        itemAnchorView.getLocationInWindow(location);
        // Needs itemAnchorView laid out. For example, y=200 with a measured height of 48 gives 248.
        return location[1] + itemAnchorView.getMeasuredHeight();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each callback is skipped when no listener has been set.
            case R.id.vg_web_search_other_type_root:
                if (null != listener) {
                    listener.onRootClick();
                }
                break;
            case R.id.vg_web_search_other_type_item_click:
                if (null != listener) {
                    listener.onItemClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置图标。
     *
     * @param iconId 资源id。
     */
    public void setIconResource(int iconId) {
        // searchTypeIcon is found in createContentView, so a call made before the first show is
        // ignored.
        if (null != searchTypeIcon) {
            searchTypeIcon.setImageResource(iconId);
        }
    }

    /**
     * Callbacks for the two click targets; the implementation decides whether to close the popup.
     */
    public interface Listener {
        /**
         * 条目点击回调。
         */
        void onItemClick();

        /**
         * 背景点击回调。
         */
        void onRootClick();
    }
}
