/*
 * Clickable text span that hands each click to a settable listener; while no listener is set,
 * clicks are ignored.
 */
package app.ui.color;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class ClickableLinkSpan extends ClickableSpan {
    private View.OnClickListener listener;
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }
}
