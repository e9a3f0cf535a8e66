/*
 * Gson data holder for one skin entry. Each SerializedName maps a JSON key to a differently named
 * field, and gpParam and title are matched under their own field names by default.
 */
package com.baidu.simeji.skins.model;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

@NoProguard
public class SkinBean {
    @SerializedName("package")
    public String packageName;

    @SerializedName("apk")
    public String downloadUrl;

    @SerializedName("md5_apk")
    public String md5;

    @SerializedName("preview_img")
    public String previewUrl;

    @SerializedName("banner_img")
    public String bannerUrl;

    @SerializedName("detail_preview_img")
    public String detailUrl;

    @SerializedName("download_type")
    public int downloadType;

    public String gpParam;

    public String title;
}
