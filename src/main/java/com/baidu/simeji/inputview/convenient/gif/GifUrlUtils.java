/*
 * Static helpers that pick URLs out of a GifBean; each returns false or null for a null bean.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.text.TextUtils;

import com.baidu.simeji.inputview.convenient.gif.data.GifBean;

public class GifUrlUtils {

    /**
     * A null fromWhere compares unequal, so it gives false.
     */
    public static boolean isHumanSource(GifBean gifBean) {
        if (gifBean == null) {
            return false;
        } else if (TextUtils.equals("human", gifBean.fromWhere)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * gifSize 1 gives the large URL, 4 the medium one, and any other value the tiny one.
     */
    public static String getUrlBySize(GifBean gifBean, int gifSize) {
        if (gifBean != null) {
            switch (gifSize) {
                case 1:
                    return gifBean.largeUrl;
                case 4:
                    return gifBean.mediumUrl;
                default:
                    return gifBean.tinyUrl;
            }
        }
        return null;
    }

    /**
     * Size 1 gives the medium URL, one step below getUrlBySize. Every other size gives tiny, so
     * for values other than 1 and 4 both methods return the same field.
     */
    public static String getPreviewUrl(GifBean gifBean, int gifSize) {
        if (gifBean != null) {
            switch (gifSize) {
                case 1:
                    return gifBean.mediumUrl;
                default:
                    return gifBean.tinyUrl;
            }
        }
        return null;
    }

    public static String getMp4Url(GifBean gifBean) {
        if (gifBean != null) {
            return gifBean.mp4Url;
        }
        return null;
    }
}
