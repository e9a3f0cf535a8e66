package messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Stand-in for the messaging app's share SDK: hands the content to the messaging app with a plain
 * send intent, for a result under requestCode.
 */
public class ShareDialogs {
    static final String PACKAGE = "com.facebook.orca";

    public static boolean show(Activity activity, int requestCode, ShareContentBuilder content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE);
        intent.setType(content.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, content.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
