/*
 * Decodes images from files, resources and streams, corrects their EXIF rotation, shrinks or crops
 * them, copies regions, picks a dominant palette swatch and writes bitmaps to disk. The file
 * decode paths with a target size follow one order: read the EXIF angle, decode bounds only,
 * choose a power-of-two inSampleSize with calculateInSampleSize (with sides swapped for 90 and 270
 * degrees), decode the pixels, rotate with rotateBitmap, then scale. Every save method ends in
 * writeToFile, which writes PNG for bitmaps with alpha and JPEG otherwise. The only shared state
 * is the constant defaultConfig, used when a caller passes no config.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.palette.graphics.Palette;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import util.Logger;

/**
 * Static bitmap helpers. scaleToSize, rotateBitmap and the decode paths that use them recycle
 * their input when they return a new bitmap, so callers must keep only the returned reference.
 */
public final class BitmapUtils {
    /**
     * Decode config used when no config is passed; RGB_565 has two bytes per pixel and no alpha
     * channel.
     */
    public static final Bitmap.Config defaultConfig = Bitmap.Config.RGB_565;

    /**
     * Scales uniformly to reqWidth and rounds the height to nearest: 200x150 to width 50 gives
     * scale 0.25 and height 37.5 + 0.5, truncated to 38. The input keeps the source config and is
     * not recycled here.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int reqWidth) {
        Matrix matrix = new Matrix();
        float scale = reqWidth * 1.0f / bitmap.getWidth();
        matrix.postScale(scale, scale);
        float scaleHeight = scale * bitmap.getHeight();

        Bitmap scaleBitmap = Bitmap.createBitmap(reqWidth, (int) (scaleHeight + 0.5), bitmap.getConfig());
        Canvas canvas = new Canvas(scaleBitmap);
        canvas.drawBitmap(bitmap, matrix, null);

        return scaleBitmap;
    }

    /**
     * Only shrinks, never enlarges. With one side <= 0 it keeps the aspect ratio; with both sides
     * set it center-crops the source to the target aspect and caps the output at the source size.
     * It returns the input itself when nothing changes; otherwise it returns a new bitmap after
     * recycling the input.
     */
    public static Bitmap scaleToSize(Bitmap bitmap, int desiredWidth, int desiredHeight) {

        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (desiredWidth <= 0 && desiredHeight <= 0 || desiredWidth == srcWidth && desiredHeight == srcHeight) {
            return bitmap;
        }

        int srcLeft = 0, srcTop = 0, srcRight = srcWidth, srcBottom = srcHeight;

        // Height-only target: an input that is already no taller is returned as is. Otherwise the
        // width follows the ratio, e.g. 400x200 with height 100 gives width 100*400/200 = 200.
        if (desiredWidth <= 0) {
            if (srcHeight <= desiredHeight) {
                return bitmap;
            }
            desiredWidth = desiredHeight * srcWidth / srcHeight;
        } else if (desiredHeight <= 0) {
            if (srcWidth <= desiredWidth) {
                return bitmap;
            }
            // Width-only target mirrors the height case: 300x600 with width 100 gives height
            // 100*600/300 = 200.
            desiredHeight = desiredWidth * srcHeight / srcWidth;
        } else if (desiredWidth * srcHeight > srcWidth * desiredHeight) {
            // 目标比原图更宽：保留整个宽度，以中心裁剪上下部分
            int cropWidth = Math.min(desiredWidth, srcWidth);
            // Example: 400x400 into 800x200 gives cropWidth 400 and desiredHeight 200*400/800 =
            // 100. widthCut here counts source rows: 100*400/400 = 100, so rows 150..250 are drawn
            // into a 400x100 result.
            desiredHeight = desiredHeight * cropWidth / desiredWidth;
            int widthCut = desiredHeight * srcWidth / cropWidth;
            srcTop = (srcHeight - widthCut) / 2;
            srcBottom = (srcHeight + widthCut) / 2;
            desiredWidth = cropWidth;
        } else {
            // The target is as wide or narrower in aspect, so the full height is kept and the
            // sides are cut. Example: 400x400 into 100x200 gives cropHeight 200, desiredWidth 100
            // and widthCut 100*400/200 = 200, so columns 100..300 go into a 100x200 result.
            int cropHeight = Math.min(desiredHeight, srcHeight);
            desiredWidth = desiredWidth * cropHeight / desiredHeight;
            int widthCut = desiredWidth * srcHeight / cropHeight;
            srcLeft = (srcWidth - widthCut) / 2;
            srcRight = (srcWidth + widthCut) / 2;
            desiredHeight = cropHeight;
        }

        // Integer division can round a side to 0. For example, a 1000x1 source with width 10 gives
        // height 10*1/1000 = 0. The side is reported and forced to 1 so createBitmap gets a valid
        // size.
        if (desiredWidth <= 0) {
            ErrorReporter.report("BitmapUtils-scaleToSize()-desiredWidth=" + desiredWidth);
            desiredWidth = 1;
        }
        if (desiredHeight <= 0) {
            ErrorReporter.report("BitmapUtils-scaleToSize()-desiredHeight=" + desiredHeight);
            desiredHeight = 1;
        }

        // getConfig can return null for some bitmap formats, and ARGB_8888 is used then.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(desiredWidth, desiredHeight, config);
        Canvas canvas = new Canvas(result);

        // The source rect is stretched onto the whole result, so the crop and the scale happen in
        // this one draw.
        canvas.drawBitmap(bitmap, new Rect(srcLeft, srcTop, srcRight, srcBottom),
                new RectF(0, 0, desiredWidth, desiredHeight), null);

        bitmap.recycle();
        return result;
    }

