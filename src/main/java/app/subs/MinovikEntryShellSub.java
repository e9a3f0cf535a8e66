/*
 * Two queries about text and visibility; the NOOP fallback answers false to both, whatever text it
 * is given.
 */
package app.subs;

public interface MinovikEntryShellSub {
    boolean isShellEntry(CharSequence text);

    boolean isVisible();

    MinovikEntryShellSub NOOP = new MinovikEntryShellSub() {
        @Override
        public boolean isShellEntry(CharSequence text) {
            return false;
        }

        @Override
        public boolean isVisible() {
            return false;
        }
    };
}
