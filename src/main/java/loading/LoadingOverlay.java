/*
 * Draws the base drawable, then the loading drawable centred on the canvas in a 32 dp square that
 * reaches 16 dp from the centre on each side.
 */
package loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.facemoji.keyboard.R;

import graphics.BaseDrawable;

import app.util2.DisplayUtils;

public class LoadingOverlay extends BaseDrawable {
    private Context context;

    public LoadingOverlay(Context context, int value) {
        super(value);
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The drawable is fetched from resources on every draw. If 16 dp is 48 px, a 200x100
        // canvas gives bounds (52, 2, 148, 98).
        Drawable loadingDrawable = this.context.getResources().getDrawable(R.drawable.skin_gallery_list_loading);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        loadingDrawable.setBounds(width / 2 - DisplayUtils.dpToPx(this.context, 16.0f), height / 2 - DisplayUtils.dpToPx(this.context, 16.0f), width / 2 + DisplayUtils.dpToPx(this.context, 16.0f), height / 2 + DisplayUtils.dpToPx(this.context, 16.0f));
        loadingDrawable.draw(canvas);
    }
}
