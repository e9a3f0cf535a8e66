/*
 * Holds one color three ways: as 0–255 ints, as alpha-premultiplied 0–1 floats and as a packed
 * ARGB int. setArgbComponents keeps all three in step, and every constructor except the
 * no-argument one goes through it. applyScale derives a further scaled copy from the premultiplied
 * array.
 */
package render5;

import android.graphics.Color;

public class Color4 {
    public int red;
    public int green;
    public int blue;
    public int alpha;
    public float redScale;
    public float greenScale;
    public float blueScale;
    public float alphaScale;
    public int argb;
    public float[] rgbaFloats = new float[4];
    public float[] scaledRgba = new float[4];

    public Color4() {
        reset();
    }

    public Color4(int r, int g, int b, int a) {
        setArgbComponents(a, r, g, b);
    }

    public Color4(int argb) {
        setColor(argb);
    }

    public void applyScale(float f) {
        this.scaledRgba[0] = this.rgbaFloats[0] * f;
        this.scaledRgba[1] = this.rgbaFloats[1] * f;
        this.scaledRgba[2] = this.rgbaFloats[2] * f;
        this.scaledRgba[3] = this.rgbaFloats[3] * f;
    }

    public void setColor(int argb) {
        setArgbComponents(Color.alpha(argb), Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    public void setArgbComponents(int a, int r, int g, int b) {
        this.alpha = a;
        this.red = r;
        this.green = g;
        this.blue = b;
        // Channels are premultiplied by alpha, so for a=128 and r=255 the red scale is about
        // 0.502, not 1.
        float a01 = a / 255.0f;
        this.alphaScale = a01;
        this.redScale = (r / 255.0f) * a01;
        this.greenScale = (g / 255.0f) * a01;
        this.blueScale = (b / 255.0f) * a01;
        this.rgbaFloats[0] = this.redScale;
        this.rgbaFloats[1] = this.greenScale;
        this.rgbaFloats[2] = this.blueScale;
        this.rgbaFloats[3] = a01;
        this.argb = Color.argb(a, r, g, b);
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * True unless every scale is exactly 1, so only opaque white counts as untinted.
     */
    public boolean hasTint() {
        return (this.alphaScale == 1.0f && this.redScale == 1.0f && this.greenScale == 1.0f && this.blueScale == 1.0f) ? false : true;
    }

    /**
     * Restores opaque-white ints, scales and argb (-1 is 0xFFFFFFFF), but leaves rgbaFloats and
     * scaledRgba as they were.
     */
    public void reset() {
        this.alpha = 255;
        this.blue = 255;
        this.green = 255;
        this.red = 255;
        this.alphaScale = 1.0f;
        this.blueScale = 1.0f;
        this.greenScale = 1.0f;
        this.redScale = 1.0f;
        this.argb = -1;
    }

    public Color4 copy() {
        // Rebuilt from the 0–255 ints, so the copy's scaledRgba starts empty rather than carrying
        // the source's scaled values.
        return new Color4(this.red, this.green, this.blue, this.alpha);
    }
}
