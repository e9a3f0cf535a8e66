/*
 * Cache trim and save hooks; the NOOP fallback discards both calls, so maxSize has no effect.
 */
package app.subs;

public interface RecentEmojiCacheSub {
    void trimCache(int maxSize);

    void save();

    RecentEmojiCacheSub NOOP = new RecentEmojiCacheSub() {
        @Override
        public void trimCache(int maxSize) {
        }

        @Override
        public void save() {
        }
    };
}
