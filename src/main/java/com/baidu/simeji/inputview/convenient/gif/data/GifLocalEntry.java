/*
 * Holds a locally kept GIF's preview, send and mp4 URLs plus an integer type tag. Two entries are
 * equal when either their send URLs or their preview URLs match, so List.contains or indexOf
 * treats an entry that shares just one URL as a duplicate.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class GifLocalEntry {

    /**
     * Values for type; the three-argument constructor defaults to GIF_NETWORK.
     */
    public static final int GIF_NETWORK = 0;
    public static final int GIF_CUSTOM_1 = 1;
    public static final int GIF_HAHAMOJI = 2;

    public String previewUrl;
    public String sendUrl;
    public String mp4Url;

    public int type;

    public GifLocalEntry() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GifLocalEntry) {
            // TextUtils.equals treats two nulls as equal, so two entries with null send URLs are
            // equal whatever their previews are.
            return TextUtils.equals(sendUrl, ((GifLocalEntry) obj).sendUrl) || TextUtils.equals(previewUrl, ((GifLocalEntry) obj).previewUrl);
        }
        return false;
    }

    /**
     * Equality matches on either URL, so only a constant hash stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public GifLocalEntry(@NonNull String previewUrl, @NonNull String sendUrl, @NonNull String mp4Url) {
        this.previewUrl = previewUrl;
        this.sendUrl = sendUrl;
        this.mp4Url = mp4Url;
        this.type = GIF_NETWORK;
    }

    public GifLocalEntry(@NonNull String previewUrl, @NonNull String sendUrl, @NonNull String mp4Url, @NonNull int type) {
        this.previewUrl = previewUrl;
        this.sendUrl = sendUrl;
        this.mp4Url = mp4Url;
        this.type = type;
    }
}
