/*
 * A skin shipped as a separate installed app, with its images read from that app's resources
 * through a package Context. Its theme id is the package id joined to the skin name with a colon
 * and stored with theme type 3; isApplied compares against the same composite. Icons and boxes
 * load through resource URIs built by PackageResourceUrlBuilder, and the background is fetched by
 * resource name. Sharing caches the share drawable as a tmp file, which removeSkin deletes after
 * launching the uninstall screen. isVersionSupported checks the running IME version against the
 * highest known minimum for the package.
 */
package skin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import app.ime.AppState;
import app.share.ShareImageHelper;
import app.share.ShareListener;
import app.util2.DisplayUtils;
import app.util2.FileUtils;
import app.util2.BitmapUtils;
import app.util2.ResourceUtils;

import app3.CommonApplication;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import colors.PlaceholderColors;

import com.android.inputmethod.latin.utils.ImeVersionUtils;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.inputview.CircleCropTransformation;
import com.baidu.simeji.inputview.GLImageViewTarget;
import com.baidu.simeji.theme.ThemeManager;

import graphics.BaseDrawable;

import loading.LoadingOverlay;

import net.elteren.PackageResourceUrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import prefs.UserPreference;

import share.ShareHelper;

import com.bumptech.glide.Glide;

import transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.Random;

public class PackageSkin extends SkinApplyBase {
    private final String skinName;
    /**
     * Null when the package could not be opened; each loader and download check it and then do
     * nothing or return null.
     */
    private Context packageContext;
    /**
     * Minimum IME version code the skin needs; 0 when neither the caller nor the package's
     * meta-data supplies one.
     */
    private int minSupportVersion;

    public PackageSkin(String id, String skinName, Context packageContext, int minSupportVersion) {
        super(id);

        this.skinName = skinName;
        this.packageContext = packageContext;
        this.minSupportVersion = minSupportVersion;
    }

