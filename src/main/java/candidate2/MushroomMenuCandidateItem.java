/*
 * Candidate item with the menu-off icon, themed through candidate_icon_setting; it shares the
 * candidate_mushroom key with MushroomCandidateItem and is the parent of
 * MushroomListCandidateItem.
 */
package candidate2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import app.ui.color.TintedDrawableLite;
import app.util2.DisplayUtils;
import app.util2.ViewUtils;

import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

public class MushroomMenuCandidateItem extends BaseCandidateItem {

    public MushroomMenuCandidateItem() {
        setKey("candidate_mushroom");
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icn_menu_off);
    }

    /**
     * Always returns false, so this item and MushroomListCandidateItem never report a red point.
     */
    @Override
    public boolean isAvailable(Context context) {
        RedPointManager.getInstance().isCooldownOver(context);
        return false;
    }

    @Override
    public Drawable createIconDrawable(ThemeConfig themeConfig, Context context, String colorKey) {
        if (themeConfig == null) {
            themeConfig = ThemeManager.getInstance().getTheme();
        }
        Drawable drawable = null;
        if (themeConfig != null) {
            drawable = themeConfig.getDrawable("candidate", "candidate_icon_setting");
            // defaultIcon tracks whether the theme lacks candidate_icon_setting and is left
            // unchanged when no theme is available.
            setDefaultIcon(drawable == null);
        }
        // Unlike the clipboard item, this method makes no iconPadding change. Themed icons on
        // tablets with a non-built-in theme are scaled 1.6 times, e.g. 30 to 48.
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
        // Default icons are resized by scale, e.g. height 48 at scale 0.5 gives 24x24, then tinted
        // with the theme's color list for colorKey if one exists; the tint's state lock follows
        // tintEnabled.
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
