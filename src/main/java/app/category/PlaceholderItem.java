/*
 * Abstract EmojiKeyProvider base that adds no members of its own.
 */
package app.category;

import app.emoji.EmojiKeyProvider;

public abstract class PlaceholderItem implements EmojiKeyProvider {
}
