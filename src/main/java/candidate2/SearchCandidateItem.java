/*
 * Candidate item at slot 4 that toggles search: a tap closes the search popup when one is showing
 * and otherwise sends the search key code, while taps in landscape only show a hint toast. Its
 * icon is the theme's candidate_icon_search, falling back to the built-in search icon, with
 * default icons scaled and tinted.
 */
package candidate2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import app.keyboard.action.CandidateActionListener;
import app.ui.color.TintedDrawableLite;
import app.keyboard.util.AppInfoUtils;
import util.ToastHelper;
import app.util2.DisplayUtils;
import app.util2.ViewUtils;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

public class SearchCandidateItem extends CandidateTypedItem {

    public SearchCandidateItem() {
        setKey("candidate_search");
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icn_search);
    }

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        // Outside the keyboard view a back press and release is sent first; unlike the clipboard
        // item, processing then continues.
        if(!InputViewSwitcher.getInstance().isViewType(InputViewSwitcher.VIEW_KEYBOARD)) {
            listener.onCodeInput(InputViewSwitcher.CODE_BACK, -1, -1, false);
            listener.onReleaseKey(InputViewSwitcher.CODE_BACK, false);
        }
        // With a popup showing, the tap dismisses the search controller and switches to the
        // keyboard view instead of starting a new search.
        if (AppInfoUtils.isPopupShowing()) {
            InputViewSwitcher.getInstance().getCandidateController().getSearchController().dismiss();
            InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_KEYBOARD,true,false);
        } else {
            // Landscape returns before super.bindView, so neither the red-point handling nor the
            // event log runs.
            if (DisplayUtils.isLandscape(App.requireInstance())) {
                ToastHelper.getInstance().showResource(R.string.search_portrait_hint);
                return;
            }
            super.bindView(container, listener);
            StatisticManager2.onEvent(100706);
            // The search code is sent as an input followed by its release, after logging.
            listener.onCodeInput(InputViewSwitcher.CODE_SEARCH, 0, 0, false);
            listener.onReleaseKey(InputViewSwitcher.CODE_SEARCH, false);
        }
    }

    /**
     * Always false, so the base red-point check never passes for this item.
     */
    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public int getPosition() {
        return 4;
    }

    @Override
    public Drawable createIconDrawable(ThemeConfig themeConfig, Context context, String colorKey) {
        if (themeConfig == null) {
            themeConfig = ThemeManager.getInstance().getTheme();
        }
        Drawable drawable = null;
        if (themeConfig != null) {
            drawable = themeConfig.getDrawable("candidate", "candidate_icon_search");
            // defaultIcon is set only when a theme exists; otherwise it keeps its last value.
            setDefaultIcon(drawable == null);
        }
        // Only themed icons on tablets with a non-built-in theme grow by 1.6, e.g. 25 becomes 40.
        if (drawable == null) {
            drawable = getIcon(context);
        } else if (DisplayUtils.isTablet() && !(themeConfig instanceof BuiltInTheme)) {
            int height = drawable.getIntrinsicHeight();
            if (height != 0) {
                drawable = ViewUtils.scaleDrawable(drawable,
                        (int) (height * 1.6f),
                        (int) (height * 1.6f));
            }
        }
        // Default icons go through scaleIcon, which can return null for a zero-height icon, and
        // are tinted only when the result is non-null and the theme has a color list.
        if (isDefaultIcon()) {
            drawable = scaleIcon(drawable);
            if (drawable != null && themeConfig != null) {
                ColorStateList colorStateList = themeConfig.getColorStateList("candidate", colorKey);
                if (colorStateList != null) {
                    TintedDrawableLite colorDrawable = new TintedDrawableLite(drawable, colorStateList);
                    colorDrawable.setStateLocked(tintEnabled);
                    return colorDrawable;
                }
            }
        }
        return drawable;
    }
}
