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
    /** Where in the app a share started, sent along with the content and handed back on replies. */
    static final String EXTRA_SOURCE = "messenger_share_source";

    public static boolean show(Activity activity, int requestCode, ShareContentBuilder content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE);
        intent.setType(content.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, content.uri);
        intent.putExtra(EXTRA_SOURCE, content.from);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Replies to the conversation that opened the activity: the content goes back to the messaging
     * app as the activity's result, and the activity finishes.
     */
    public static void share(Activity activity, ShareContentBuilder content) {
        Intent result = new Intent();
        result.setDataAndType(content.uri, content.mimeType);
        result.putExtra(Intent.EXTRA_STREAM, content.uri);
        result.putExtra(EXTRA_SOURCE, content.source);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /** The share an intent from the messaging app answers, or null when it carries none. */
    public static ShareInfo parseIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_SOURCE)) {
            return null;
        }
        return new ShareInfo(intent.getStringExtra(EXTRA_SOURCE));
    }
}
