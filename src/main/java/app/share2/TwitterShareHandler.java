/*
 * Builds a SEND intent for one fixed package, carrying text and link joined by a space. An image
 * path is attached as a content URI only when a link is present, and it switches the type to
 * image/png. handle returns false for a null store and routes only "type_link" here.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.simeji.App;

import java.io.File;

import app.util2.FileUtils;
import app.share.ImageStore;

public class TwitterShareHandler extends ShareHandler {
    public TwitterShareHandler(Context context) {
        super(context);
    }

    private void shareTweet(ImageStore imageStore) {
        Intent intent;
        // This is read up front but used only inside the link branch below.
        String image = imageStore.lookup("image");
        String text = imageStore.lookup("text");
        String link = imageStore.lookup("link");
        // Without a link, nothing is sent, even when an image exists.
        if (!TextUtils.isEmpty(link)) {
            String content;
            if (!TextUtils.isEmpty(text)) {
                content = text + " " + link;
            } else {
                content = link;
            }
            intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.setPackage("com.twitter.android");
            intent.putExtra("android.intent.extra.TEXT", content);
            if (!TextUtils.isEmpty(image)) {
                // This replaces the text/plain type set above; the TEXT extra stays, so the image
                // and text go together.
                intent.setType("image/png");
                intent.putExtra("android.intent.extra.STREAM", FileUtils.getShareUri(App.requireInstance(), new File(image)));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With a null context, the share is skipped.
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
                shareTweet(imageStore);
                break;
        }
        return true;
    }
}
