/*
 * Base for the share handlers, holding the Context they use to start share activities.
 */
package app.share2;

import android.content.Context;

public abstract class ShareHandler {
    protected Context context;

    public ShareHandler(Context context) {
        this.context = context;
    }
}
