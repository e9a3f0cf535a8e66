package keypreview;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * How the keys of a keyboard are drawn: label size and colour, the preview text colour, and the
 * alpha of labels and of the whole key (0 to 255).
 */
public class KeyDrawParams {
    public float labelSize;
    /** Size of the text in the key preview; 0 uses the label size. */
    public float previewTextSize;
    public Typeface typeface = Typeface.DEFAULT;
    public int textColor = Color.BLACK;
    public int previewTextColor = Color.BLACK;
    /** Alpha of the labels, 255 opaque. */
    public int labelAlpha = 255;
    /** Alpha of the whole key, 255 opaque. */
    public int alpha = 255;

    public KeyDrawParams() {
    }

    public KeyDrawParams(float labelSize, int textColor, int previewTextColor) {
        this.labelSize = labelSize;
        this.textColor = textColor;
        this.previewTextColor = previewTextColor;
    }
}
