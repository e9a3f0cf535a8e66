/*
 * Lifecycle callbacks for a feature: prepare, pause, resume and release.
 */
package app.feature;

public interface FeatureLifecycle {

    void resume();
    void pause();
    void prepare();
    void release();

}
