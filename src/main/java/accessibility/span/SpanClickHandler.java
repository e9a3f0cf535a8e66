package accessibility.span;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Callback that takes a host view and optional action arguments.
 */
public interface SpanClickHandler {

    /**
     * The action may be null, so implementations must handle a click that has no arguments.
     */
    boolean handleSpanClick(@NonNull View host, @Nullable SpanActionBase action);

    /**
     * Base class for action arguments held in a {@link Bundle}.
     */
    abstract class SpanActionBase {

        /**
         * The subclasses below add no fields; the concrete type tells the kinds of action apart,
         * and extras carries their arguments.
         */
        Bundle extras;

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
        public void setExtras(Bundle extras) {
            this.extras = extras;
        }
    }

    final class ButtonSpanAction extends SpanActionBase {}

    final class CheckSpanAction extends SpanActionBase {}

    final class HeadingSpanAction extends SpanActionBase {}

    final class ImageSpanAction extends SpanActionBase {}

    final class ListSpanAction extends SpanActionBase {}

    final class LinkSpanAction extends SpanActionBase {}

    final class ScrollSpanAction extends SpanActionBase {}
}
