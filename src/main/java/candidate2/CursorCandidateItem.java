/*
 * Candidate item whose icon is the theme's candidate_icon_move drawable or, when the theme lacks
 * it, the built-in cursor selector tinted with the theme's color list for colorKey. It sets no
 * key, so its red-point key is its class name.
 */
package candidate2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import app.ui.color.TintedDrawableLite;
import app.util2.DisplayUtils;
import app.util2.ViewUtils;

import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

public class CursorCandidateItem extends BaseCandidateItem {

    @Override
    public Drawable getIcon(Context context) {
        Drawable drawable;
        if (DisplayUtils.isTablet()) {
            drawable = context.getResources().getDrawable(R.drawable.selector_icon_cursor);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.selector_icon_cursor);
        }
        return drawable;
    }

    @Override
    public Drawable createIconDrawable(ThemeConfig themeConfig, Context context, String colorKey) {
        Drawable drawable = null;
        if (themeConfig == null) {
            themeConfig = ThemeManager.getInstance().getTheme();
        }
        if (themeConfig != null) {
            drawable = themeConfig.getDrawable("candidate", "candidate_icon_move");
        }
        // Tinting applies only when a theme exists but lacks the move icon; unlike the sibling
        // items this path never calls setDefaultIcon or scaleIcon.
        if (drawable == null && themeConfig != null) {
            ColorStateList colorStateList = themeConfig.getColorStateList("candidate", colorKey);
            if (colorStateList != null) {
                drawable = new TintedDrawableLite(getIcon(context), colorStateList);
                ((TintedDrawableLite) drawable).setStateLocked(tintEnabled);
            }
        }
        // The built-in icon is used untinted when there is no theme or no color list; a tinted
        // fallback is non-null, so on tablets with a non-built-in theme it is also scaled by 1.6.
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
        return drawable;
    }
}
