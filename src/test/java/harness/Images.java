package harness;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.glfressco.view.GLSimpleDraweeView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What an image view draws (Android or GL), in one short token for show and keyboard: its image
 * drawn as the view draws it (its colour filter too), by its size and the colour most of it shows
 * ({@code img=96x96 #ff3366}; a colour without a size of its own: {@code img=#ff3366}); where it
 * shows nothing yet, the address it loads from ({@code src=…}, a Fresco view's).
 */
final class Images {
    private Images() {
    }

    private static final Pattern URI = Pattern.compile("uri=([^,}\\s]+)");

    static void describe(StringBuilder b, Object v) {
        Drawable d;
        DraweeController controller;
        int w, h;
        if (v instanceof ImageView) {
            d = ((ImageView) v).getDrawable();
            controller = v instanceof DraweeView ? ((DraweeView<?>) v).getController() : null;
            w = ((View) v).getWidth();
            h = ((View) v).getHeight();
        } else if (v instanceof GLImageView) {
            d = ((GLImageView) v).getDrawable();
            controller = v instanceof GLSimpleDraweeView ? ((GLSimpleDraweeView) v).getController() : null;
            w = ((GLImageView) v).getWidth();
            h = ((GLImageView) v).getHeight();
        } else {
            return;
        }
        String colour = null;
        try {
            colour = d == null ? null : colour(d, w, h);
        } catch (RuntimeException e) {
            colour = null;
        }
        Matcher source = controller == null ? null : URI.matcher(controller.toString());
        if (colour == null && source != null && source.find()) {
            b.append(" src=").append(source.group(1));
        } else if (d != null) {
            boolean sized = d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
            b.append(" img=").append(sized ? d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + " " : "")
                    .append(colour == null ? "clear" : colour);
        }
    }

    /** The colour most of the drawable's drawn pixels show (#rrggbb, or #aarrggbb where see-through); null where it draws none. */
    static String colour(Drawable d, int viewWidth, int viewHeight) {
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : viewWidth;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : viewHeight;
        if (w <= 0 || h <= 0) w = h = 1;
        float k = Math.min(1f, 64f / Math.max(w, h));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(w * k)), Math.max(1, Math.round(h * k)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(k, k);
        // Drawn off the view: its callback held back, its bounds put back.
        Drawable.Callback callback = d.getCallback();
        Rect bounds = d.copyBounds();
        d.setCallback(null);
        try {
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
        } finally {
            d.setBounds(bounds);
            d.setCallback(callback);
        }
        Map<Integer, Integer> counts = new HashMap<>();
        int best = 0, most = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if ((c >>> 24) == 0) continue;
                int n = counts.merge(c, 1, Integer::sum);
                if (n > most) {
                    most = n;
                    best = c;
                }
            }
        }
        bitmap.recycle();
        if (most == 0) return null;
        return (best >>> 24) == 0xff ? String.format("#%06x", best & 0xffffff) : String.format("#%08x", best);
    }
}
