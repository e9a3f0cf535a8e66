/*
 * Turns a stored link share into a plain-text SEND intent aimed at one fixed app package. handle
 * reads the "type" key, and only "type_link" leads to shareLink, which joins text and link and
 * starts the activity. A null store returns false. Any other type does nothing but still returns
 * true.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.share.ImageStore;

public class FacebookShareHandler extends ShareHandler {
    public FacebookShareHandler(Context context) {
        super(context);
    }

    private void shareLink(ImageStore imageStore) {
        Intent intent;
        String text = imageStore.lookup("text");
        String link = imageStore.lookup("link");
        // With no link, no intent is built and nothing is shared.
        if (!TextUtils.isEmpty(link)) {
            String content;
            // Example: text "Hi" and link "a.b" send "Hi a.b"; empty text sends only "a.b".
            if (!TextUtils.isEmpty(text)) {
                content = text + " " + link;
            } else {
                content = link;
            }
            intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.setPackage("com.facebook.katana");
            intent.putExtra("android.intent.extra.TEXT", content);
            // NEW_TASK lets startActivity run from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A null context drops the intent silently.
            if (this.context != null) {
                this.context.startActivity(intent);
            }
        }
    }

    public boolean handle(ImageStore imageStore) {
        if (imageStore == null) {
            return false;
        }
        String type = imageStore.lookup("type");
        switch (type) {
            case "type_link":
                shareLink(imageStore);
                break;
        }
        return true;
    }
}
