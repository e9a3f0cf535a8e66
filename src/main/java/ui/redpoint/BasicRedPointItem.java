/*
 * Base red-point menu item holding a title, an icon resource and local flags, with its badge state
 * kept in RedPointManager under getKey. Binding a view consumes the badge: if RedPointManager
 * still shows it, it is cleared, an event is logged with the key, and the referenced view is
 * invalidated. checked and redPointVisible are set only through their setters and are independent
 * of RedPointManager.
 */
package ui.redpoint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeConfig;

import java.lang.ref.WeakReference;

import app.keyboard.action.CandidateActionListener;

public class BasicRedPointItem implements RedPointItem {
    private String defaultTitle;
    private int iconRes;
    private String customTitle;
    private boolean checked;
    private boolean redPointVisible;

    protected String key;
    /**
     * Null unless assigned, in which case consumeRedPoint skips the redraw.
     */
    protected WeakReference<View> viewRef;

    public BasicRedPointItem(String title, int iconRes) {
        this.defaultTitle = title;
        this.iconRes = iconRes;
    }


    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(iconRes);
    }

    @Override
    public boolean isRedPointVisible() {
        return redPointVisible;
    }

    @Override
    public void bindView(GLView dataView, CandidateActionListener actionListener) {
        // Binding consumes the badge and ignores actionListener.
        consumeRedPoint(dataView.getContext());
    }

    @Override
    public boolean isAvailable(Context context) {
        return RedPointManager.getInstance().shouldShowRedPoint(context, getKey());
    }

    public void consumeRedPoint(Context context) {
        boolean shouldShow = isAvailable(context);
        if(shouldShow) {
            // The badge is cleared only when RedPointManager still reports it, so repeated binds
            // log the event at most once per badge.
            RedPointManager.getInstance().clearRedPoint(context, getKey());
            StatisticManager2.sendEvent(200198, getKey());
            if(viewRef != null && viewRef.get() != null) {
                viewRef.get().invalidate();
            }
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCustomTitle(String title) {
        this.customTitle = title;
    }

    public void setRedPointVisible(boolean show) {
        this.redPointVisible = show;
    }

    @Override
    public String getTitle(Context context) {
        // customTitle wins only when it is neither null nor empty. For example, setCustomTitle("")
        // falls back to defaultTitle.
        if(!TextUtils.isEmpty(customTitle)) {
            return customTitle;
        }
        return defaultTitle;
    }

    @Override
    public String getKey() {
        // Without an explicit key, the key is the runtime class's full name, so each subclass gets
        // its own key.
        return key == null ? getClass().getName() : key;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public Drawable createIconDrawable(ThemeConfig themeConfig, Context context, String key) {
        // themeConfig and key are ignored, so the icon is always built from iconRes.
        return getIcon(context);
    }
}
