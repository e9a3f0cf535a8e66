/*
 * Lets a recent-emoji page expose its source tag and receive selection changes.
 */
package emoji;

public interface RecentEmojiCallback {
    String getSourceTag();

    void onSelectionChanged(int index);
}
