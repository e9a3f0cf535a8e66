package app.category;

import app.emoji.EmojiKeyProvider;

/**
 * Declares no members; it relies entirely on what EmojiKeyProvider defines.
 */
public class PlaceholderItem implements EmojiKeyProvider {
}
