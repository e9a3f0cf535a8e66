package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * Untitled dialog whose subclass says where its window sits and how it animates in.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Window animation style resource; 0 keeps the default. */
    protected abstract int getAnimStyle();

    /** Gravity of the window on the screen. */
    protected abstract int getGravity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(getGravity());
            if (getAnimStyle() != 0) {
                window.setWindowAnimations(getAnimStyle());
            }
        }
    }
}
