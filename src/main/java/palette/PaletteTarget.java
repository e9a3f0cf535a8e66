/*
 * Describes six preset targets. Each holds three-slot arrays for saturation and lightness (min,
 * target, max) and weights for saturation, luma and population, all read through the getters. The
 * static block builds each preset from the constructor defaults and overrides some slots with the
 * helper setters. normalizeWeights rescales the positive weights so that they sum to 1.
 */
package palette;

import androidx.annotation.FloatRange;

public final class PaletteTarget {
    public static final PaletteTarget VIBRANT;
    public static final PaletteTarget LIGHT_VIBRANT;
    public static final PaletteTarget DARK_VIBRANT;
    public static final PaletteTarget MUTED;
    public static final PaletteTarget LIGHT_MUTED;
    public static final PaletteTarget DARK_MUTED;
    /**
     * Slot 0 is the minimum, slot 1 the target and slot 2 the maximum, as the getters show, and
     * lightnesses use the same layout.
     */
    final float[] saturations;
    final float[] lightnesses;
    /**
     * Slot 0 weighs saturation, slot 1 luma and slot 2 population.
     */
    final float[] weights;
    /**
     * Set to true by the constructor and read by isExclusive.
     */
    boolean exclusive;

    static {
        VIBRANT = new PaletteTarget();
        LIGHT_VIBRANT = new PaletteTarget();
        DARK_VIBRANT = new PaletteTarget();
        MUTED = new PaletteTarget();
        LIGHT_MUTED = new PaletteTarget();
        DARK_MUTED = new PaletteTarget();
        // Each preset starts from the constructor defaults and overrides only some slots. For
        // example, LIGHT_VIBRANT gets lightness min 0.55 and target 0.74 but keeps max 1.0.
        PaletteTarget.setMutedLightness(VIBRANT);
        PaletteTarget.setVibrantSaturation(VIBRANT);
        PaletteTarget.setLightLightness(LIGHT_VIBRANT);
        PaletteTarget.setVibrantSaturation(LIGHT_VIBRANT);
        PaletteTarget.setDarkLightness(DARK_VIBRANT);
        PaletteTarget.setVibrantSaturation(DARK_VIBRANT);
        // MUTED ends with lightness 0.3/0.5/0.7 and saturation 0/0.3/0.4, while VIBRANT shares
        // that lightness but has saturation 0.35/1.0/1.0.
        PaletteTarget.setMutedLightness(MUTED);
        PaletteTarget.setMutedSaturation(MUTED);
        PaletteTarget.setLightLightness(LIGHT_MUTED);
        PaletteTarget.setMutedSaturation(LIGHT_MUTED);
        PaletteTarget.setDarkLightness(DARK_MUTED);
        PaletteTarget.setMutedSaturation(DARK_MUTED);
    }

    PaletteTarget() {
        this.saturations = new float[3];
        this.lightnesses = new float[3];
        this.weights = new float[3];
        this.exclusive = true;
        this.setDefaultSaturations(this.saturations);
        this.setDefaultLightnesses(this.lightnesses);
        this.setDefaultWeights();
    }

    private static void setDarkLightness(PaletteTarget target) {
        // Dark presets keep the minimum at 0, giving lightness 0/0.26/0.45.
        target.lightnesses[1] = 0.26f;
        target.lightnesses[2] = 0.45f;
    }

    private static void setLightLightness(PaletteTarget target) {
        target.lightnesses[0] = 0.55f;
        target.lightnesses[1] = 0.74f;
    }

    private static void setMutedLightness(PaletteTarget target) {
        target.lightnesses[0] = 0.3f;
        target.lightnesses[1] = 0.5f;
        target.lightnesses[2] = 0.7f;
    }

    private static void setMutedSaturation(PaletteTarget target) {
        // The minimum saturation stays at the default 0.
        target.saturations[1] = 0.3f;
        target.saturations[2] = 0.4f;
    }

    private static void setVibrantSaturation(PaletteTarget target) {
        // The maximum saturation stays at the default 1.0.
        target.saturations[0] = 0.35f;
        target.saturations[1] = 1.0f;
    }

    private void setDefaultLightnesses(float[] values) {
        values[0] = 0.0f;
        values[1] = 0.5f;
        values[2] = 1.0f;
    }

    private void setDefaultSaturations(float[] values) {
        values[0] = 0.0f;
        values[1] = 0.5f;
        values[2] = 1.0f;
    }

    private void setDefaultWeights() {
        // These defaults already sum to 1.0, so normalizing them leaves them unchanged.
        this.weights[0] = 0.24f;
        this.weights[1] = 0.52f;
        this.weights[2] = 0.24f;
    }

    public float getLumaWeight() {
        return this.weights[1];
    }

    @FloatRange(from = 0.0, to = 1.0)
    public float getLightnessMax() {
        return this.lightnesses[2];
    }

    @FloatRange(from = 0.0, to = 1.0)
    public float getSaturationMax() {
        return this.saturations[2];
    }

    @FloatRange(from = 0.0, to = 1.0)
    public float getLightnessMin() {
        return this.lightnesses[0];
    }

    @FloatRange(from = 0.0, to = 1.0)
    public float getSaturationMin() {
        return this.saturations[0];
    }

    public float getPopulationWeight() {
        return this.weights[2];
    }

    public float getSaturationWeight() {
        return this.weights[0];
    }

    @FloatRange(from = 0.0, to = 1.0)
    public float getLightnessTarget() {
        return this.lightnesses[1];
    }

    @FloatRange(from = 0.0, to = 1.0)
    public float getSaturationTarget() {
        return this.saturations[1];
    }

    public boolean isExclusive() {
        return this.exclusive;
    }

    void normalizeWeights() {
        // Only positive weights are summed and scaled, while zero or negative ones stay as they
        // are. For example, weights 1, 2, 0 become 1/3, 2/3, 0.
        float f = 0.0f;
        int length = this.weights.length;
        for(int i = 0; i < length; ++i) {
            float weight = this.weights[i];
            if(weight > 0.0f) {
                f += weight;
            }
        }

        // With no positive weight the sum is 0 and nothing is divided.
        if(f != 0.0f) {
            length = this.weights.length;
            for(int i = 0; i < length; ++i) {
                if(this.weights[i] > 0.0f) {
                    this.weights[i] /= f;
                }
            }
        }
    }
}
