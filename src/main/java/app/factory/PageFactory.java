/*
 * Builds a SimejiDictionary for a word under the fixed name "main", passing the prefix-tree flag
 * through.
 */
package app.factory;

import app.dictionary2.SimejiDictionary;

public final class PageFactory {
    public static SimejiDictionary create(String word, boolean withPrefixTree) {
        return new SimejiDictionary(word, "main", withPrefixTree);
    }
}
