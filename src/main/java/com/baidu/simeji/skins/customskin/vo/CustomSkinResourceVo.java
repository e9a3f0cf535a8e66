/*
 * Describes one skin resource: its identity (id, title), preview, icon and zip references with a
 * zip checksum, a category type, whether it came from the network or local storage, and its
 * download state and progress. getVoFromSinglePic builds a ready-to-use local entry from one
 * picture path. equals and hashCode look only at id and title, so two objects with the same pair
 * count as the same resource in sets and maps, whatever their download state, type or images.
 */
package com.baidu.simeji.skins.customskin.vo;

import android.text.TextUtils;

import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.skins.customskin.imagepicker.bean.LangsBean;

import java.io.Serializable;
import java.util.List;

@NoProguard
public class CustomSkinResourceVo implements Serializable {
    /**
     * Values for dataType; getVoFromSinglePic sets LOCAL_TYPE.
     */
    public static final int NET_TYPE = 0;
    public static final int LOCAL_TYPE = 1;

    // for button
    public static final int BUTTON_TYPE = 1;
    // for music
    public static final int MUSIC_TYPE = 2;
    // for sticker
    public static final int STICKER_TYPE = 4;
    // for font
    public static final int FONT_TYPE = 5;
    // for backgroundEffect
    public static final int BACKGROUND_EFFECT = 7;
    // for sliding
    public static final int SLIDING_TYPE = 6;
    // for effect
    public static final int SKIN_EFFECT_TYPE = 3;
    /**
     * These effect sub-kinds reuse small numbers that also appear among the category constants
     * above (1 is also BUTTON_TYPE and LOCAL_TYPE), so compare each only against the field it
     * belongs to.
     */
    public static final int TYPE_DYNAMIC_EFFECT = 1;
    public static final int TYPE_FILTER_EFFECT = 2;
    public static final int PRESS_EFFECT_TYPE = 0;

    /**
     * Values stored in downloadStatus.
     */
    public static final int ACTION_UNDOWNLOAD = 0;
    public static final int ACTION_DOWNLOADED = 1;
    public static final int ACTION_DOWNLOADING = 2;
    public static final int ACTION_DOWNLOAD_FAIL = 3;

    private String id;
    private String title;
    private String preview_img_new;
    private String icon;
    private String zip;
    private String md5_zip;
    private int type;
    private int dataType;
    private int resId;
    private int downloadStatus;
    private int downloadProgress;
    private List<LangsBean> multi_lang;
    /**
     * Starts at -1 and is public, so callers read and write it directly rather than through an
     * accessor.
     */
    public int mTextSize = -1;

    /**
     * Points both preview and icon at the same path and marks the entry already downloaded. It
     * leaves id and title null, so any two such entries are equal:
     * getVoFromSinglePic("a.png").equals(getVoFromSinglePic("b.png")) is true.
     */
    public static CustomSkinResourceVo getVoFromSinglePic(String pic_path) {
        CustomSkinResourceVo customSkinResourceVo = new CustomSkinResourceVo();
        customSkinResourceVo.dataType = LOCAL_TYPE;
        customSkinResourceVo.preview_img_new = pic_path;
        customSkinResourceVo.icon = pic_path;
        customSkinResourceVo.downloadStatus = ACTION_DOWNLOADED;
        return customSkinResourceVo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CustomSkinResourceVo) {
            // TextUtils.equals treats two nulls as equal, so entries with null ids and null titles
            // match each other.
            return TextUtils.equals(id, ((CustomSkinResourceVo) obj).getId()) &&
                    TextUtils.equals(title, ((CustomSkinResourceVo) obj).getTitle());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same two fields, with null contributing 0;
        // with both fields null the hash is 31 * 0 + 0 = 0.
        int result = id != null ? id.hashCode() : 0;
        return 31 * result + (title != null ? title.hashCode() : 0);
    }

    public int getDataType() {
        return dataType;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getMd5_zip() {
        return md5_zip;
    }

    public List<LangsBean> getMultiLang() {
        return multi_lang;
    }

    /**
     * Reads the preview_img_new field; setPreview_img writes the same field.
     */
    public String getPreview_img() {
        return preview_img_new;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getZip() {
        return zip;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMd5_zip(String md5_zip) {
        this.md5_zip = md5_zip;
    }

    public void setMultiLang(List<LangsBean> multiLang) {
        this.multi_lang = multiLang;
    }

    public void setPreview_img(String preview_img) {
        this.preview_img_new = preview_img;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
