/*
 * A skin downloaded into a gallery folder keyed by its id, with its images read as files from that
 * folder. Applying sets theme type 2 with this id. Background, icon, box and keyboard preview each
 * load from fixed file names inside the folder, with fallbacks when the preferred file is missing.
 * Sharing uses the folder's keyboard image, either as a reduced local copy via ShareHelper or
 * through a CustomThemeShareTask. download lets only two package keys reach the task, and only
 * when the share type is not legacy.
 */
package skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import app.share.ShareImageHelper;
import app.share.ShareListener;
import app.share.ShareTarget;
import app.theme.GalleryPathBuilder;
import app.theme.ThemeFileResolver;
import app.util2.DisplayUtils;
import app.util2.FileUtils;
import app.util2.BitmapUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import colors.PlaceholderColors;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.inputview.CircleCropTransformation;
import com.baidu.simeji.inputview.GLImageViewTarget;
import com.baidu.simeji.theme.ThemeManager;

import graphics.BaseDrawable;

import loading.LoadingOverlay;

import app.share.CustomThemeShareTask;

import prefs.UserPreference;

import share.ShareHelper;

import com.bumptech.glide.Glide;

import transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.Random;

public class GallerySkin extends SkinApplyBase implements ShareTarget {
    /**
     * These values are fixed at construction; this class never reads them itself.
     */
    public final int category;
    public final int subtype;
    private final String name;
    public final int order;

    public GallerySkin(String id, String name, int categoryCode, int subtypeCode, int order) {
        super(id);
        this.category = categoryCode;
        this.subtype = subtypeCode;
        this.order = order;
        this.name = name;
    }

    private void downloadFromNetwork(Context context, String packageName, ShareListener listener) {
        // The task receives the full keyboard image path, not a reduced copy.
        String path = GalleryPathBuilder.buildGalleryFilePath(id) + "/keyboard";

        CustomThemeShareTask task = new CustomThemeShareTask(context, path, packageName, listener, this);
        task.show();

    }

    /**
     * Shares the keyboard image, swapping in the small copy only when createShareImage succeeds;
     * otherwise the full file goes out.
     */
    private void copyAndApply(Context context, String packageName, ShareListener listener) {
        String sharePath = GalleryPathBuilder.buildGalleryFilePath(id) + "/keyboard";
        String smallPath = ShareImageHelper.getShareSmallPath(context, sharePath);
        if (ShareImageHelper.createShareImage(context, sharePath, smallPath)) {
            sharePath = smallPath;
        }
        ShareHelper.share(context, packageName, sharePath, null, true, "custom_skin", listener);
    }

    @Override
    public void shareWith(Context context, String packageName, ShareListener listener) {
        // Unlike download, this always takes the local path, whatever the package.
        copyAndApply(context, packageName, listener);
    }

    @Override
    public void applySkin(Context context, int source) {
        super.applySkin(context, source);
        if (context != null) {
            String themeId = ThemeManager.getInstance().getThemeId2();
            int type = ThemeManager.getInstance().getThemeType();
            // Acts only when the id or type differs; re-applying the current gallery skin leaves
            // ThemeManager untouched and sends no 200052 event.
            if (!TextUtils.equals(id, themeId) || 2 != type) {
                ThemeManager.getInstance().setThemeId(id);
                ThemeManager.getInstance().setThemeType(2);
                UserPreference.putInt(context, "key_change_theme_source", source);
                ThemeManager.getInstance().setNeedChangeTheme(true);
                StatisticManager2.sendEvent(200052, getName(context));
            }
        }
    }

    @Override
    public boolean isPreviewable() {
        return true;
    }

    @Override
    public void removeSkin(Context context) {
        ThemeFileResolver.addListener(this);
    }

