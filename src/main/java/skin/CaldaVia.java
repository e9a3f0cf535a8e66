/*
 * Base class for skins whose images are stored as files under resourceDir/res/drawable/. A
 * ThemeFileFinder rooted at that folder turns an image base name into the stored file name. That
 * name is then joined back onto the folder path and passed to BitmapUtils or Glide. Subclasses
 * fill in the image name fields. Icons load circle-cropped into a GL view, boxes load with rounded
 * corners into a plain ImageView, and the background is decoded into a bitmap drawable.
 */
package skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util2.BitmapUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.inputview.CircleCropTransformation;
import com.baidu.simeji.inputview.GLImageViewTarget;
import com.baidu.simeji.theme.ThemeFileFinder;

import com.bumptech.glide.Glide;

import transformations.RoundedCornersTransformation;

import java.io.File;

abstract public class CaldaVia extends SkinApplyBase {
    /**
     * Image base names that subclasses set; resourceLoader resolves each one to a file inside the
     * drawable folder.
     */
    protected String boxImageName;
    protected String iconImageName;
    protected String shareImageName;
    protected String displayName;
    protected String resourceDir;
    protected int position;
    public String skinName;

    /**
     * Built once in the constructor and shared by every loader; callers treat a null or empty
     * findFile result as no image.
     */
    ThemeFileFinder resourceLoader;

    public CaldaVia(String id, String resourceDir) {
        super(id);
        this.resourceDir = resourceDir;
        resourceLoader = new ThemeFileFinder(resourceDir + "/res/drawable/");
    }

    @Override
    public boolean isPreviewable() {
        return true;
    }

    @Override
    public Drawable loadBackground() {
        // Only this one fixed base name is looked up; a missing file and a failed decode both
        // yield null.
        String bgFile = resourceLoader.findFile("skin_keyboard_background_port_1080");
        if (!TextUtils.isEmpty(bgFile)) {
            Bitmap bitmap = BitmapUtils.decodeFile(resourceDir + "/res/drawable/" + bgFile, null);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }
        return null;
    }

    @Override
    public String getName(Context context) {
        return displayName;
    }

    @Override
    public void loadIcon(GLImageView imageView) {
        // With no icon file, the banner preview stands in for it; if that is missing too, the view
        // is left untouched.
        String name = resourceLoader.findFile(iconImageName);
        if (name == null) {
            loadBannerPreview(imageView);
            return;
        }
        Glide.with(imageView.getContext())
                .load(Uri.fromFile(new File(resourceDir + "/res/drawable/" + name)))
                .transform(new CircleCropTransformation(imageView.getContext()))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GLImageViewTarget(imageView));
    }

    @Override
    public void loadBox(ImageView imageView) {
        // With no box file nothing is loaded, and the view keeps whatever it already shows.
        String name = resourceLoader.findFile(boxImageName);
        if (name == null)
            return;
        Glide.with(imageView.getContext())
                .load(Uri.fromFile(new File(resourceDir + "/res/drawable/" + name)))
                .transform(new RoundedCornersTransformation(imageView.getContext(), 4))
                .into(imageView);
    }

    public String getResourceDir() {
        return resourceDir;
    }

    /**
     * Same Glide pipeline as loadIcon but for the fixed name apk_banner_preview; loadIcon also
     * reaches it as its fallback.
     */
    public void loadBannerPreview(GLImageView imageView) {
        String name = resourceLoader.findFile("apk_banner_preview");
        if (name == null) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(Uri.fromFile(new File(resourceDir + "/res/drawable/" + name)))
                .transform(new CircleCropTransformation(imageView.getContext()))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GLImageViewTarget(imageView));
    }
}
