/*
 * Supplies fixed ratios for sizing key previews relative to a key's draw width, several of which
 * switch on landscape orientation. resetSizeCache, called from KeyPreviewManager.release, clears
 * two static flags.
 */
package keypreview;

import app.ime.AppState;
import app.util2.DisplayUtils;

public final class PreviewSizes {

    private static boolean sizesCached;
    private static boolean sizesLoaded;

    public static float getBaseRatio() {
        return 1.33f;
    }

    public static float getWidthRatio() {
        // Width ratio for non-built-in themes: 0.84 in landscape, 1.478 in portrait, so a 100 px
        // key gets a 147 px preview in portrait.
        return DisplayUtils.isLandscape(AppState.getContext()) ? 0.84f : 1.478f;
    }

    public static float getHeightRatio() {
        return 1.32f;
    }

    public static float getAltWidthRatio() {
        return DisplayUtils.isLandscape(AppState.getContext()) ? 0.84f : 1.35f;
    }

    public static float getSpacingRatio() {
        return 0.78f;
    }

    public static float getWideRatio() {
        return DisplayUtils.isLandscape(AppState.getContext()) ? 1.2f : 2.1f;
    }

    public static float getAltHeightRatio() {
        return 1.32f;
    }

    public static float getCompactWidthRatio() {
        return DisplayUtils.isLandscape(AppState.getContext()) ? 0.84f : 1.35f;
    }

    /**
     * 1.2 in landscape, 1.0 in portrait.
     */
    public static float getCompactRatio() {
        float ratio;
        float f = 1.2f;
        boolean landscape = DisplayUtils.isLandscape(AppState.getContext());
        if (landscape) {
            ratio = f;
        } else {
            ratio = 1.0f;
        }
        return ratio;
    }

    public static float getLabelRatio() {
        return DisplayUtils.isLandscape(AppState.getContext()) ? 1.12f : 1.12f;
    }

    public static void resetSizeCache() {
        sizesCached = false;
        sizesLoaded = false;
    }
}
