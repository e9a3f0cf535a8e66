/*
 * Loads the user's custom and gallery skins from a content URI, and works out where each skin's
 * files live on external storage. The loader passes its cursor results to SkinCursorParser. The
 * parser turns each row into a CustomSkin or a GallerySkin and keeps only the rows whose directory
 * exists under the gallery folder. Static helpers build download and asset paths of the form
 * dir/url_md5. resolveSkinPath tries several roots in turn to choose a skin directory, and
 * deleteSkin uses it to remove both the provider row and the files on disk.
 */
package com.baidu.simeji.skins.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.caldavia.CaldaVia;
import app.data.loader.ContentUriLoader;
import app.flow.MappedSupplier;
import data.loader.CursorQuery;
import app.util2.FileUtils;
import prefs.UserPreference;
import skin.CustomSkin;
import skin.GallerySkin;
import skin.Skin;
import skin.SkinApplyBase;

public class CustomSkinLoader extends ContentUriLoader<List<Skin>> {
    public static final String TAG = "com.baidu.simeji.skins.data.e";
    public CustomSkinLoader() {
        super(App.requireInstance(), CaldaVia.CALDAVIA_URI);
        // The query is built first and handed to SkinCursorParser, so the parser converts whatever
        // this query returns.
        CursorQuery query = buildCursorFetcher();
        setSelection("time desc");
        setLoader(new SkinCursorParser(query));
    }

    /**
     * Maps the cursor of skin rows to a list of skins, and returns null rather than an empty list
     * when the cursor is null.
     */
    private class SkinCursorParser extends MappedSupplier<Cursor, List<Skin>> {
        public SkinCursorParser(CursorQuery query) {
            super(query);
        }

