/*
 * Contract for a host that attaches to a context and an untyped ime object, and can later detach
 * or reset.
 */
package inputview;

import android.content.Context;

public interface ViewHost {
    public void attach(Context context, Object ime);

    public void detach();

    public void reset();
}