    @Override
    public Drawable loadBackground() {
        // background is tried first, then background2; whichever name is found is joined back onto
        // the gallery folder, and null from both means no background.
        String path = FileUtils.findDrawableFile(GalleryPathBuilder.buildGalleryFilePath(id) + "/background");
        if (path == null) {
            path = FileUtils.findDrawableFile(GalleryPathBuilder.buildGalleryFilePath(id) + "/background2");
        }
        if (path == null) {
            return null;
        }
        // For a folder F and a found name background.jpg, the decode path becomes
        // F/background.jpg.
        path = GalleryPathBuilder.buildGalleryFilePath(id) + "/" + path;
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapUtils.decodeFile(path, null);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }
        return null;
    }

    @Override
    public String getName(Context context) {
        return name;
    }

    @Override
    public boolean isApplied(Context context) {
        // Type 2 is the value applySkin writes, so a match needs both that type and the plain id.
        int type = ThemeManager.getInstance().getThemeType();
        if (type == 2) {
            String currentThemeId = ThemeManager.getInstance().getThemeId2();
            return this.id.equals(currentThemeId);
        }
        return false;
    }

    @Override
    public int getType() {
        // Returns the same 1 as CustomSkin, overriding the default 0 from Skin.
        return 1;
    }

    @Override
    public void download(Context context, String packageName, ShareListener listener) {
        // packageName must not be null, because a switch on a null String throws NullPointerException.
        // Only these two packages may use the network task. Every other package always shares the local
        // copy.
        switch (packageName) {
            case "com.whatsapp":
            case "PACKAGE_MORE":
                if (ShareImageHelper.isLegacyShareType()) {
                    copyAndApply(context, packageName, listener);
                } else {
                    downloadFromNetwork(context, packageName, listener);
                }
                break;
            default:
                copyAndApply(context, packageName, listener);
                break;
        }
    }

    @Override
    public void loadIcon(GLImageView imageView) {
        // This folder comes from ExternalStrageUtil, while background and sharing build theirs
        // with GalleryPathBuilder.
        String boxPath = ExternalStrageUtil.getSubDirectory(imageView.getContext(), "gallery") + "/" + id + "/icon";
        File file = new File(boxPath);
        // Without an icon file, the keyboard image is shown circle-cropped in its place.
        if (FileUtils.isFileExists(boxPath)) {
            Glide.with(imageView.getContext())
                    .load(Uri.fromFile(file))
                    .transform(new CircleCropTransformation(imageView.getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new GLImageViewTarget(imageView));
        } else {
            loadKeyboardPreview(imageView);
        }
    }

    @Override
    public void loadBox(ImageView imageView) {
        String boxPath = ExternalStrageUtil.getSubDirectory(imageView.getContext(), "gallery") + "/" + id + "/box";
        File file = new File(boxPath);
        // pick a random placeholder color while the box image loads
        Random random = new Random();
        // Same index math as DefaultSkin.loadBox: (millis % n + 0..99) % n, always within 0..n-1.
        int randomPos = random.nextInt(100);
        int time = (int) (System.currentTimeMillis() % PlaceholderColors.placeholderColorIds.length);
        int posValue = (time + randomPos) % PlaceholderColors.placeholderColorIds.length;
        BaseDrawable overlay = new LoadingOverlay(imageView.getContext(), imageView.getContext().getResources()
                .getColor(PlaceholderColors.placeholderColorIds[posValue]));
        overlay.setRadius(DisplayUtils.dpToPx(imageView.getContext(), 4));
        // The colored placeholder is shown while Glide loads the box file.
        Glide.with(imageView.getContext())
                .load(Uri.fromFile(file))
                .placeholder(overlay)
                .transform(new RoundedCornersTransformation(imageView.getContext(), 4))
                .into(imageView);
    }

    /**
     * loadIcon also uses this as its fallback when no icon file exists.
     */
    public void loadKeyboardPreview(GLImageView imageView) {
        String boxPath = ExternalStrageUtil.getSubDirectory(imageView.getContext(), "gallery") + "/" + id + "/keyboard";
        File file = new File(boxPath);
        Glide.with(imageView.getContext())
                .load(Uri.fromFile(file))
                .transform(new CircleCropTransformation(imageView.getContext()))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GLImageViewTarget(imageView));
    }
}