        @Override
        protected List<Skin> convert(Cursor cursor) {
            if (cursor != null) {
                try {
                    List<Skin> list = new ArrayList<>();
                    // Read once per conversion, and each row's directory is looked up under this
                    // root.
                    String commPath = getPrimaryGalleryDir();
                    cursor.moveToFirst();
                    // Counts every row, kept or dropped, so gallery names can skip numbers: if row
                    // 2 is dropped, the kept gallery skins are named Custom_1 and Custom_3.
                    int num = 0;
                    while (!cursor.isAfterLast()) {
                        // Columns are read by fixed position: 1 is the skin id, 2 the type, 3 the
                        // paper type and 4 the theme type.
                        String skinId = cursor.getString(1);
                        String name = String.format(Locale.getDefault(), "Custom_%d", ++num);
                        int type = cursor.getInt(2);
                        int themeType = cursor.getInt(4);
                        int paperType = cursor.getInt(3);
                        String them_id = "";
                        int backupstate = 0;
                        int contributeState = 0;
                        SkinApplyBase skin = null;
                        // Optional columns are found by name and keep their default of 0 or an
                        // empty string when the query lacks them.
                        int idexBackupState = cursor.getColumnIndex("backup_state");
                        if(idexBackupState != -1) {
                            backupstate = cursor.getInt(idexBackupState);
                        }

                        int indexContribute = cursor.getColumnIndex("contribute_state");
                        if(indexContribute != -1){
                            contributeState = cursor.getInt(indexContribute);
                        }
                        int idexThemeId = cursor.getColumnIndex("server_id");
                        if(idexThemeId!=-1){
                            them_id = cursor.getString(idexThemeId);
                        }
                        // A positive type makes a custom skin whose files sit at the gallery root
                        // plus its id, while zero or a negative type makes a gallery skin.
                        if (type > 0) {
                            CustomSkin customSkin = new CustomSkin(them_id, skinId, commPath + skinId);
                            skin = customSkin;
                            // The skin is visible only when backup_state is exactly 1, and a
                            // contribute_state of 1 also sets its sort index to 1.
                            customSkin.setVisible(backupstate==1);
                            if(contributeState==1){
                                customSkin.setSortIndex(1);
                            }
                        } else {
                            skin = new GallerySkin(skinId, name, themeType, type, paperType);
                        }
                        //需要作检查
                        if(FileUtils.isDirExists(commPath+skinId)){
                            list.add(skin);
                        }
                        cursor.moveToNext();
                    }
                    return list;
                } finally {
                    // Closes the cursor even when a row read throws, so the cursor is unusable
                    // after conversion.
                    cursor.close();
                }
            }
            return null;
        }
    }
    /**
     * Appends url_md5 to the named storage directory: url "a" with md5 "b" gives <dir>/a_b. Every
     * getter below that calls createDirectory follows the same pattern.
     */
    public static String getBtnPreNewPath(String url, String md5){
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "btn_pre_new") + "/" + url +"_"+md5;
    }
    public static String getButtonPath(String url, String md5){
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "button") + "/" + url +"_"+md5;
    }
    public static String getCropStickerPrePath(String url, String md5){
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "crop_sticker_pre") + "/" + url +"_"+md5;
    }
    public static String getEffPreNewPath(String url, String md5) {
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "eff_pre_new") + "/" + url + "_" + md5;
    }
    public static String getEffectPath(String url, String md5) {
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "effect") + "/" + url + "_" + md5;
    }
    public static String getCropFontPath(String url, String md5) {
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "crop_font") + "/" + url + "_" + md5;
    }
    public static String getCropFontPrePath(String url, String md5) {
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "crop_font_pre") + "/" + url + "_" + md5;
    }
    public static String getMusicPath(String url, String md5) {
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "music") + "/" + url + "_" + md5;
    }
    public static String getMusicPreNewPath(String url, String md5) {
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "music_pre_new") + "/" + url + "_" + md5;
    }
    public static String getSlidingPath(String url, String md5) {
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "sliding") + "/" + url + "_" + md5;
    }
    public static String getSlidingPreNewPath(String url, String md5) {
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "sliding_pre_new") + "/" + url + "_" + md5;
    }

    /**
     * Asset paths are plain relative strings built without any storage call.
     */
    public static String getAssetButtonPath(String url, String md5) {
        return "assets/button/" + url + "_" + md5;
    }

    public static String getAssetFontPath(String url, String md5) {
        return "assets/fonts/" + url + "_" + md5;
    }

    /**
     * Unlike the other asset paths, this one has no md5 suffix.
     */
    public static String getAssetBgEffectPath(String url) {
        return "assets/bg_effects/" + url;
    }

    public static String getAssetEffectsThemePath(String url, String md5) {
        return "assets/effects_theme/" + url + "_" + md5;
    }

    public static String getAssetMusicPath(String url, String md5) {
        return "assets/music/" + url + "_" + md5;
    }
    /**
     * Ends with a separator so callers can append a skin id directly.
     */
    public static String getPrimaryGalleryDir() {
        return ExternalStrageUtil.getSubDirectory(App.requireInstance(), "gallery") + File.separator;
    }
    public static String getSecondaryGalleryDir() {
        return ExternalStrageUtil.getSubDirectory(App.requireInstance(), "gallery") + File.separator;
    }
    public static String getSkinEffPreNewPath(String url, String md5){
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "skin_eff_pre_new") + "/" + url +"_"+md5;
    }
    public static String getCropBgEffectPrePath(String url, String md5){
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "crop_bg_effect_pre_dir") + "/" + url +"_"+md5;
    }
    public static String getGalleryDir(){
        return ExternalStrageUtil.createDirectory(App.requireInstance(), "gallery") + File.separator;
    }
    /**
     * Returns an empty string when the preference is unset.
     */
    public static String getLastUgcThemePath(){
        return UserPreference.getString(App.requireInstance(),"key_last_ugc_theme_path","");
    }

    /**
     * True only when the stored last-UGC root plus themeId names an existing directory.
     */
    public static boolean existsInLastUgcTheme(String themeId){
        String oldPath = getLastUgcThemePath()+themeId;
        boolean oldIsExists = FileUtils.isDirExists(oldPath);
        if (oldIsExists){
            return true;
        } else {
           return false;
        }
    }


    // Looks in the primary, secondary and last UGC theme locations; falls back to the secondary path.
    public static String resolveSkinPath(String themeId) {
        // For themeId "abc" the first candidate is <gallery>/abc. Because the fallback is always a
        // concatenated string, the result is never null, though it may name a directory that does
        // not exist.
        String newRoot = getPrimaryGalleryDir();
        String finalRoot = null;

        String newPath = newRoot + themeId;
        boolean newIsExists = FileUtils.isDirExists(newPath);
        if (newIsExists) {
            finalRoot = newPath;
        } else {
            String oldRoot = getSecondaryGalleryDir();
            String oldPath = oldRoot + themeId;
            boolean oldIsExists = FileUtils.isDirExists(oldPath);
            if (oldIsExists) {
                finalRoot = oldPath;
            } else {
                if (existsInLastUgcTheme(themeId)){
                    finalRoot = getLastUgcThemePath()+themeId;
                }else {
                    //最坏的打算、
                    finalRoot =oldPath;
                }
            }
        }


        return finalRoot;
    }

    public static void deleteSkin(Skin skin) {
        // A null skin is ignored.
        if (skin == null) {
            return;
        }
        ContentResolver db = App.requireInstance().getContentResolver();
        // The provider row is removed first, then the directory at the resolved path and its .zip
        // sibling.
        db.delete(CaldaVia.CALDAVIA_URI, "skinid=?", new String[]{skin.id});
        String skinRoot = resolveSkinPath(skin.id);
        FileUtils.deletePath(skinRoot);
        FileUtils.deletePath(skinRoot + ".zip");

        // Also removes the copy under the createDirectory-based gallery root when that is a
        // different, existing path, so a skin stored in either place is cleared.
        String oldskinRoot = getGalleryDir()+skin.id;
        if(!TextUtils.equals(skinRoot,oldskinRoot)){
            if(FileUtils.isDirExists(oldskinRoot)){
                FileUtils.deletePath(oldskinRoot);
                FileUtils.deletePath(oldskinRoot+".zip");
            }
        }
    }

    @Override
    public boolean isRunning() {
        return true;
    }
}
