/*
 * Backs a grid of ImageItems and turns a tapped image into the activity's result. Each cell is a
 * SimpleDraweeView that loads from the item's file path, or from a MediaStore content URI built
 * from its id when the path is null. A tap first checks the developer setting that finishes
 * activities at once. If it is on, a blocking dialog sends the user to developer settings and ends
 * the process. Otherwise the image is decoded as a test, and on success the activity finishes with
 * result code 8, carrying the URI and the mime type.
 */
package com.baidu.simeji.skins.customskin.imagepicker.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facemoji.lite.indian.R;

import imaging.BitmapUtils;
import app.util2.DisplayUtils;
import app.util2.ImageLoader;
import model.ImageItem;
import util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    /**
     * The adapter's own list; setImages copies the caller's items into it, so later changes to the
     * caller's list are not seen here.
     */
    private List<ImageItem> images = new ArrayList<>();

    private Activity activity;

    private Dialog dialog;

    ImageGridAdapter(Activity activity,
                     @Nonnull List<ImageItem> images) {

        this.activity = activity;

        setImages(images);
    }

    /**
     * Shows the dialog unless it is already on screen, so repeated taps reuse one dialog.
     */
    public void showAlwaysFinishDialog(final Activity activity) {

        createAlwaysFinishDialog(activity);

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Built once per adapter and never for a finishing activity, in which case dialog stays null
     * and nothing shows. It cannot be cancelled, so the button is the only way out: it opens
     * developer settings, finishes the activity, then calls System.exit(0) even if starting
     * settings threw.
     */
    private void createAlwaysFinishDialog(final Activity activity) {
        if (dialog == null && !activity.isFinishing()) {
            dialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.always_finish_activitys_message)
                    .setPositiveButton(R.string.always_finish_activitys_set,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        activity.startActivity(intent);
                                        activity.finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    System.exit(0);
                                }
                            }).setCancelable(false).create();
        }
    }

    /**
     * Reads the always-finish-activities flag from Settings.Global on API 18 and above and from
     * Settings.System below; a missing value counts as 0, and only exactly 1 returns true.
     */
    public boolean isAlwaysFinishActivitiesEnabled(Context context) {
        int alwaysFinishActivities;
        if (Build.VERSION.SDK_INT > 17) {
            alwaysFinishActivities =
                    Settings.Global.getInt(context.getContentResolver(),
                            Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } else {
            alwaysFinishActivities =
                    Settings.System.getInt(context.getContentResolver(),
                            Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        return alwaysFinishActivities == 1;
    }

    /**
     * The path is stored as the view's tag. A rebind with the same non-null path returns early and
     * keeps the loaded image. A null path never matches the tag, so it always reloads from
     * EXTERNAL_CONTENT_URI plus "/" plus the item id.
     */
    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        String path = images.get(position).path;

        String mTag = (String) holder.itemView.getTag();
        if (mTag != null && mTag.equals(path)) {
            return;
        }

        holder.itemView.setTag(path);
        ImageLoader.loadImageInternal((SimpleDraweeView) holder.itemView,
                path != null ? Uri.fromFile(new File(path))
                        : Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(images.get(position).id)),
                false,
                null,
                false);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.item_album, viewGroup, false);
        return new ImageViewHolder(v);
    }

    /**
     * Replaces the whole list and refreshes every cell; the constructor relies on this to fill the
     * initial list.
     */
    public void setImages(@Nonnull List<ImageItem> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    final class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            StatisticManager2.onEvent(100876);
            // Ignores taps whose k() lies outside the current list.
            if (this.k() < 0 || this.k() >= images.size()) {
                return;
            }

            // With the always-finish setting on, the image is not picked and only the dialog
            // appears.
            if (isAlwaysFinishActivitiesEnabled(activity)) {
                showAlwaysFinishDialog(activity);
            } else {
                ImageItem imageItem = images.get(this.k());
                // Prefers a file URI from the path and falls back to the MediaStore URI from the
                // id, the same way onBindViewHolder loads the cell.
                Uri uri = null;
                if (imageItem.path != null) {
                    File curFile = new File(imageItem.path);
                    uri = Uri.fromFile(curFile);
                }
                if (uri == null) {
                    uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(imageItem.id));
                }

                if (uri != null) {
                    try {
                        // Decodes at the real screen width only to test that the image can be
                        // read. A null bitmap shows an error toast and keeps the activity open; an
                        // OutOfMemoryError shows a too-large toast instead.
                        Bitmap bitmap = BitmapUtils.decodeUri(uri, DisplayUtils.getRealWidth());
                        if (bitmap == null) {
                            ToastHelper.getInstance().showResource(R.string.custom_skin_crop_error_image_quit_tips);
                            StatisticManager2.onEvent(100879);
                            return;
                        } else {
                            StatisticManager2.onEvent(100877);
                        }
                        // Result code 8 returns the URI as the intent data, the mime type under
                        // the key "mineType", and is_back_to_album set to true.
                        Intent intent = new Intent();
                        intent.putExtra("mineType", imageItem.mimeType);
                        intent.putExtra("is_back_to_album", true);
                        intent.setData(uri);
                        activity.setResult(8, intent);
                        activity.finish();
                    } catch (OutOfMemoryError error) {
                        ToastHelper.getInstance().showResource(R.string.custom_skin_crop_too_large_quit_tips);
                    }
                } else {
                    ToastHelper.getInstance().showResource(R.string.custom_skin_crop_error_image_quit_tips);
                    StatisticManager2.onEvent(100878);
                }
            }
        }
    }
}
