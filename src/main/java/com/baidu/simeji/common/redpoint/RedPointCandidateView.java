/*
 * Paints a red-point hint over a platform ImageView whenever RedPointManager approves its key.
 * setKey must run before drawing matters, since a null key makes isAvailable false. Every approved
 * onDraw both reports statistic event 200197 and paints, so redraws repeat the event. The hint is
 * either a 16dp badge loaded from the file path stored under "red_point_style" plus the key, or an
 * anti-aliased dot in the red-point color.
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
import android.widget.ImageView;

import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.statistic.StatisticManager2;

import java.io.File;

import app.util2.DisplayUtils;
import app.util2.BitmapUtils;

import prefs.UserPreference;

import app.ime.AppState;

import app.emoji.EmojiKeyProvider;

public class RedPointCandidateView extends ImageView implements EmojiKeyProvider {

    //半径
    private final int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    /**
     * The offset is 10dp converted to pixels. With offset 20, the dot center is (w/2+32, h/2−20)
     * and the badge top-left is (w/2+2, h/2−36).
     */
    private final int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

    private String key;
    private Paint paint = new Paint();

    public RedPointCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.color_red_point));
    }

    private void drawRedPoint(Canvas canvas) {
        // This reads the same preference that RedPointManager.updateFromBean fills with the badge
        // file path.
        String path = UserPreference.getString(AppState.getContext(), "red_point_style"+key, null);
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if(file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapUtils.decodeFile(file.getAbsolutePath(), options);
                // The bitmap is decoded and rescaled on each draw call rather than cached.
                bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtils.dpToPx(AppState.getContext(), 16),
                        DisplayUtils.dpToPx(AppState.getContext(), 16), true);
                canvas.drawBitmap(bitmap, getMeasuredWidth() / 2 + (int) (offset * 0.1),
                        getMeasuredHeight() / 2 - (int) (offset * 1.8), null);
            } else {
                // The badge path is saved before the download completes, so a missing file falls
                // back to the dot.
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
        // The same availability test as isAvailable, so caches and editor checks in
        // RedPointManager decide every frame.
        if (isAvailable(getContext())) {
            StatisticManager2.sendEvent(200197, getKey());
            drawRedPoint(canvas);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }
}
