package keypreview;

/**
 * Process-wide set-up of key previews at app start: the preview size and icon name caches start
 * empty, so they are read for this process's configuration.
 */
public class KeyPreviewController {
    public static void initialize() {
        PreviewSizes.resetSizeCache();
        KeyLabelResolver.reset();
    }
}
