/*
 * Plain data holder for one GIF search result, filled either by Gson using the serialized JSON
 * names or field by field by a parser.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

@NoProguard
public class GifBean {

    public String id;

    @SerializedName("sourceurl")
    public String tinyUrl;

    @SerializedName("sourceurl_medium")
    public String mediumUrl;

    @SerializedName("sourceurl_large")
    public String largeUrl;

    @SerializedName("sourceurl_mp4")
    public String mp4Url;

    @SerializedName("resourceType")
    public String fromWhere;

    public boolean isAd;

    public String sourceId;
}
