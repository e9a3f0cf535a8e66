/*
 * Shows a candidate-bar icon for a bound RedPointItem and draws a red point badge over it when
 * allowed. The icon comes from the item's createIconDrawable, given the stored theme and a color
 * key; bindItem or setItem supply the item and key, and onThemeChanged2 supplies the theme. The
 * theme listener is added on attach only if an item is already bound. onDraw draws the icon, then
 * the badge when the item is available, its red point limit allows it and it isn't hidden. The
 * badge is either an image file whose path is stored in preferences under the item's key, or a red
 * circle.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.emoji.EmojiKeyProvider;
import app.util2.DisplayUtils;
import app.util2.BitmapUtils;

import candidate.holder.RedPointHost;
import candidate.holder.RedPointItem;

import candidate2.ThemeCandidate;

import prefs.UserPreference;

import java.io.File;

public class CandidateItemView extends GLImageView implements RedPointHost, ThemeManager.ThemeChangeListener {
    private RedPointItem item;
    private boolean attached = false;
    /**
     * Both sizes are pixels converted from dp (10 and 4); at density 2 they are 20 and 8.
     */
    private final int dotSize;
    private final int smallRadius;
    private Paint paint;
    private ThemeConfig theme;
    /**
     * Passed to createIconDrawable to choose the icon tint; bindItem can replace it.
     */
    private String colorKey = "icon_color";
    /**
     * Set through setHidden; when true onDraw skips the badge.
     */
    private boolean redPointHidden;

    public CandidateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setScaleType(ScaleType.CENTER_INSIDE);

        smallRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.color_red_point));

        // The theme is still null here, so nothing is set; the icon appears once a theme arrives.
        updateIcon(null);
    }

    /**
     * Circle example: width 100, height 50, dotSize 20 gives center (82, 5) with radius 8; a
     * missing path, missing file or failed decode all fall back to this circle.
     */
    private void drawRedPoint(Canvas canvas) {
        // Relies on item being non-null, which onDraw checks before calling.
        String filePath = UserPreference.getString(App.requireInstance(), "red_point_style" + item.getKey(), null);
        if (TextUtils.isEmpty(filePath)) {
            //default red point
            canvas.drawCircle(getMeasuredWidth() / 2 + (int) (1.6 * dotSize), getMeasuredHeight() / 2 - dotSize, smallRadius, paint);
        } else {
            File cacheFile = new File(filePath);
            if (cacheFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapUtils.decodeFile(cacheFile.getAbsolutePath(), options);
                if (bitmap == null) {
                    canvas.drawCircle(getMeasuredWidth() / 2 + (int) (1.6 * dotSize), getMeasuredHeight() / 2 - dotSize, smallRadius, paint);
                    return;
                }
                // The image is decoded and scaled to 16dp square on every draw; with dotSize 20 in
                // a 100 by 50 view its top-left is (52, -11).
                bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtils.dpToPx(App.requireInstance(), 16f), DisplayUtils.dpToPx(App.requireInstance(), 16f), true);
                canvas.drawBitmap(bitmap, getMeasuredWidth() / 2 + (int) (0.1 * dotSize), getMeasuredHeight() / 2 - (int) (1.8 * dotSize), null);
            } else {
                canvas.drawCircle(getMeasuredWidth() / 2 + (int) (1.6 * dotSize), getMeasuredHeight() / 2 - dotSize, smallRadius, paint);
            }
        }

    }

    @Override
    public GLView getView() {
        return this;
    }

    @Override
    public void setHidden(boolean hidden) {
        redPointHidden = hidden;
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
            ThemeManager.getInstance().addListener(this, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removal runs whenever the view was attached, even if no listener was added because no
        // item was bound.
        if (attached) {
            ThemeManager.getInstance().removeListener(this);
        }
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing stops entirely for a missing or recycled bitmap, since Android's Canvas rejects
        // recycled bitmaps.
        if (getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable db = (BitmapDrawable) getDrawable();
            Bitmap bp = null;
            if (db != null) {
                bp = db.getBitmap();
                if (bp == null || bp.isRecycled()) {
                    return;
                }
            }
        }
        super.onDraw(canvas);
        EmojiKeyProvider provider = item;
        // The badge needs four things at once: not hidden, an item, the item available in this
        // context, and the item's key within the red point limit.
        if (!redPointHidden && provider != null && provider.isAvailable(getContext()) && RedPointManager.getInstance().isLimitAvailable(getItem().getKey())) {
            canvas.save();
            drawRedPoint(canvas);
            canvas.restore();
        } else {
            canvas.save();
            canvas.restore();
        }
    }

    @Override
    public void setItem(RedPointItem item) {
        // setItem always uses the default icon_color key.
        bindItem(item, "icon_color");
    }

    @Override
    public void onThemeChanged2(ThemeConfig newTheme) {
        // The identity check skips rebuilding the icon when the same theme instance is delivered
        // again.
        if (newTheme != null && this.theme != newTheme) {
            this.theme = newTheme;
            updateIcon(theme);
        }
    }

    public void bindItem(RedPointItem value, String key) {
        this.item = value;
        this.colorKey = key;
        // Uses the stored theme; before any theme change arrives this does nothing and the icon
        // waits for onThemeChanged2.
        updateIcon(this.theme);
    }

    public void refreshIcon() {
        if (this.item != null && this.theme != null) {
            setImageDrawable(this.item.createIconDrawable(this.theme, getContext(), this.colorKey));
        }
    }

    public void updateIcon(ThemeConfig newTheme) {
        if (this.item != null && this.colorKey != null && newTheme != null && getContext() != null) {
            // ThemeCandidate items are built from the stored theme via refreshIcon, others from
            // the argument; in each call inside this class both are the same object.
            if (this.item instanceof ThemeCandidate) {
                refreshIcon();
            } else {
                setImageDrawable(this.item.createIconDrawable(newTheme, getContext(), this.colorKey));
            }
        }
    }
}
