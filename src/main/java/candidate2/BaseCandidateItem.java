/*
 * Base for candidate-bar items that holds the red-point key, the icon scale and the tint flags
 * shared by the subclasses. A tap reaches bindView, which consumes the item's red point.
 * consumeRedPoint asks isAvailable, clears the point through RedPointManager under getKey, logs
 * the event and repaints the attached view. Subclasses build their icons in createIconDrawable and
 * pass default icons through scaleIcon.
 */
package candidate2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.keyboard.action.CandidateActionListener;
import candidate.holder.RedPointItem;
import app.util2.ViewUtils;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager2;

import java.lang.ref.WeakReference;

public abstract class BaseCandidateItem implements RedPointItem {
    protected boolean defaultIcon;
    /**
     * Held weakly so the item does not keep a detached view alive; it is set by attachView and
     * only used for repainting.
     */
    protected WeakReference<GLView> viewRef;
    protected String key;
    protected boolean tintEnabled;

    protected float scale = 1;

    protected int iconPadding = 0;//drawble默认四边的padding

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        consumeRedPoint(container.getContext());
    }

    @Override
    public boolean isAvailable(Context context) {
        if (!RedPointManager.getInstance().isNormalInput()) {
            return false;
        }
        return RedPointManager.getInstance().shouldShowRedPoint(context, getKey());
    }

    /**
     * Resizes the icon to a square of intrinsic height times scale, e.g. height 24 at scale 0.8
     * gives 19x19 after int truncation; a zero intrinsic height returns null rather than the
     * input.
     */
    public Drawable scaleIcon(Drawable icon) {
        if (icon == null) return icon;
        Drawable drawable = null;
        int drawableHeight = icon.getIntrinsicHeight();
        if (drawableHeight != 0) {
            drawable = ViewUtils.scaleDrawable(icon, (int) (drawableHeight * scale), (int) (drawableHeight * scale));
        }
        return drawable;
    }

    public void consumeRedPoint(Context context) {
        if (isAvailable(context)) {
            RedPointManager.getInstance().clearRedPoint(context, getKey());
            StatisticManager2.sendEvent(200198, getKey());
            // The view is repainted only when attachView was called and the view has not been
            // collected.
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().invalidate();
            }
        }
    }

    public void attachView(GLView glView) {
        viewRef = new WeakReference<>(glView);
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        // Without setKey the key falls back to the class name, so subclasses that set no key still
        // get a distinct red-point key.
        return key == null ? this.getClass().getName() : key;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(boolean defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

}
