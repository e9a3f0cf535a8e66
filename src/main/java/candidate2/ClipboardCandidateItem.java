/*
 * Candidate item at slot 3 that opens the clipboard panel and draws its icon from the theme, or
 * from the built-in clipboard icon when the theme has none.
 */
package candidate2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import app.keyboard.action.CandidateActionListener;
import app.ui.color.TintedDrawableLite;
import app.util2.DisplayUtils;
import app.util2.ViewUtils;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

public class ClipboardCandidateItem extends CandidateTypedItem {
    public ClipboardCandidateItem() {
        setKey("candidate_clipboard");
    }

    @Override
    public Drawable getIcon(Context context) {
        if (context == null) {
            return null;
        }
        return context.getResources().getDrawable(R.drawable.icn_clipboard);
    }

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        // Outside the keyboard view a tap only sends a back press and release, without opening the
        // clipboard or touching the red point.
        if(!InputViewSwitcher.getInstance().isViewType(InputViewSwitcher.VIEW_KEYBOARD)) {
            listener.onCodeInput(InputViewSwitcher.CODE_BACK,-1,-1,false);
            listener.onReleaseKey(InputViewSwitcher.CODE_BACK, false);

        } else {
            // In the keyboard view the red point is consumed and the event logged first; then the
            // back pair and the clipboard pair are sent, each as an input followed by its release.
            super.bindView(container, listener);
            StatisticManager2.onEvent(102032);
            listener.onCodeInput(InputViewSwitcher.CODE_BACK,-1,-1,false);
            listener.onReleaseKey(InputViewSwitcher.CODE_BACK, false);
            listener.onCodeInput(InputViewSwitcher.CODE_CLIPBOARD, 0, 0, false);
            listener.onReleaseKey(InputViewSwitcher.CODE_CLIPBOARD, false);
        }
    }

    @Override
    public int getPosition() {
        return 3;
    }

    @Override
    public Drawable createIconDrawable(ThemeConfig themeConfig, Context context, String colorKey) {
        if (themeConfig == null) {
            themeConfig = ThemeManager.getInstance().getTheme();
        }
        Drawable drawable = null;
        if (themeConfig != null) {
            drawable = themeConfig.getDrawable("candidate", "candidate_icon_clipboard");
            // defaultIcon is only updated when a theme exists; with no theme it keeps the value
            // from the previous call.
            setDefaultIcon(drawable == null);
        }
        if (context != null) {
            // Themed icons get 10dp of padding and built-in ones get the candidate_item_padding
            // dimension; the padding is left untouched when context is null.
            if (drawable != null) {
                iconPadding = DisplayUtils.dpToPx(context, 10f);
            } else {
                iconPadding = (int) context.getResources().getDimension(R.dimen.candidate_item_padding);
            }
        }
        // Only themed icons on tablets with a non-built-in theme grow by 1.6, e.g. height 40
        // becomes 64x64.
        if (drawable == null) {
            drawable = context != null ? getIcon(context) : null;
        } else if (DisplayUtils.isTablet() && !(themeConfig instanceof BuiltInTheme)) {
            int height = drawable.getIntrinsicHeight();
            if (height != 0) {
                drawable = ViewUtils.scaleDrawable(drawable, (int) (height * 1.6f), (int) (height * 1.6f));
            }
        }
        // Only default icons are scaled by scale and, when the theme has a color list for
        // colorKey, wrapped in a tint whose state lock follows tintEnabled; otherwise the plain
        // drawable is returned.
        if (isDefaultIcon()) {
            drawable = scaleIcon(drawable);//缩放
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
