/*
 * Builds the text used when sharing and forwards share requests to the input view manager's
 * listener.
 */
package share;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.inputmethod.latin.utils.KeyboardSizeUtils;
import com.android.inputmethod.latin.utils.ResultRecorder;
import com.baidu.facemoji.keyboard.R;

import app.share.ShareListener;

import app.locale.SubtypeManager;

import app3.InputViewManager;

public class ShareHelper {

    /**
     * An unlockSkin of -1 selects the change-skin string, formatted with an empty argument. Any
     * other value resets SubtypeManager and builds text from the normalized current subtype name
     * and that skin. Either way, "&amp;" becomes "&".
     */
    public static String getShareText(Context context, String title, int unlockSkin) {
        Resources resources = context.getResources();
        String temp;
        if (unlockSkin != -1) {
            SubtypeManager.reset();
            temp = ResultRecorder.format(resources, KeyboardSizeUtils.normalize(SubtypeManager.getCurrentSubtypeName()), unlockSkin);
        } else {
            temp = String.format(resources.getString(R.string.gallery_share_change_skin_text), "");
        }
        return temp.replace("&amp;", "&");
    }

    /**
     * Passes every argument unchanged to the listener's openWebPage.
     */
    public static void share(@NonNull Context context, @NonNull String packageName, @NonNull String file, @Nullable String content, boolean withMask, @NonNull String from, @NonNull ShareListener listener) {
        InputViewManager.getInstance().getListener().openWebPage(context, packageName, file,
                content, withMask, from, listener);
    }

}
