/*
 * A skin bundled with the app, described by three drawable resource ids and a fixed name instead
 * of files. Applying it sets theme type 1 with this id in ThemeManager. For the ids white and
 * black, the background is rendered from a color resource at the current keyboard size. Icon and
 * box images load straight from the resource ids through Glide, the box with a randomly colored
 * loading placeholder. Sharing caches the share resource as an image file in the app's tmp folder,
 * then sends either a reduced copy or a banner image with formatted text.
 */
package skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.ime.AppState;
import app.share.ShareImageHelper;
import app.share.ShareListener;
import app.util2.DisplayUtils;
import app.util2.BitmapUtils;
import app.util2.ResourceUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import colors.PlaceholderColors;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.inputview.CircleCropTransformation;
import com.baidu.simeji.inputview.GLImageViewTarget;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.ThemeManager;

import graphics.BaseDrawable;

import loading.LoadingOverlay;

import prefs.UserPreference;

import share.ShareHelper;

import com.bumptech.glide.Glide;

import transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.Random;

public class DefaultSkin extends SkinApplyBase {
    /**
     * Resource ids passed straight to Glide or BitmapFactory; shareRes is the source of the cached
     * share file.
     */
    public final int boxRes;
    public final int shareRes;
    public final int iconRes;
    private final String name;

    public DefaultSkin(String id, int shareRes, int boxRes, int iconRes, String name) {
        super(id);
        this.shareRes = shareRes;
        this.boxRes = boxRes;
        this.iconRes = iconRes;
        this.name = name;
    }

    @Override
    public void applySkin(Context context, int source) {
        super.applySkin(context, source);

        String currentThemeId = ThemeManager.getInstance().getThemeId2();
        int type = ThemeManager.getInstance().getThemeType();
        // Skips the state change when this skin is already the current type-1 theme, so only the
        // event from super.applySkin is sent again.
        if (!TextUtils.equals(id, currentThemeId) || 1 != type) {
            ThemeManager.getInstance().setThemeType(1);
            ThemeManager.getInstance().setThemeId(id);
            UserPreference.putInt(context, "key_change_theme_source", source);
            ThemeManager.getInstance().setNeedChangeTheme(true);
            StatisticManager2.sendEvent(200053, getName(context));
        }
    }

    @Override
    public boolean isPreviewable() {
        return false;
    }

    @Override
    public void removeSkin(Context context) {
    }

    @Override
    public Drawable loadBackground() {
        Context context = AppState.getContext();
        if (context == null) {
            return null;
        }
        // The value -1 fails the resId > 0 test below, so any id other than white or black returns
        // null.
        int resId = -1;
        if ("white".equals(this.id)) {
            // The color is looked up by name at run time; a non-positive result counts as not
            // found.
            resId = ResourceUtils.getIdentifier(context, "color", "@color/skin_white_keyboard_background_color");
        } else if ("black".equals(this.id)) {
            resId = ResourceUtils.getIdentifier(context, "color", "@color/skin_black_keyboard_background_color");
        }
        if (resId > 0) {
            try {
                // The bitmap covers the whole keyboard, last known width by total height: 1080 by
                // 800 gives a 1080x800 ARGB_8888 bitmap that setBounds stretches the drawable
                // across. createBitmap needs both values to be positive.
                int height = KeyboardSizeManager.getTotalKeyboardHeight(AppState.getContext());
                int width = KeyboardSizeManager.getLastKeyboardWidth(AppState.getContext());
                Drawable drawable = context.getResources().getDrawable(resId);
                if (drawable != null) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    return new BitmapDrawable(bitmap);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getName(Context context) {
        return this.name;
    }

    @Override
    public boolean isApplied(Context context) {
        int type = ThemeManager.getInstance().getThemeType();
        if (type == 1) {
            String currentThemeId = ThemeManager.getInstance().getThemeId2();
            return this.id.equals(currentThemeId);
        }
        return false;
    }

    @Override
    public void download(Context context, String packageName, ShareListener listener) {
        // The cache file is named after the display name, so two skins with the same name use one
        // file.
        String shareFile = ExternalStrageUtil.getSubDirectory(context, "tmp") + "/" + getName(context);
        File file = new File(shareFile);
        // The image is regenerated only when no regular file exists at that path; an existing file
        // is reused as it is.
        if (!file.isFile() || !file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), this.shareRes);
            // If saving under the sub-directory fails, the bitmap is written under the
            // createDirectory path instead, and that path is the one shared.
            if (!BitmapUtils.saveBitmapToExternal(bitmap, file.getAbsolutePath())) {
                shareFile = ExternalStrageUtil.createDirectory(context, "tmp") + "/" + getName(context);
                file = new File(shareFile);
                BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
            }
        }

        shareFile = file.toString();

        // Legacy mode shares a reduced copy when one can be made. Otherwise a banner image is
        // built, and the plain file is used when createBannerImage returns an empty path.
        if (ShareImageHelper.isLegacyShareType()) {
            String smallPath = ShareImageHelper.getShareSmallPath(context, shareFile);
            if (ShareImageHelper.createShareImage(context, shareFile, smallPath)) {
                shareFile = smallPath;
            }
            ShareHelper.share(context, packageName, shareFile, "", true, "default_skin", listener);
        } else {
            String filePath = ShareImageHelper.createBannerImage(context, file.toString());
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
            // The share text is a localized format string filled with two literal string
            // arguments.
            ShareHelper.share(context, packageName, file.getAbsolutePath(),
                    String.format(ShareHelper.getShareText(context, "", R.string.gallery_share_change_download_skin_text_new), "\ud83d\udc49", "\ud83d\ude00\ud83d\udc95"),
                    true, "default_skin", listener);
        }
    }

    @Override
    public void loadIcon(GLImageView imageView) {
        Glide.with(imageView.getContext())
                .load(this.iconRes)
                .transform(new CircleCropTransformation(imageView.getContext()))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GLImageViewTarget(imageView));
    }

    @Override
    public void loadBox(ImageView imageView) {
        // pick a random placeholder color while the box image loads
        Random random = new Random();
        // Index math: with 8 colors, millis % 8 = 3 and randomPos = 42 give (3 + 42) % 8 = 5. Both
        // terms are non-negative, so the index stays inside the array.
        int randomPos = random.nextInt(100);
        int time = (int) (System.currentTimeMillis() % PlaceholderColors.placeholderColorIds.length);
        int posValue = (time + randomPos) % PlaceholderColors.placeholderColorIds.length;
        BaseDrawable overlay = new LoadingOverlay(imageView.getContext(), imageView.getContext().getResources()
                .getColor(PlaceholderColors.placeholderColorIds[posValue]));
        // The 4 dp radius is converted to pixels for the placeholder corners.
        overlay.setRadius(DisplayUtils.dpToPx(imageView.getContext(), 4));
        Glide.with(imageView.getContext())
                .load(this.boxRes)
                .placeholder(overlay)
                .transform(new RoundedCornersTransformation(imageView.getContext(), 4))
                .into(imageView);
    }
}
