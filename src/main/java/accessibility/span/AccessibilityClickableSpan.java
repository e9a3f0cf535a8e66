package accessibility.span;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * A {@link ClickableSpan} that, when clicked, asks its {@link AccessibilityActionHandler} to
 * perform an action.
 *
 * Maintains its own span id to embed with an {@link android.os.Bundle} passed to the action.
 */
public final class AccessibilityClickableSpan extends ClickableSpan {

    private final AccessibilityNodeInfoCompat actionHandler;
    private final int actionId;
    private final int spanId;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat actionHandler, int actionId) {
        this.spanId = spanId;
        this.actionHandler = actionHandler;
        this.actionId = actionId;
    }

    /**
     * Each click sends a fresh Bundle that carries only this span's id, so the handler can tell
     * which span fired; the clicked view itself is not passed on.
     */
    @Override
    public void onClick(@NonNull View view) {
        Bundle bundle = new Bundle();
        // The key string is the only link to whoever reads the id back out, so it must match on
        // both sides.
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        actionHandler.performAction(actionId, bundle);
    }
}
