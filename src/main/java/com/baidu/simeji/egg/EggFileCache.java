/*
 * Maps resource URLs to file names in a shared "egg" cache directory and decodes cached images
 * from it. A URL's file name is the decimal form of its String.hashCode(), so hashName, isCached,
 * loadCachedBitmap and getCachePath all resolve the same URL to the same path. getFilePath and
 * getZipPath instead append the given string unchanged. decodeFile reads the file through
 * BitmapUtils with options prepared by computeSampleSize, which also closes the stream it is
 * given.
 */
package com.baidu.simeji.egg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util2.BitmapUtils;

public class EggFileCache {

    /**
     * Resolved once when the class loads, so the directory is fixed for the process; the trailing
     * slash lets names be appended directly.
     */
    public static final String cacheDir = ExternalStrageUtil.getSubDirectory(App.requireInstance(),"egg").getAbsolutePath() + "/";

    /**
     * Sets and returns options.inSampleSize. When both requested sizes are zero or negative, the
     * stream is not read and the factor is 1. Otherwise only the bounds are decoded, and the
     * factor becomes the smaller rounded ratio of actual to requested size. The stream is closed
     * on both paths, so it cannot be reused for the real decode.
     */
    public static int computeSampleSize(InputStream stream, BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth <= 0 && reqHeight <= 0) {
            options.inSampleSize = 1;
        } else {
            //为释放内存 只获取图片的属性 而不获取图片的bitmap
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            // Reset so that later decodes with the same options produce pixels.
            options.inJustDecodeBounds = false;

            int h = options.outHeight;
            int w = options.outWidth;
            if (h > reqHeight || w > reqWidth) {
                // Example: a 4000x3000 image with 1000x1000 requested gives widthRatio = 4 and heightRatio = 3, so
                // inSampleSize is 3.
                int heightRatio = Math.round((float) h / (float) reqHeight);
                int widthRatio = Math.round((float) w / (float) reqWidth);

                options.inSampleSize = Math.min(widthRatio, heightRatio);
            }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.logStackTrace(e);
            }
        }
        return options.inSampleSize;
    }

    public static Bitmap decodeFile(String filePath) {
        Bitmap bitmap = null;
        if (filePath == null) {
            return null;
        }

        File f = new File(filePath);

        if (!f.exists()) {
            return null;
        }

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();

            InputStream inStream = new FileInputStream(filePath);
            // Passing -1 for both sizes only sets inSampleSize to 1 and closes the stream; the
            // bitmap itself is decoded again from the path.
            computeSampleSize(inStream, opts, -1, -1);

            bitmap = BitmapUtils.decodeFile(filePath, opts);
        } catch (Exception e) {
        }
        // Null when the path is null, the file is missing or decoding throws.
        return bitmap;
    }

    /**
     * Two URLs with the same hashCode share one cache file; a negative hash gives a name starting
     * with '-'.
     */
    public static String hashName(String url) {
        int hash = url.hashCode();
        return String.valueOf(hash);
    }

    public static boolean isCached(String url) {
        String hash=hashName(url);
        File file = new File(cacheDir+hash);
        return file.exists();
    }

    public static Bitmap loadCachedBitmap(String url) {
        String path = cacheDir+hashName(url);
        return decodeFile(path);
    }

    /**
     * Gives the same path as cacheDir plus hashName(url).
     */
    public static String getCachePath(String url) {
        int hash = url.hashCode();
        return EggFileCache.cacheDir + String.valueOf(hash);
    }

    /**
     * Uses the string itself as the file name, without hashing it, unlike getCachePath.
     */
    public static String getFilePath(String url) {
        return EggFileCache.cacheDir + url;
    }

    public static String getZipPath(String url) {
        return getFilePath(url) + ".zip";
    }
}
