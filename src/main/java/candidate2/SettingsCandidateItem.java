/*
 * Candidate item keyed candidate_settings that, on tap, consumes its red point, logs the event and
 * sends the close key code as an input followed by a release. Its icon is the theme's
 * candidate_icon_down drawable, falling back to the built-in hide icon, with default icons scaled
 * by scale and tinted from the theme.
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

public class SettingsCandidateItem extends BaseCandidateItem {

    public SettingsCandidateItem() {
        setKey("candidate_settings");
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icn_hide);
    }

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        // super.bindView runs first, so the red point is consumed before the close code is sent.
        super.bindView(container, listener);
        StatisticManager2.onEvent(100103);
        listener.onCodeInput(InputViewSwitcher.CODE_CLOSE, 0, 0, false);
        listener.onReleaseKey(InputViewSwitcher.CODE_CLOSE, false);
    }

    @Override
    public Drawable createIconDrawable(ThemeConfig themeConfig, Context context, String colorKey) {
        if (themeConfig == null) {
            themeConfig = ThemeManager.getInstance().getTheme();
        }
        Drawable drawable = null;
        if (themeConfig != null) {
            drawable = themeConfig.getDrawable("candidate", "candidate_icon_down");
            // A theme without candidate_icon_down marks the icon as default; with no theme the
            // flag keeps its previous value.
            setDefaultIcon(drawable == null);
        }
        // Themed icons on tablets with a non-built-in theme are enlarged 1.6 times, e.g. height 50
        // gives 80x80.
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
        if (isDefaultIcon()) {
            drawable = scaleIcon(drawable);
            if (drawable != null && themeConfig != null) {
                ColorStateList colorStateList = themeConfig.getColorStateList("candidate", colorKey);
                // Without a color list for colorKey the default icon stays untinted; a tinted
                // result locks its state according to tintEnabled.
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
