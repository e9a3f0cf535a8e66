package dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears, inside the app, that the bundled dictionaries were copied into place, and has the
 * suggestion controller check its languages again and refresh its engine, so they are used
 * from the next word on.
 */
public class DictionaryInstallListener extends BroadcastReceiver {
    public static final String ACTION_INSTALL = DictionaryConstants.ACTION_DICTS_COPIED;

    private final SuggestionController controller;

    public DictionaryInstallListener(SuggestionController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (controller != null && ACTION_INSTALL.equals(intent.getAction())) {
            controller.release();
            controller.resetEngine();
        }
    }
}
