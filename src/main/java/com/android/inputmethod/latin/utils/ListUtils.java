/*
 * Treats a null collection as empty, so callers skip a separate null check.
 */
package com.android.inputmethod.latin.utils;

import java.util.Collection;

/** Null-safe checks on collections. */
public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