    public PackageSkin(String id, String skinName) {
        super(id);

        this.skinName = skinName;

        try {
            // Any exception is logged. If this call fails, packageContext stays null; if only the
            // meta-data read fails, minSupportVersion stays 0.
            packageContext = AppState.getContext().createPackageContext(id, Context.CONTEXT_IGNORE_SECURITY);
            if (packageContext != null) {
                PackageManager manager = packageContext.getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo(id, PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    // Bundle.getInt returns 0 when the key is absent.
                    minSupportVersion = info.metaData.getInt("min_support_version");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applySkin(Context context, int source) {
        super.applySkin(context, source);

        if (context != null) {
            // Written as false on every apply and before the id comparison, so it is reset even
            // when the skin is already current.
            UserPreference.putBoolean(context, "key_skin_apply_" + this.id, false);
            // The local id shadows the field: for package com.example.theme and skin blue it is
            // com.example.theme:blue, the form isApplied expects.
            String id = this.id + ":" + skinName;
            String themeId = ThemeManager.getInstance().getThemeId2();
            int type = ThemeManager.getInstance().getThemeType();
            // State changes only for a different id or type; the 302000 event from super is sent
            // either way.
            if (!TextUtils.equals(id, themeId) || 3 != type) {
                ThemeManager.getInstance().setThemeId(id);
                ThemeManager.getInstance().setThemeType(3);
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
        Uri uri = Uri.parse("package:" + this.id);
        context.startActivity(new Intent(Intent.ACTION_DELETE, uri));

        // Deletes the cached share image from both places download may write it: the sub-directory
        // path and, if it differs, the createDirectory path.
        String tmpPath = ExternalStrageUtil.getSubDirectory(context, "tmp") + "/" + this.id + "." + this.skinName + ".tmp";
        FileUtils.deletePath(tmpPath);

        String newTmpPath = ExternalStrageUtil.createDirectory(context, "tmp") + "/" + this.id + "." + this.skinName + ".tmp";

        if (!TextUtils.equals(tmpPath, newTmpPath)) {
            if (new File(newTmpPath).exists()) {
                FileUtils.deletePath(newTmpPath);
            }
        }
    }

    @Override
    public Drawable loadBackground() {
        if (packageContext != null) {
            int id = ResourceUtils.getIdentifier(packageContext, "drawable", "skin_keyboard_background_port_1080");
            if (id > 0) {
                // The drawable is returned as the package supplies it, unlike the file skins,
                // which decode into a BitmapDrawable.
                Drawable bitmap = packageContext.getResources().getDrawable(id);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    @Override
    public String getName(Context context) {
        return this.skinName;
    }

    @Override
    public boolean isApplied(Context context) {
        int type = ThemeManager.getInstance().getThemeType();
        if (type == 3) {
            String currentThemeId = ThemeManager.getInstance().getThemeId2();
            String applyId = this.id + ":" + skinName;
            return applyId.equals(currentThemeId);
        }
        return false;
    }

    @Override
    public void download(Context context, String packageName, ShareListener listener) {
        // The cache name is <id>.<skinName>.tmp, e.g. com.example.theme.blue.tmp, which matches
        // the paths removeSkin deletes.
        String shareFile = ExternalStrageUtil.getSubDirectory(context, "tmp") + "/" + this.id + "." + skinName + ".tmp";
        File file = new File(shareFile);
        if (!file.isFile() || !file.exists()) {
            if (packageContext != null) {
                int id = ResourceUtils.getIdentifier(packageContext, "drawable", "skin_" + this.skinName + "_share");
                if (id > 0) {
                    Drawable drawable = packageContext.getResources().getDrawable(id);
                    if (drawable != null) {
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
                        // The fallback directory is tried only if the first save fails; with a
                        // null bitmap neither write happens.
                        if (bitmap != null && !BitmapUtils.saveBitmapToExternal(bitmap, file.getAbsolutePath())) {
                            shareFile = ExternalStrageUtil.createDirectory(context, "tmp") + "/" + this.id + "." + skinName + ".tmp";
                            file = new File(shareFile);
                            BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
                        }
                    }
                }
            }
        }

        // The reduced copy replaces the path only when createShareImage succeeds.
        shareFile = file.getAbsolutePath();
        String smallPath = ShareImageHelper.getShareSmallPath(context, shareFile);
        if (ShareImageHelper.createShareImage(context, shareFile, smallPath)) {
            shareFile = smallPath;
        }
        ShareHelper.share(context, packageName, shareFile, "", true, "download_skin", listener);
    }

    @Override
    public void loadIcon(GLImageView imageView) {
        if (packageContext != null) {
            String boxPath = "drawable/skin_" + this.skinName + "_icon";
            // The URI names the other package and the resource path drawable/skin_<skinName>_icon,
            // and Glide loads the icon from it.
            Uri uri = new PackageResourceUrlBuilder().setPackageName(packageContext.getPackageName()).setResPath(boxPath).build();
            Glide.with(imageView.getContext())
                    .load(uri)
                    .transform(new CircleCropTransformation(imageView.getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new GLImageViewTarget(imageView));
        }
    }

    @Override
    public void loadBox(ImageView imageView) {
        String boxPath = "drawable/skin_" + this.skinName + "_box";
        // Like loadIcon, nothing is loaded while packageContext is null.
        if (packageContext == null) {
            return;
        }
        Uri uri = new PackageResourceUrlBuilder().setPackageName(packageContext.getPackageName()).setResPath(boxPath).build();
        // pick a random placeholder color while the box image loads
        Random random = new Random();
        // Same placeholder index math as the other skins: (millis % n + random 0..99) % n.
        int randomPos = random.nextInt(100);
        int time = (int) (System.currentTimeMillis() % PlaceholderColors.placeholderColorIds.length);
        int posValue = (time + randomPos) % PlaceholderColors.placeholderColorIds.length;
        BaseDrawable overlay = new LoadingOverlay(imageView.getContext(), imageView.getContext().getResources()
                .getColor(PlaceholderColors.placeholderColorIds[posValue]));
        overlay.setRadius(DisplayUtils.dpToPx(imageView.getContext(), 4));
        Glide.with(imageView.getContext())
                .load(uri)
                .placeholder(overlay)
                .transform(new RoundedCornersTransformation(imageView.getContext(), 4))
                .into(imageView);
    }

    public boolean isVersionSupported() {
        int apkVersion = minSupportVersion;
        String list = UserPreference.getString(AppState.getContext(), "key_apk_support_version_list", "");
        // The substring test is a quick filter; the JSON loop then matches the package field
        // case-insensitively and stops at the first match.
        if (!TextUtils.isEmpty(list) && list.contains(id)) {
            try {
                JSONArray array = new JSONArray(list);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object != null && object.optString("package").equalsIgnoreCase(id)) {
                        // Example: minSupportVersion 120 and app_version 150 give 150, and an IME
                        // version code of 140 then returns false. An entry without app_version
                        // throws, is logged, and the value found so far is kept.
                        apkVersion = Math.max(apkVersion, object.getInt("app_version"));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Context context = CommonApplication.requireApplication();
        int imeVersionCode = ImeVersionUtils.getVersionCode(context);
        // The comparison is inclusive, so an IME version equal to apkVersion passes.
        return imeVersionCode >= apkVersion;
    }
}
