package util;

import android.content.Context;
import android.widget.Toast;

/**
 * A text toast the helper keeps and reuses: it hands every call to a platform text toast made for
 * the application context.
 */
public class CustomToast extends Toast {
    private final Toast delegate;

    private CustomToast(Context context, Toast delegate) {
        super(context);
        this.delegate = delegate;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(context, Toast.makeText(context, text, duration));
    }

    @Override
    public void setText(CharSequence s) {
        delegate.setText(s);
    }

    @Override
    public void setDuration(int duration) {
        delegate.setDuration(duration);
    }

    @Override
    public void show() {
        delegate.show();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }
}