    /**
     * Works on a 50-pixel-wide copy, not on bitmapPreserved, which the caller still owns. Picks
     * the non-null entry with the largest getPopulation(). On a tie the earlier entry wins. Returns null when
     * all four entries are null.
     */
    public static Palette.Swatch getDominantSwatch(@NonNull Bitmap bitmapPreserved) {
        //使用小图片进行提取
        Bitmap bitmap = scaleToWidth(bitmapPreserved, 50);

        // generate() reads the small copy, so the copy can be recycled right after; swatches hold
        // only a color and a pixel count.
        Palette palette = Palette.from(bitmap).generate();
        bitmap.recycle();
        Palette.Swatch[] swatches = new Palette.Swatch[]{
                palette.getVibrantSwatch(),
                palette.getMutedSwatch(),
                palette.getDarkVibrantSwatch(),
                palette.getLightVibrantSwatch()
        };

        //取pixel最多的色
        int maxPixel = -1;
        // -1 marks that no non-null swatch has been seen yet.
        int maxIndex = -1;
        for (int i = 0; i < swatches.length; i++) {
            if (swatches[i] != null && swatches[i].getPopulation() > maxPixel) {
                maxPixel = swatches[i].getPopulation();
                maxIndex = i;
            }
        }
        if (maxIndex >= 0) {
            return swatches[maxIndex];
        } else {
            return null;
        }
    }

    public static boolean isValid(Bitmap bm) {
        return bm != null && bm.getWidth() > 0 && bm.getHeight() > 0;
    }

    /**
     * Saves at quality 100 and drops the success flag; saveBitmap returns it instead.
     */
    public static void save(Bitmap bm, File saveFile) {
        saveToFile(bm, saveFile, 100);
    }

    /**
     * The boolean from writeToFile is discarded here.
     */
    public static void saveToFile(Bitmap bm, File saveFile, int quality) {
        writeToFile(bm, saveFile, quality);
    }

