/*
 * Sends an image, a link or both to one fixed package through a SEND intent. An image makes the
 * type image/png and adds its content URI. Text and link are joined into the TEXT extra when both
 * exist, and the link is sent alone when text is empty. handle returns false for a null store or
 * an empty type, and true otherwise.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.simeji.App;

import java.io.File;

import app.util2.FileUtils;
import app.share.ImageStore;

public class WhatsAppShareHandler extends ShareHandler {
    public WhatsAppShareHandler(Context context) {
        super(context);
    }

    private void shareToWhatsApp(ImageStore imageStore) {
        Intent intent;
        String image = imageStore.lookup("image");
        String link = imageStore.lookup("link");
        String text = imageStore.lookup("text");
        // At least an image or a link is required; text alone shares nothing.
        if (!TextUtils.isEmpty(image) || !TextUtils.isEmpty(link)) {
            intent = new Intent("android.intent.action.SEND");
            intent.setPackage("com.whatsapp");
            if (!TextUtils.isEmpty(image)) {
                intent.setType("image/png");
                // The image value is taken as a file path and exposed through
                // FileUtils.getShareUri.
                intent.putExtra("android.intent.extra.STREAM", FileUtils.getShareUri(App.requireInstance(), new File(image)));
            } else {
                intent.setType("text/plain");
            }
            if (!TextUtils.isEmpty(text)) {
                // Example: text "Hi" and link "a.b" give "Hi a.b"; text "Hi" with no link sends
                // "Hi".
                if (!TextUtils.isEmpty(link)) {
                    text = text + " " + link;
                }
                intent.putExtra("android.intent.extra.TEXT", text);
            } else if (!TextUtils.isEmpty(link)) {
                intent.putExtra("android.intent.extra.TEXT", link);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
        // An empty or missing type returns false, while an unknown non-empty type falls through
        // and returns true.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        switch (type) {
            case "type_link":
                shareToWhatsApp(imageStore);
                break;
        }
        return true;
    }
}
