/*
 * Common first step of every applySkin, reached through super.
 */
package skin;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeManager;

public abstract class SkinApplyBase extends Skin {
    public SkinApplyBase(String id) {
        super(id);
    }

    @Override
    public void applySkin(Context context, int source) {
        // remember the current theme as the previous one before switching
        String themeId = ThemeManager.getInstance().getThemeId2();
        // Runs before subclasses write the new id, so the old one is what gets saved; an empty id
        // leaves the saved value unchanged.
        if (!TextUtils.isEmpty(themeId)) {
            ThemeManager.getInstance().setPreThemeId(themeId);
        }
        StatisticManager2.sendEvent(302000, id);
    }
}