    /**
     * Same as saveToFile, and returns whether the bitmap was fully written and the stream closed.
     */
    private static boolean writeToFile(Bitmap bm, File saveFile, int quality) {
        FileOutputStream fos = null;
        boolean ok = false;
        try {
            fos = new FileOutputStream(saveFile);
            // PNG keeps transparency and, being lossless, ignores the quality value; JPEG applies
            // it.
            if (bm.hasAlpha()) {
                ok = bm.compress(Bitmap.CompressFormat.PNG, quality, fos);
            } else {
                ok = bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close also reports failure, since the file may be incomplete.
                    ok = false;
                }
            }
        }
        return ok;
    }

    /**
     * Returns the largest power of two that keeps each targeted side, once divided by it, at least
     * its requested size. A side <= 0 is ignored, and both <= 0 gives 1. Example: width 1000 with
     * reqWidth 200 has half 500. 500/1 and 500/2 = 250 pass, 500/4 = 125 fails, so the result is 4
     * and the decoded width of 250 stays >= 200.
     */
    public static int calculateInSampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {

        int inSampleSize = 1;

        if (reqWidth <= 0 && reqHeight <= 0) {
            return inSampleSize;
        }

        if (reqWidth <= 0) {
            final int halfHeight = srcHeight / 2;
            while ((halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        } else if (reqHeight <= 0) {
            final int halfWidth = srcWidth / 2;
            while ((halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        } else {
            final int halfHeight = srcHeight / 2;
            final int halfWidth = srcWidth / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Copies the width x height region whose top-left is (newX, newY) into a new bitmap in the
     * source's config; the source is not recycled.
     */
    public static Bitmap createBitmap(Bitmap srcBitmap, float newX, float newY, float width, float height) {
        return createBitmapWithConfig(srcBitmap, newX, newY, width, height, srcBitmap.getConfig());
    }

    public static Bitmap createBitmapWithConfig(Bitmap srcBitmap, float x, float y, float width, float height, Bitmap.Config config) {
        float newX = x, newY = y, newWidth = width, newHeight = height;

        return createBitmapWithMatrix(srcBitmap, newX, newY, newWidth, newHeight, null, config);
    }

    /**
     * Sizes <= 0 are reported and set to 1, and fractional sizes are truncated by the int cast.
     * The canvas is shifted by (-newX, -newY) so that source point lands at the origin. With a
     * matrix, the source is transformed by it before that shift. Areas outside the source stay
     * empty.
     */
    public static Bitmap createBitmapWithMatrix(Bitmap srcBitmap, float newX, float newY, float newWidth, float newHeight, Matrix matrix, Bitmap.Config config) {
        if (newWidth <= 0) {
            ErrorReporter.report("BitmapUtils-createBitmap()-width=" + newWidth);
            newWidth = 1;
        }
        if (newHeight <= 0) {
            ErrorReporter.report("BitmapUtils-createBitmap()-height=" + newHeight);
            newHeight = 1;
        }
        Bitmap newBitmap = Bitmap.createBitmap((int) newWidth, (int) newHeight, config);
        Canvas canvas = new Canvas(newBitmap);

        canvas.save();
        canvas.translate(-newX, -newY);
        if (matrix != null) {
            canvas.drawBitmap(srcBitmap, matrix, null);
        } else {
            canvas.drawBitmap(srcBitmap, 0, 0, null);
        }
        canvas.restore();
        return newBitmap;
    }

    /**
     * Decodes at defaultConfig and scales the result to exactly reqWidth wide.
     */
    public static Bitmap decodeUri(Uri uri, int reqWidth) {
        return decodeUriWithConfig(uri, reqWidth, null);
    }

    /**
     * Reads the file named by uri.getPath() and returns null on any exception. Unlike scaleToSize,
     * the last step also enlarges when the sampled image is narrower than reqWidth.
     */
    public static Bitmap decodeUriWithConfig(Uri uri, int reqWidth, Bitmap.Config config) {
        Bitmap result = null;
        try {
            final String path = uri.getPath();
            final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();

            Bitmap.Config preferredConfig = defaultConfig;
            if (config != null) {
                preferredConfig = config;
            }

            decodingOptions.inPreferredConfig = preferredConfig;

            //图片旋转角度
            int degree = getExifRotation(path);
            // Bounds-only pass: decodeFile returns null but fills outWidth and outHeight.
            decodingOptions.inJustDecodeBounds = true;
            decodeFile(path, decodingOptions);

            //描述图片本身宽高
            int srcWidth = decodingOptions.outWidth;
            int srcHeight = decodingOptions.outHeight;
            decodingOptions.inJustDecodeBounds = false;

            // A 90 or 270 degree turn makes the source height the final width, so the sides are
            // swapped; -1 targets only the width. Example: a 4000x3000 file turned 90 degrees with
            // reqWidth 600 is sampled on side 3000, which gives 4 and a 750-wide rotated bitmap.
            if (degree == 90 || degree == 270) {
                decodingOptions.inSampleSize = calculateInSampleSize(srcHeight, srcWidth, reqWidth, -1);
            } else {
                decodingOptions.inSampleSize = calculateInSampleSize(srcWidth, srcHeight, reqWidth, -1);
            }
            Bitmap src = decodeFile(path, decodingOptions);
            // rotateBitmap recycles the unrotated decode whenever it makes a new bitmap.
            src = rotateBitmap(src, degree);

            Bitmap bitmap = null;
            if (src != null) {
                Matrix matrix = new Matrix();
                // Example: a 750x1000 bitmap with reqWidth 600 gives scale 0.8 and height 800.
                float scale = 1.0f * reqWidth / src.getWidth();
                matrix.postScale(scale, scale);
                int height = (int) (src.getHeight() * scale);
                Bitmap.Config srcConfig = src.getConfig();

                // A height that truncates to 0 leaves bitmap null, and then the unscaled src is
                // returned.
                if (height > 0) {
                    if (srcConfig != null) {
                        bitmap = Bitmap.createBitmap(reqWidth, height, srcConfig);
                    } else {
                        bitmap = Bitmap.createBitmap(reqWidth, height, defaultConfig);
                    }
                }
                if (bitmap == null) {
                    return src;
                }
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(src, matrix, null);
                if (!src.isRecycled()) {
                    src.recycle();
                }
                result = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null for an empty path. From API 19 it streams the file through
     * decodeStreamWithOptions and falls back to BitmapFactory.decodeFile if an exception escapes,
     * such as the file failing to open. With inJustDecodeBounds set, the result is null but opts
     * receives the size.
     */
    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }

        if (Logger.enabled) {
            Thread currentThread = Thread.currentThread();
            Logger.debugTag("BitmapUtils", "currentThread = " + currentThread.getName() + ", decodeFile path = " + pathName);
        }

        // API < 19 使用decodeFile方法
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return BitmapFactory.decodeFile(pathName, opts);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(pathName);
            return decodeStreamWithOptions(fis, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
            return BitmapFactory.decodeFile(pathName, opts);
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Two passes share one Options: the bounds-only pass fills outWidth and outHeight, then
     * inSampleSize is chosen and the pixels are decoded. A side <= 0 is ignored in sampling.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return decodeResource(res, resId, options);
    }

    /**
     * From API 19 it opens the raw resource with a TypedValue, so that decodeResourceStream can
     * apply the resource's density. On any exception it falls back to
     * BitmapFactory.decodeResource. Closing the buffer also closes the raw stream.
     */
    public static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options opts) {
        // API < 19 使用decodeResource方法.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return BitmapFactory.decodeResource(res, resId, opts);
        }

        BufferedInputStream bis = null;
        try {
            TypedValue value = new TypedValue();
            bis = new BufferedInputStream(res.openRawResource(resId, value), 16 * 1024);
            return BitmapFactory.decodeResourceStream(res, value, bis, null, opts);
        } catch (Exception e) {
            return BitmapFactory.decodeResource(res, resId, opts);
        } finally {
            IoUtils.closeQuietly(bis);
        }
    }

    public static Bitmap decodeStream(InputStream is) {
        return decodeStreamWithOptions(is, null, null);
    }

    /**
     * Wraps the stream in a 16 KB buffer and always closes it, which closes the caller's stream
     * too. Returns null when decoding fails or throws.
     */
    public static Bitmap decodeStreamWithOptions(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        BufferedInputStream bis = null;
        Bitmap result = null;
        try {
            bis = new BufferedInputStream(is, 16 * 1024);
            result = BitmapFactory.decodeStream(bis, outPadding, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bis);
        }
        return result;
    }

    /**
     * A BitmapDrawable hands back its own bitmap, not a copy. Other drawables are drawn into a new
     * ARGB_8888 bitmap, and intrinsic sizes below 2, including -1 for drawables without a size,
     * become 2. Returns null if creating or drawing throws.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (null == drawable) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = null;
        int w = Math.max(drawable.getIntrinsicWidth(), 2);
        int h = Math.max(drawable.getIntrinsicHeight(), 2);
        try {
            Bitmap created = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(created);

            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            bitmap = created;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("BitmapUtils", "Failed to create bitmap from drawable!");
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees. Every other case gives 0: a missing
     * file, a read error, an absent tag or a mirrored orientation.
     */
    public static int getExifRotation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            if (!TextUtils.isEmpty(filepath) && FileUtils.isFileExists(filepath)) {
                exif = new ExifInterface(filepath);
            }
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                }
            }
        }
        return degree;
    }

    /**
     * Directory under the cache directory; nothing here creates it.
     */
    public static String getSaveDir(Context context) {
        return ExternalStrageUtil.getCacheDirectory(context) + File.separator + "img_save";
    }

    /**
     * The same directory joined with fileName, with no check that it exists.
     */
    public static String getSavePath(Context context, String fileName) {
        return ExternalStrageUtil.getCacheDirectory(context) + File.separator + "img_save" + File.separator + fileName;
    }

    /**
     * Uses defaultConfig.
     */
    public static Bitmap decodeScaledFile(String filepath, int reqWidth, int reqHeight) {
        return decodeScaledFileWithConfig(filepath, reqWidth, reqHeight, null);
    }

    /**
     * Sampling runs only when a target side is > 0. With both <= 0 the full decode is rotated and
     * returned as is. Otherwise scaleToSize crops and shrinks it and recycles the intermediate.
     */
    public static Bitmap decodeScaledFileWithConfig(String filepath, int reqWidth, int reqHeight, Bitmap.Config config) {
        Bitmap result;
        final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        Bitmap.Config preferredConfig = defaultConfig;
        if (config != null) {
            preferredConfig = config;
        }
        decodingOptions.inPreferredConfig = preferredConfig;
        //图片旋转角度
        int degree = getExifRotation(filepath);
        // Without any target the decode runs at full size, since inSampleSize keeps its default.
        if (reqWidth > 0 || reqHeight > 0) {
            //描述图片本身宽高
            decodingOptions.inJustDecodeBounds = true;
            decodeFile(filepath, decodingOptions);
            int srcWidth = decodingOptions.outWidth;
            int srcHeight = decodingOptions.outHeight;

            decodingOptions.inJustDecodeBounds = false;
            // Sides are swapped as in decodeUriWithConfig, because scaleToSize receives the
            // rotated bitmap.
            if (degree == 90 || degree == 270) {
                decodingOptions.inSampleSize = calculateInSampleSize(srcHeight, srcWidth, reqWidth, reqHeight);
            } else {
                decodingOptions.inSampleSize = calculateInSampleSize(srcWidth, srcHeight, reqWidth, reqHeight);
            }
        }

        result = decodeFile(filepath, decodingOptions);
        result = rotateBitmap(result, degree);

        // scaleToSize returns the same bitmap when no target is set or the bitmap already fits.
        return scaleToSize(result, reqWidth, reqHeight);
    }

    /**
     * Rotates by degree with filtering, and createBitmap shifts the rotated result into positive
     * coordinates. Returns src for null or 0.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        // 旋转图片 动作
        if (src == null || degree == 0) {
            return src;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);

        // createBitmap can hand back src itself when the matrix leaves it unchanged; recycling it
        // then would destroy the result.
        if (bitmap != src) {
            src.recycle();
        }
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmapWithQuality(bitmap, path, 100);
    }

    /**
     * A failure to create the file is only printed. The write is still tried and its result is
     * returned.
     */
    public static boolean saveBitmapWithQuality(Bitmap bitmap, String path, int quality) {
        try {
            FileUtils.createFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File saveFile = new File(path);
        try {
            return writeToFile(bitmap, saveFile, quality);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins with "/" and ignores the result.
     */
    public static void saveBitmapInDir(Bitmap bitmap, String dir, String fileName) {
        saveBitmapToExternal(bitmap, dir + "/" + fileName);
    }

    public static boolean saveBitmapToExternal(Bitmap bitmap, String path) {
        return saveBitmapToExternalWithQuality(bitmap, path, 100);
    }

    /**
     * Writes only while external storage is mounted; otherwise it returns false without touching
     * the file.
     */
    public static boolean saveBitmapToExternalWithQuality(Bitmap bitmap, String path, int quality) {
        if (ExternalStrageUtil.isExternalStorageMounted()) {
            try {
                FileUtils.createFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            File saveFile = new File(path);

            // 如果没有该文件， 则创建
            try {
                return writeToFile(bitmap, saveFile, quality);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
