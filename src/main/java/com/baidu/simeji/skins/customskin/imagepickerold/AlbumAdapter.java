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

/**
 * Grid of local images; tapping a readable one returns its Uri and type as the activity result and
 * finishes the activity.
 */
class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private Activity activity;
    private Dialog dialog;
    /**
     * The adapter keeps its own list; setItems copies into it.
     */
    private List<ImageItem> items = new ArrayList();

    AlbumAdapter(Activity paramActivity, @Nonnull List<ImageItem> paramList) {
        this.activity = paramActivity;
        setItems(paramList);
    }

    private void showSettingsDialog(final Activity finalActivity) {
        // Built only once and reused; never built while the activity is finishing.
        if ((this.dialog == null) && (!finalActivity.isFinishing())) {
            this.dialog = new android.app.AlertDialog.Builder(finalActivity).setMessage(R.string.always_finish_activitys_message).setPositiveButton(R.string.always_finish_activitys_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int paramInt) {
                    try {
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finalActivity.startActivity(localIntent);
                        finalActivity.finish();
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                    // Runs whether or not the settings screen opened, ending the whole process.
                    System.exit(0);
                }
            }).setCancelable(false).create();
        }
    }

    // Whether the developer option that destroys every activity as soon as the user leaves it is on.
    public boolean isAlwaysFinishEnabled(Context paramContext) {
        int i;
        // Above API 17 the value is read from Settings.Global, otherwise from Settings.System; a
        // missing value counts as 0, off.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            i = Settings.Global.getInt(paramContext.getContentResolver(), "always_finish_activities", 0);
        } else {
            i = Settings.System.getInt(paramContext.getContentResolver(), "always_finish_activities", 0);
        }
        return i == 1;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder paramAlbumViewHolder, int paramInt) {
        String str = this.items.get(paramInt).path;
        // The tag holds the path last loaded into this view; a match skips loading the same image
        // again.
        String loadedPath = (String) paramAlbumViewHolder.itemView.getTag();
        if (loadedPath != null && loadedPath.equals(str)) {
            return;
        }

        paramAlbumViewHolder.itemView.setTag(str);
        ImageLoader.loadImageInternal((SimpleDraweeView) paramAlbumViewHolder.itemView, str != null ? Uri.fromFile(new File(str)) : Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(this.items.get(paramInt).id)), false, null, false);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int paramInt) {
        return new AlbumViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_album, viewGroup, false));
    }


    public void setItems(@Nonnull List<ImageItem> paramList) {
        // Clears before copying, so passing this adapter's own list would leave it empty.
        this.items.clear();
        this.items.addAll(paramList);
        notifyDataSetChanged();
    }

    public void showAlwaysFinishDialog(Activity paramActivity) {
        showSettingsDialog(paramActivity);
        if ((this.dialog != null) && (!this.dialog.isShowing())) {
            this.dialog.show();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    final class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AlbumViewHolder(View paramView) {
            super(paramView);
            paramView.setOnClickListener(this);
        }

        @Override
        public void onClick(View paramView) {
            StatisticManager2.onEvent(100876);
            // A holder with no position reports -1, so such taps and out-of-range ones are
            // ignored.
            if ((getAdapterPosition() >= 0) && (getAdapterPosition() < AlbumAdapter.this.items.size())) {
                // With that developer option on, no image is returned; the dialog offers to open
                // developer settings instead.
                if (AlbumAdapter.this.isAlwaysFinishEnabled(AlbumAdapter.this.activity)) {
                    AlbumAdapter.this.showAlwaysFinishDialog(AlbumAdapter.this.activity);
                    return;
                }

                ImageItem localImageInfo = AlbumAdapter.this.items.get(getAdapterPosition());

                String str = localImageInfo.path;

                Uri uri = null;
                if (str != null) {
                    uri = Uri.fromFile(new File(str));
                }

                // Without a path, the MediaStore content Uri is built from the image id.
                if (uri == null) {
                    uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(localImageInfo.id));
                }
                if (uri != null) {
                    try {
                        // A null decode at screen width counts as an unreadable image.
                        if (BitmapUtils.decodeUri(uri, DisplayUtils.getRealWidth()) != null) {
                            StatisticManager2.onEvent(100877);
                            Intent localIntent = new Intent();
                            localIntent.putExtra("mineType", localImageInfo.mimeType);
                            localIntent.setData(uri);
                            // The caller reads the image type from the
                            // "mineType" extra.
                            AlbumAdapter.this.activity.setResult(Activity.RESULT_OK, localIntent);
                            AlbumAdapter.this.activity.finish();
                            return;
                        }

                        ToastHelper.getInstance().showResource(R.string.custom_skin_crop_error_image_quit_tips);
                        StatisticManager2.onEvent(100879);
                        return;
                    } catch (OutOfMemoryError localOutOfMemoryError) {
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
