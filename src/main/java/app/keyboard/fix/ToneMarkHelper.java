package app.keyboard.fix;

/**
 * Puts a layout's own tone marks (its tone keys) on the current zh_TW changer. Without a current
 * engine, or with another changer, there is nothing to override and the engine is returned as is.
 */
public class ToneMarkHelper {
    public static ToneMarkEngine applyOverrides(ToneMarkEngine engine, final String toneKeys) {
        if (engine == null || !(engine.getToneMark() instanceof ToneMarkFixer)) {
            return engine;
        }
        return new ToneMarkEngine(new ToneMarkFixer() {
            @Override
            public boolean isToneMark(char c) {
                return toneKeys.indexOf(c) >= 0;
            }
        });
    }
}
