/*
 * Forwards scroll limits and the event source to an AccessibilityRecord through static one-line
 * methods, with the record passed as the first argument instead of calling its setters directly.
 */
package accessibility.span;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

import androidx.annotation.NonNull;

/**
 * Static wrappers around {@link AccessibilityRecord} setters.
 */
public class AccessibilityRecordHelper {

    public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX) {
        accessibilityRecord.setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY) {
        accessibilityRecord.setMaxScrollY(maxScrollY);
    }

    /**
     * The source is a virtual descendant of root, identified by virtualDescendantId rather than by
     * a separate View.
     */
    public static void setSource(@NonNull AccessibilityRecord accessibilityRecord, View root, int virtualDescendantId) {
        accessibilityRecord.setSource(root, virtualDescendantId);
    }
}
