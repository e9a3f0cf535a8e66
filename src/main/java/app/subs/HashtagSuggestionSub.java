/*
 * Two show and hide callbacks; the NOOP instance ignores both and serves as SubRegistry's
 * fallback.
 */
package app.subs;

public interface HashtagSuggestionSub {
    void onShow();

    void onHide();

    HashtagSuggestionSub NOOP = new HashtagSuggestionSub() {
        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }
    };
}
