/*
 * Gson-mapped response holding a list of downloadable custom skins and a total count stored as a
 * string. @Keep preserves the field names that reflection matches against JSON keys.
 */
package com.baidu.simeji.skins.content.itemdata;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CustomDownloadItem {
    public List<CustomDownloadSkin> list;
    public String total;

    @Keep
    public static class CustomDownloadSkin {
        public String id;
        public String title;
        public String star;
        public String thumbnail;
        public String portrait;
        public String uploader;
        public int contribute;
        public String comments;
        public String zip;
        /**
         * Maps the JSON keys zip_md5, top_rank and sid onto the Java field names used here.
         */
        @SerializedName("zip_md5")
        public String zipMd5;
        public String downloads;
        public String ranking;
        @SerializedName("top_rank")
        public int topRank;
        @SerializedName("sid")
        public String skinId;
    }
}
