package snackbar;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

/**
 * A message shown as a snackbar inside a given window, for when a toast would not show. Durations
 * are the snackbar's (-1 short, 0 long).
 */
public class SnackbarBuilder {
    private final Snackbar snackbar;

    private SnackbarBuilder(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static SnackbarBuilder make(View view, CharSequence text, int duration) {
        return new SnackbarBuilder(Snackbar.make(view, text, duration));
    }

    /** A dismissible snackbar can be swiped away. */
    public SnackbarBuilder setDismissible(boolean dismissible) {
        snackbar.setBehavior(dismissible ? new BaseTransientBottomBar.Behavior() : new BaseTransientBottomBar.Behavior() {
            @Override
            public boolean canSwipeDismissView(View child) {
                return false;
            }
        });
        return this;
    }

    /** Lifts the snackbar offset pixels above the bottom of the window. */
    public SnackbarBuilder setBottomOffset(int offset) {
        ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = offset;
            snackbar.getView().setLayoutParams(params);
        }
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
