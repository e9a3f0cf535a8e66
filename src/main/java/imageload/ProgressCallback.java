/*
 * Receives load progress updates as a float.
 */
package imageload;

public interface ProgressCallback {
    void onProgress(float progress);
}
