package sprite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import app.scene3d.PlaneMesh;

/**
 * A plane showing one image, sized to the image once it is loaded.
 */
public class Sprite extends PlaneMesh {
    public Sprite() {
        super(1, 1);
    }

    /** Reads the image from the stream and shows it at its own size; an unreadable one shows nothing. */
    public void load(InputStream in) {
        Bitmap bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
        if (bitmap == null) {
            setVisible(false);
            return;
        }
        setSize(bitmap.getWidth(), bitmap.getHeight());
        setBitmap(bitmap);
    }
}
