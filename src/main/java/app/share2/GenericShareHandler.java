/*
 * Shares an image or a link to a named package, or through the system chooser when package_name is
 * "PACKAGE_MORE". An image wins over a link. It is sent as a content URI from
 * FileUtils.getShareUri, with any text joined to the link. Without an image, a non-empty link is
 * sent as plain text. handle acts only on type "type_link" and returns true for other types as
 * well.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.facemoji.lite.indian.R;

import java.io.File;

import app.util2.FileUtils;
import app.share.ImageStore;

public class GenericShareHandler extends ShareHandler {
    public GenericShareHandler(Context context) {
        super(context);
    }

    private void shareContent(ImageStore imageStore) {
        Intent intent;
        String image = imageStore.lookup("image");
        String text = imageStore.lookup("text");
        String link = imageStore.lookup("link");
        String packageName = imageStore.lookup("package_name");
        // When an image is present, this branch is taken, and the link-only branch below never
        // runs.
        if (!TextUtils.isEmpty(image)) {
            intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            // "PACKAGE_MORE" means let the user pick the target app
            if (!TextUtils.equals(packageName, "PACKAGE_MORE")) {
                intent.setPackage(packageName);
            }
            // The image value is treated as a file path, and the URI is built with the application
            // instance rather than this.context.
            intent.putExtra("android.intent.extra.STREAM", FileUtils.getShareUri(App.requireInstance(), new File(image)));
            if (!TextUtils.isEmpty(text)) {
                // The link is added only when text is non-empty; an image with a link but no text
                // gets no TEXT extra.
                if (!TextUtils.isEmpty(link)) {
                    text = text + " " + link;
                }
                intent.putExtra("android.intent.extra.TEXT", text);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (TextUtils.equals(packageName, "PACKAGE_MORE")) {
                // createChooser returns a new intent, so the flags are set again on the wrapper
                // before it starts.
                intent = Intent.createChooser(intent, this.context.getString(R.string.skin_keyboard_preview_share_title));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(intent);
            } else {
                this.context.startActivity(intent);
            }
        } else if (!TextUtils.isEmpty(link)) {
            intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            // Example: text "Hi" and link "a.b" give "Hi a.b"; with empty text, the TEXT extra is
            // just "a.b".
            if (!TextUtils.isEmpty(text)) {
                text = text + " " + link;
            } else {
                text = link;
            }
            intent.putExtra("android.intent.extra.TEXT", text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Here the intent has no package set, so without "PACKAGE_MORE" it starts as a plain
            // SEND for any matching app.
            if (TextUtils.equals(packageName, "PACKAGE_MORE")) {
                intent = Intent.createChooser(intent, this.context.getString(R.string.skin_keyboard_preview_share_title));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(intent);
            } else {
                this.context.startActivity(intent);
            }
        }
    }

    public boolean handle(ImageStore imageStore) {
        String type = imageStore.lookup("type");
        // Any type other than "type_link" is ignored, yet the method still returns true.
        switch (type) {
            case "type_link":
                shareContent(imageStore);
                break;
        }
        return true;
    }
}
