package app.keyboard.fix;

/**
 * Makes the key-change engine for a layout that brings its own changer (its tone config).
 */
public class ToneMarkFactory {
    public static ToneMarkEngine fromConfig(ToneMarkBase config) {
        return new ToneMarkEngine(config);
    }
}
