/*
 * Candidate item at slot 2 that opens the GIF view, and since it sets no key, its red-point key is
 * its class name. A tap outside the keyboard view first sends a back press. The tap then consumes
 * the red point, logs, shows the GIF view and sends a back pair followed by the GIF code pair.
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

public class StickerCandidateItem extends CandidateTypedItem {

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icn_gif_outline);
    }

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        if(!InputViewSwitcher.getInstance().isViewType(InputViewSwitcher.VIEW_KEYBOARD)) {
            listener.onCodeInput(InputViewSwitcher.CODE_BACK, -1, -1, false);
            listener.onReleaseKey(InputViewSwitcher.CODE_BACK, false);
        }
        super.bindView(container, listener);
        StatisticManager2.onEvent(100875);
        InputViewSwitcher.getInstance().showGifView();
        // This back pair is sent on every tap, so outside the keyboard view the listener receives
        // two back pairs.
        listener.onCodeInput(InputViewSwitcher.CODE_BACK,-1,-1,false);
        listener.onReleaseKey(InputViewSwitcher.CODE_BACK, false);
        listener.onCodeInput(InputViewSwitcher.CODE_GIF, 0, 0, false);
        listener.onReleaseKey(InputViewSwitcher.CODE_GIF, false);
    }

    @Override
    public int getPosition() {
        return 2;
    }

    @Override
    public Drawable createIconDrawable(ThemeConfig themeConfig, Context context, String colorKey) {
        if (themeConfig == null) {
            themeConfig = ThemeManager.getInstance().getTheme();
        }
        Drawable drawable = null;
        if (themeConfig != null) {
            drawable = themeConfig.getDrawable("candidate", "candidate_icon_sticker");
            // defaultIcon changes only when a theme is found.
            setDefaultIcon(drawable == null);
        }
        // Padding is 10dp converted to pixels for themed icons and the candidate_item_padding
        // dimension otherwise.
        if (drawable != null) {
            iconPadding = DisplayUtils.dpToPx(context, 10f);
        } else {
            iconPadding = (int) context.getResources().getDimension(R.dimen.candidate_item_padding);
        }
        // On tablets with a non-built-in theme a themed icon is scaled 1.6 times, e.g. 40 to 64.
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
        // Default icons are resized by scale and wrapped in a tint from the theme's color list for
        // colorKey; without a color list the scaled icon is returned as is.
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
