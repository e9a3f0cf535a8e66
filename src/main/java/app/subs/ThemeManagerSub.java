/*
 * Two integer theme queries; the NOOP fallback from SubRegistry reports 0 for both id and version.
 */
package app.subs;

public interface ThemeManagerSub {
    int getThemeId();

    int getThemeVersion();

    ThemeManagerSub NOOP = new ThemeManagerSub() {
        @Override
        public int getThemeId() {
            return 0;
        }

        @Override
        public int getThemeVersion() {
            return 0;
        }
    };
}
