package candidate2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import app.keyboard.action.CandidateActionListener;
import app.ui.color.TintedDrawableLite;
import app.util2.DisplayUtils;
import app.util2.ViewUtils;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.voice.VoiceManager;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

/**
 * Candidate-bar item for voice input: a click starts voice input. A skin shows it only when it
 * draws the voice icon itself; other themes always do.
 */
public class VoiceCandidate extends BaseCandidateItem {

    public VoiceCandidate() {
        setKey("candidate_voice");
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_guide_voice);
    }

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        super.bindView(container, listener);
        VoiceManager.getInstance().startVoiceInput(null, false, 0);
    }

    public static boolean isVoiceAvailable(ThemeConfig theme) {
        if (!(theme instanceof SkinTheme)) {
            return true;
        }
        return theme.getDrawable("candidate", "candidate_icon_voice") != null;
    }

    @Override
    public Drawable createIconDrawable(ThemeConfig themeConfig, Context context, String colorKey) {
        if (themeConfig == null) {
            themeConfig = ThemeManager.getInstance().getTheme();
        }
        Drawable drawable = null;
        if (themeConfig != null) {
            drawable = themeConfig.getDrawable("candidate", "candidate_icon_voice");
            // Stays from the last call when no theme is found.
            setDefaultIcon(drawable == null);
        }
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
        // The built-in icon is scaled, then tinted by colorKey when the theme has a color list.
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
