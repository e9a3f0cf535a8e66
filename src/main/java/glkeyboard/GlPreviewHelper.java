package glkeyboard;

import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;

/** The keyboard view's hold on the GL overlay its previews are placed on. */
public class GlPreviewHelper {
    private GLDrawingPreviewPlacerView placer;

    public void setPreviewPlacer(GLDrawingPreviewPlacerView placer) {
        this.placer = placer;
    }

    /** Takes every preview off the overlay. */
    public void clear() {
        if (placer != null) {
            placer.dismissPreviews();
        }
    }
}
