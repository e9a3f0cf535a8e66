/*
 * Draws a red dot, or a downloaded badge image, over the GL image whenever RedPointManager says
 * this view's key should show. setKey must be called first, because isAvailable stays false while
 * the key is null. Each onDraw that passes the check sends statistic event 200197 with the key and
 * then paints. The event therefore fires on every redraw, not once per display. The badge path
 * comes from the "red_point_style" preference that RedPointManager.updateFromBean writes.
 */
package com.baidu.simeji.common.redpoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

import java.io.File;

import app.util2.DisplayUtils;
import app.util2.BitmapUtils;

import prefs.UserPreference;

import app.emoji.EmojiKeyProvider;

public class GLRedPointCandidateView extends GLImageView implements EmojiKeyProvider {

    //半径
    private final int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    /**
     * The offset is 10dp in pixels and places the dot at (width/2 + 1.6·offset, height/2 −
     * offset). At density 2, offset is 20, so the dot sits at (w/2+32, h/2−20) with radius 8.
     */
    private final int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

    private String key;
    private Paint paint = new Paint();

    public GLRedPointCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.color_red_point));
    }

    private void drawRedPoint(Canvas canvas) {
        // A null or empty path falls back to the plain dot below.
        String path = UserPreference.getString(App.requireInstance(), "red_point_style" + key, null);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapUtils.decodeFile(file.getAbsolutePath(), options);
                // The badge is decoded from disk and scaled to 16dp square on every draw.
                bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtils.dpToPx(App.requireInstance(), 16),
                        DisplayUtils.dpToPx(App.requireInstance(), 16), true);
                // The (int) casts truncate. With offset 20 the badge's top-left corner is at
                // (w/2+2, h/2−36), which puts it above and to the right of the center.
                canvas.drawBitmap(bitmap, getMeasuredWidth() / 2 + (int) (offset * 0.1),
                        getMeasuredHeight() / 2 - (int) (offset * 1.8), null);
            } else {
                // The path is stored before its download finishes, so until the file exists the
                // plain dot is drawn instead.
                canvas.drawCircle(getMeasuredWidth() / 2 + (int) (offset * 1.6), getMeasuredHeight() / 2 - offset, radius, paint);
            }

        } else {
            canvas.drawCircle(getMeasuredWidth() / 2 + (int) (offset * 1.6), getMeasuredHeight() / 2 - offset, radius, paint);
        }

    }

    @Override
    public boolean isAvailable(Context context) {
        return key != null && RedPointManager.getInstance().shouldShowRedPoint(context, key);
    }

    @Override
    public String getKey() {
        return key;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This check reads preferences, the manager caches and the editor state on each draw.
        if (isAvailable(getContext())) {
            StatisticManager2.sendEvent(200197, getKey());
            drawRedPoint(canvas);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }
}
