/*
 * Shows ImageItem thumbnails in a grid and hands the tapped image back to the hosting activity.
 * Each item is addressed by a file URI from its path, or by a MediaStore content URI built from
 * its id when path is null. A tap first checks the developer setting that finishes activities and
 * shows a settings dialog if it is on. Otherwise the image is test-decoded, and only a non-null
 * decode sets RESULT_OK and finishes the activity.
 */
package com.baidu.simeji.skins.customskin.imagepickerold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import util.ToastHelper;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facemoji.lite.indian.R;

import model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import app.util2.DisplayUtils;
import app.util2.ImageLoader;
import app.util2.BitmapUtils;

class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private Activity activity;
    private Dialog dialog;
    /**
     * The adapter's own list; setItems clears and refills it, so later changes to the caller's
     * list object do not reach the grid.
     */
    private List<ImageItem> items = new ArrayList();

    AlbumAdapter(Activity activity, @Nonnull List<ImageItem> items) {
        this.activity = activity;
        setItems(items);
    }

    /**
     * Builds the dialog once and caches it; while the activity is finishing none is built and the
     * field stays null.
     */
    private void showSettingsDialog(final Activity activity) {
        if ((this.dialog == null) && (!activity.isFinishing())) {
            this.dialog = new android.app.AlertDialog.Builder(activity).setMessage(R.string.always_finish_activitys_message).setPositiveButton(R.string.always_finish_activitys_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sits outside the try, so the process ends even when opening the development
                    // settings fails.
                    System.exit(0);
                }
            }).setCancelable(false).create();
        }
    }

    // Whether the developer option that destroys every activity as soon as the user leaves it is on.
    public boolean isAlwaysFinishEnabled(Context context) {
        int alwaysFinish;
        // Reads Settings.Global when SDK_INT is above JELLY_BEAN_MR1 and Settings.System
        // otherwise; both return 0 when the key is absent, which counts as off.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alwaysFinish = Settings.Global.getInt(context.getContentResolver(), "always_finish_activities", 0);
        } else {
            alwaysFinish = Settings.System.getInt(context.getContentResolver(), "always_finish_activities", 0);
        }
        return alwaysFinish == 1;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        String path = this.items.get(position).path;
        // The tag holds the path last loaded into this recycled view, so a match skips a reload; a
        // null path never matches and is reloaded on every bind.
        String loadedPath = (String) holder.itemView.getTag();
        if (loadedPath != null && loadedPath.equals(path)) {
            return;
        }

        holder.itemView.setTag(path);
        // Example: a non-null path gives a file URI for that file, while a null path with id 42
        // gives the external images content URI followed by "/42".
        ImageLoader.loadImageInternal((SimpleDraweeView) holder.itemView, path != null ? Uri.fromFile(new File(path)) : Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(this.items.get(position).id)), false, null, false);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_album, parent, false));
    }


    public void setItems(@Nonnull List<ImageItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void showAlwaysFinishDialog(Activity activity) {
        showSettingsDialog(activity);
        // Skipped when the dialog could not be built or is already visible, so repeated taps show
        // a single dialog.
        if ((this.dialog != null) && (!this.dialog.isShowing())) {
            this.dialog.show();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    final class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AlbumViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            StatisticManager2.onEvent(100876);
            // getAdapterPosition is -1 while a layout update is pending, so this guard drops taps
            // that map to no current item.
            if ((getAdapterPosition() >= 0) && (getAdapterPosition() < AlbumAdapter.this.items.size())) {
                if (AlbumAdapter.this.isAlwaysFinishEnabled(AlbumAdapter.this.activity)) {
                    AlbumAdapter.this.showAlwaysFinishDialog(AlbumAdapter.this.activity);
                    return;
                }

                ImageItem imageItem = AlbumAdapter.this.items.get(getAdapterPosition());

                String path = imageItem.path;

                Uri uri = null;
                if (path != null) {
                    uri = Uri.fromFile(new File(path));
                }

                // Falls back to the same id-based content URI that onBindViewHolder displayed when
                // the item has no path.
                if (uri == null) {
                    uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(imageItem.id));
                }
                if (uri != null) {
                    try {
                        // Only null versus non-null matters here: the decoded bitmap is not kept,
                        // and the call acts as a check that the image decodes at the real screen
                        // width.
                        if (BitmapUtils.decodeUri(uri, DisplayUtils.getRealWidth()) != null) {
                            StatisticManager2.onEvent(100877);
                            Intent data = new Intent();
                            data.putExtra("mineType", imageItem.mimeType);
                            data.setData(uri);
                            // The caller reads the image type from the
                            // "mineType" extra.
                            AlbumAdapter.this.activity.setResult(Activity.RESULT_OK, data);
                            AlbumAdapter.this.activity.finish();
                            return;
                        }

                        // A null decode keeps the picker open, shows an error message and logs its
                        // own statistic event.
                        ToastHelper.getInstance().showResource(R.string.custom_skin_crop_error_image_quit_tips);
                        StatisticManager2.onEvent(100879);
                        return;
                    } catch (OutOfMemoryError e) {
                        ToastHelper.getInstance().showResource(R.string.custom_skin_crop_too_large_quit_tips);
                        return;
                    }

                }


                ToastHelper.getInstance().showResource(R.string.custom_skin_crop_error_image_quit_tips);
                StatisticManager2.onEvent(100878);
            }
        }
    }
}
