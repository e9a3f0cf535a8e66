/*
 * An abstract GL layout that shows the icon of a RedPointItem and, when allowed, draws a red point
 * beside it. setItem stores the item and colour key and rebuilds the icon through updateIcon. That
 * step needs a theme, which only arrives through onThemeChanged2 after the view attaches and
 * registers with ThemeManager. On every onDraw the view decides whether to draw the point from the
 * hidden flag, the item's availability and RedPointManager's per-key limit. Subclasses supply the
 * stub holding the image view, plus the refresh and attach hooks that RefreshTask and
 * AttachListener call through weak references.
 */
package candidate.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewStub;
import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;
import com.baidu.simeji.App;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;
import com.glfressco.view.GLSimpleDraweeView;

import app.util2.DisplayUtils;
import prefs.UserPreference;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class RedPointView extends GLRelativeLayout implements RedPointHost, ThemeManager.ThemeChangeListener {
    /**
     * Both sizes come from dp values, so they scale with density: at density 2.0 the radius is 8
     * px and the offset 20 px.
     */
    private final int pointRadius;
    private final int pointOffset;
    private GLViewStub stub;
    protected RedPointItem item;
    protected GLSimpleDraweeView imageView;
    private boolean hidden;
    protected ThemeConfig skin;
    protected String iconColor = "icon_color";
    protected String key;
    protected boolean attached;
    private Paint paint = new Paint();
    /**
     * Created once per view and holds the view only weakly, so a queued run after the view is gone
     * does nothing.
     */
    protected RefreshTask refreshTask = new RefreshTask(this);

    public RedPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
        pointOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.color_red_point));

        // The skin argument is null here, so this call returns at once. The icon is first built by
        // a later setItem or theme change.
        updateIcon(null);
    }

    // Draws the configured red point image if one is stored for this item, otherwise a plain red circle
    private void drawRedPoint(Canvas canvas) {
        // The image path is stored per item under 'red_point_style' followed by the item's key. A
        // missing or empty value falls through to the plain circle.
        String iconPath = UserPreference.getString(App.requireInstance(), "red_point_style" + item.getKey(), null);
        if (!TextUtils.isEmpty(iconPath)) {
            File file = new File(iconPath);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap originBitMap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // A file that exists but cannot be decoded also gets the plain circle.
                if (originBitMap == null) {
                    canvas.drawCircle(getMeasuredWidth() / 2 + (int) (pointOffset * 1.6), getMeasuredHeight() / 2 - pointOffset, pointRadius, paint);
                    return;
                }
                // The image is scaled to exactly 16 by 16 dp whatever its source shape.
                Bitmap bitMap = Bitmap.createScaledBitmap(originBitMap, DisplayUtils.dpToPx(App.requireInstance(), 16f), DisplayUtils.dpToPx(App.requireInstance(), 16f), true);
                // Example with a 100 by 80 px view and a 20 px offset: the image's top-left corner
                // is at (52, 4), and the fallback circle is centred at (82, 20).
                canvas.drawBitmap(bitMap, getMeasuredWidth() / 2 + (int) (pointOffset * 0.1), getMeasuredHeight() / 2 - (int) (pointOffset * 1.8), null);
            } else {
                canvas.drawCircle(getMeasuredWidth() / 2 + (int) (pointOffset * 1.6), getMeasuredHeight() / 2 - pointOffset, pointRadius, paint);
            }
        } else {
            canvas.drawCircle(getMeasuredWidth() / 2 + (int) (pointOffset * 1.6), getMeasuredHeight() / 2 - pointOffset, pointRadius, paint);
        }
    }

    public void setItem(RedPointItem item, String iconColor) {
        this.item = item;
        this.iconColor = iconColor;
        // This uses the last skin received from the theme callback. If none has arrived yet, no
        // icon is set.
        updateIcon(skin);
    }

    @Override
    public void setItem(RedPointItem item) {
        setItem(item, "icon_color");
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void updateIcon(ThemeConfig skin) {
        if (item == null || iconColor == null || skin == null || getContext() == null) {
            return;
        }
        // The image view stays null while Fresco is not initialized, and then no drawable is set.
        ensureImageView();
        if (imageView != null) {
            imageView.setImageDrawable(item.createIconDrawable(skin, getContext(), iconColor));
        }
    }

    @Override
    public GLView getView() {
        return this;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public RedPointItem getItem() {
        return item;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (item != null) {
            // Registration happens only if an item is bound at attach time. Setting an item after
            // attach does not register the view here.
            ThemeManager.getInstance().addListener(this, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The key is cleared on every detach, so getKey returns null until setKey is called again.
        setKey(null);
        attached = false;
        if (item != null) {
            ThemeManager.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The point is drawn only when all four conditions hold: the view is not hidden, an item
        // is bound, the item is available, and RedPointManager allows the item's key.
        if (!hidden && item != null && item.isAvailable(getContext()) && RedPointManager.getInstance().isLimitAvailable(getItem().getKey())) {
            canvas.save();
            drawRedPoint(canvas);
            canvas.restore();
        } else {
            canvas.save();
            canvas.restore();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stub = createStub();
    }

    protected abstract GLViewStub createStub();

    @Override
    public void onThemeChanged2(ThemeConfig skin) {
        // The check compares by reference, so the same ThemeConfig object delivered twice rebuilds
        // the icon once. A null skin is ignored.
        if (skin != null && this.skin != skin) {
            this.skin = skin;
            updateIcon(skin);
        }
    }

    public String getKey() {
        return key;
    }

    protected void ensureImageView() {
        // Succeeds at most once. After the stub is inflated it is set to null and the view is
        // kept; without a stub, the view is looked up by id.
        if (App.requireInstance().isFrescoInitialized() && imageView == null) {
            if (stub != null) {
                imageView = (GLSimpleDraweeView) stub.inflate();
                stub = null;
            } else {
                imageView = (GLSimpleDraweeView) findViewById(R.id.control_operation_view);
            }
        }
    }

    public abstract void onViewAttached(String key, boolean flag);

    public abstract void onRefresh();

    public static final class RefreshTask implements Runnable {

        private WeakReference<RedPointView> viewRef;

        public RefreshTask(RedPointView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (viewRef == null) {
                return;
            }
            final RedPointView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.onRefresh();
        }
    }

    /**
     * One-shot hook: on the first attach it forwards the key and flag captured at creation to
     * onViewAttached. Detach is ignored.
     */
    public static final class AttachListener implements GLView.OnAttachStateChangeListener {
        private WeakReference<RedPointView> viewRef;
        private String key;
        private boolean flag;

        public AttachListener(RedPointView view, String key, boolean flag) {
            viewRef = new WeakReference<>(view);
            this.key = key;
            this.flag = flag;
        }

        @Override
        public void onViewAttachedToWindow(GLView v) {
            if (viewRef == null) {
                return;
            }
            final RedPointView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Removing itself first means this listener runs only once, even if the view is
            // attached again later.
            view.removeOnAttachStateChangeListener(this);
            view.onViewAttached(key, flag);

        }

        @Override
        public void onViewDetachedFromWindow(GLView v) {
        }
    }
}
