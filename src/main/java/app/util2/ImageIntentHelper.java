/*
 * Starts the image picker or the crop screen for a result. When a fragment is given, the request
 * goes through it so that its onActivityResult gets the answer; otherwise the activity starts it.
 * The picker is chosen by API level, and crop options travel as intent extras under fixed keys.
 */
package app.util2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.baidu.simeji.skins.customskin.cropper.CropActivity;
import com.baidu.simeji.skins.customskin.imagepickerold.AboveImagePickerActivity;
import com.baidu.simeji.skins.customskin.imagepickerold.ImagePickerActivity;

public class ImageIntentHelper {

    /**
     * Does nothing for a null activity. needRootOpen only matters from API 33, and imagePickerType
     * only below it.
     */
    public static void startImagePicker(Activity activity, Fragment fragment, int requestCode, int imagePickerType, boolean needRootOpen) {
        if (activity == null) {
            return;
        }
        Intent i;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            i = AboveImagePickerActivity.createIntent(needRootOpen);
        } else {
            i = ImagePickerActivity.createIntent(imagePickerType);
        }
        if (fragment != null) {
            fragment.startActivityForResult(i, requestCode);
        } else {
            activity.startActivityForResult(i, requestCode);
        }
    }

    public static void startCrop(Activity activity, Fragment fragment, int requestCode, Uri uri, String outpath, float aspectX, float aspectY, int scaleWidth, boolean needAspect, String mimeType) {
        Intent it = new Intent(activity, CropActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, a crop screen already in the task has the activities above
        // it closed.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("outpath", outpath);
        it.putExtra("imguri", uri);
        it.putExtra("aspect_x", aspectX);
        it.putExtra("aspect_y", aspectY);
        it.putExtra("scale_width", scaleWidth);
        it.putExtra("need_aspect", needAspect);
        it.putExtra("mineType", mimeType);
        if (fragment != null) {
            fragment.startActivityForResult(it, requestCode);
        } else {
            activity.startActivityForResult(it, requestCode);
        }
    }

    /**
     * Same as startCrop plus one extra, is_back_to_album, which carries isBackToAlbum.
     */
    public static void startCropWithAlbumBack(Activity activity, Fragment fragment, int requestCode, Uri uri, String outpath, float aspectX, float aspectY, int scaleWidth, boolean needAspect, String mimeType, boolean isBackToAlbum) {
        Intent it = new Intent(activity, CropActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("outpath", outpath);
        it.putExtra("imguri", uri);
        it.putExtra("aspect_x", aspectX);
        it.putExtra("aspect_y", aspectY);
        it.putExtra("scale_width", scaleWidth);
        it.putExtra("need_aspect", needAspect);
        it.putExtra("mineType", mimeType);
        it.putExtra("is_back_to_album", isBackToAlbum);
        if (fragment != null) {
            fragment.startActivityForResult(it, requestCode);
        } else {
            activity.startActivityForResult(it, requestCode);
        }
    }
}
