package app.keyboard.fix;

/**
 * Runs a layout's key changer after input. reset puts the keys back the way the layout has
 * them, by committing no text, so the changer starts over with the next apply.
 */
public class ToneMarkEngine {
    private final ToneMarkBase toneMark;

    public ToneMarkEngine(ToneMarkBase toneMark) {
        this.toneMark = toneMark;
    }

    public void apply() {
        toneMark.applyToneMark();
    }

    public void reset() {
        toneMark.commitText(null);
    }

    public ToneMarkBase getToneMark() {
        return toneMark;
    }
}
