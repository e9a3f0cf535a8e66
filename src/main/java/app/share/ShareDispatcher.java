/*
 * Sends a share request to a handler chosen by target package. It checks its inputs, rewrites the
 * stored image path into a shareable one, and passes the same ImageStore to the chosen handler.
 * The store is the shared state: for unknown packages this class writes the "image" entry and the
 * "package_name" entry before the handler gets it. An optional ShareListener hears the handler's
 * boolean after it returns, and the same value is returned to the caller.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;

import app.share2.FacebookShareHandler;
import app.share2.GenericShareHandler;
import app.share2.MessengerShareHandler;
import app.share2.TwitterShareHandler;
import app.share2.WhatsAppShareHandler;
import app.util2.FileUtils;

public class ShareDispatcher {

    // keep .png/.jpg/.mp4/.gif paths, copy anything else to a tmp *.png
    private static String toShareableImagePath(String pathIn) {
        String shareableImage;

        // The suffix test is case-sensitive, so "pic.PNG" or "clip.webp" falls to the copy branch.
        if (pathIn.endsWith(".png")
                || pathIn.endsWith(".jpg")
                || pathIn.endsWith(".mp4")
                || pathIn.endsWith(".gif")) {
            shareableImage = pathIn;
        } else {
            // copy file to tmp path
            String tmpPath = ExternalStrageUtil.getSubDirectory(App.requireInstance(), "tmp").getAbsolutePath();
            // The copy is named by the current millisecond, e.g. "<tmp dir>/<millis>.png". The
            // ".png" is only a file name and does not convert the content.
            tmpPath += File.separator + System.currentTimeMillis() + ".png";
            FileUtils.copyFile(pathIn, tmpPath);
            shareableImage = tmpPath;
        }

        return shareableImage;
    }

    /**
     * Passes a null callback, so this overload reports only through its return value.
     */
    public static boolean shareTo(Context context, ImageStore dataStore, String pkgName) {
        return shareWithCallback(context, dataStore, pkgName, null);
    }

    public static boolean shareWithCallback(Context ctx, ImageStore dataStore,
                                            String pkgName, ShareListener callback) {
        // Invalid input returns false before any callback, so a listener hears nothing in this
        // case.
        if (dataStore == null || TextUtils.isEmpty(pkgName) || ctx == null) {
            return false;
        }

        dataStore.lookup("link");
        String imagePath = dataStore.lookup("image");

        if (!TextUtils.isEmpty(imagePath)) {
            // Overwrites the "image" entry in place, so the handler receives the shareable path,
            // not the original. An empty or absent image leaves the store untouched.
            dataStore.save("image", toShareableImagePath(imagePath));
        }

        boolean result;
        // Four package names get their own handler; any other string, including a misspelled one,
        // goes to the generic handler.
        switch (pkgName) {
            case "com.facebook.katana": {
                result = new FacebookShareHandler(ctx).handle(dataStore);
                break;
            }
            case "com.whatsapp": {
                result = new WhatsAppShareHandler(ctx).handle(dataStore);
                break;
            }
            case "com.facebook.orca": {
                result = new MessengerShareHandler(ctx).handle(dataStore);
                break;
            }
            case "com.twitter.android": {
                result = new TwitterShareHandler(ctx).handle(dataStore);
                break;
            }
            default: {
                // The generic case has no package of its own, so the target travels inside the
                // same store that is handed over.
                dataStore.save("package_name", pkgName);
                result = new GenericShareHandler(ctx).handle(dataStore);
                break;
            }
        }
        // The callback hears the handler's result, as ShareUtils' share task reports it.
        if (callback != null) {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure("intentfail");
            }
        }
        return result;
    }
}
