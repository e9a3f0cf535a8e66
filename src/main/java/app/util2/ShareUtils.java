/*
 * Shares an image, GIF or video file with a chosen messaging package, or with a system chooser
 * when the package is "PACKAGE_MORE". The public entry points check the sharing permission and
 * that the file exists, then run ShareTask in the background. ShareTask may flatten a PNG onto
 * white and may stamp a watermark, then picks a MIME type from the file extension and calls
 * sendShareIntent, which handles each package differently. When the context is not an Activity,
 * shareViaIme tries to commit the file straight into the input method's current editor and
 * otherwise starts the intent. Temporary copies live in a "facemoji_share" folder under the
 * external "tmp" directory, which prepareShareDir deletes, and onPostExecute reports the result to
 * the ShareListener.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.util.MessengerShareActivity;
import com.facemoji.lite.indian.R;
import app.share.ShareListener;
import prefs.UserPreference;
import messenger.ShareContentBuilder;
import messenger.ShareDialogs;
import util.Logger;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtils {


    /**
     * Prepares and sends the file off the main thread, then reports the Boolean outcome on the
     * main thread. setContext must be called before execute, because doInBackground returns false
     * when the context is null. The callback is optional.
     */
    public static class ShareTask extends AsyncTask<String, Integer, Boolean> {

        private Context context;
        private ShareListener callback;
        /**
         * Only the constructor that takes a flag can set this to true, and doInBackground may
         * clear it before any watermark is drawn.
         */
        private boolean withMask;

        public ShareTask(boolean needMask) {
            this.withMask = needMask;
        }

        public ShareTask() {
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setCallback(ShareListener callback) {
            this.callback = callback;
        }

        /**
         * The parameters must be, in order: package name, file path, text content, a
         * "true"/"false" mask flag and an origin tag. Five values are required because index 4 is
         * read.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            String packageName = params[0];
            String filepath = params[1];
            String content = params[2];
            String from = params[4];
            // Only the exact string "true" enables flattening, so null or any other text leaves
            // the file as it is.
            boolean is_mask_file = TextUtils.equals("true", params[3]);
            if (context == null) {
                return false;
            }

            // For the listed packages, a PNG marked as a mask file is redrawn onto white. If
            // flattening returns null, the original path is kept. Other packages get the file
            // unchanged.
            switch (packageName) {
                case "com.skype.raider":
                case "com.skype.polaris":
                    if (is_mask_file && filepath.endsWith(".png")) {
                        String maskedImage = flattenImage(context, filepath);
                        if (maskedImage != null) {
                            filepath = maskedImage;
                        }
                    }
                    break;
                case "com.facebook.katana":
                    if (is_mask_file && filepath.endsWith(".png")) {
                        String maskedImage = flattenImage(context, filepath);
                        if (maskedImage != null) {
                            filepath = maskedImage;
                        }
                    }
                    break;
                case "kik.android":
                case "com.snapchat.android":
                case "jp.naver.line.android":
                case "com.whatsapp":
                case "org.telegram.messenger":
                case "com.twitter.android":
                    if (is_mask_file && filepath.endsWith(".png")) {
                        String maskedImage = flattenImage(context, filepath);
                        if (maskedImage != null) {
                            filepath = maskedImage;
                        }
                    }
                    break;
                default:
                    break;
            }

            // Messenger and Snapchat never get a watermark, and no package gets one unless the
            // "sticker_mask_switch" preference is on (it is off by default).
            if (packageName.equals("com.facebook.orca")
                    || packageName.equals("com.snapchat.android")) {
                withMask = false;
            }

            if (!UserPreference.getBoolean(App.requireInstance(), "sticker_mask_switch", false)) {
                withMask = false;
            }

            // Videos are never watermarked. A watermark failure leaves filepath unchanged, so
            // sharing goes on with the unmarked file.
            if (withMask && !filepath.endsWith(".mp4")) {
                try {
                    filepath = applyWatermark(context, filepath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The extension picks the MIME type, so "a.jpg" is sent as "image/jpeg". Event 200280
            // is sent for every GIF, but for an MP4 only when the target is Twitter.
            if (filepath.endsWith(".png")) {
                return shareToPackage(context, packageName, filepath, "image/png", content, from);
            } else if (filepath.endsWith(".jpg")) {
                return shareToPackage(context, packageName, filepath, "image/jpeg", content, from);
            } else if (filepath.endsWith(".mp4")) {
                if (packageName.equals("com.twitter.android")) {
                    StatisticManager2.sendEvent(200280, packageName);
                }
                return shareToPackage(context, packageName, filepath, "video/*", content, from);
            } else if (filepath.endsWith(".gif")) {
                StatisticManager2.sendEvent(200280, packageName);
                return shareToPackage(context, packageName, filepath, "image/gif", content, from);
            } else { //直接拷贝过来的图片不符合上面的要求，重新写一份
                // A file with any other extension is copied into the freshly cleared share folder
                // under a timestamped ".png" name and shared as image/png.
                ShareUtils.prepareShareDir(context);
                String file = ExternalStrageUtil.getSubDirectory(context, "tmp") + File.separator + "facemoji_share" + File.separator + System.currentTimeMillis() + ".png";

                FileUtils.copyFile(filepath, file);
                return shareToPackage(context, packageName, file, "image/png", content, from);
            }
        }

        /**
         * Runs on the main thread. A false result becomes onFailure("intentfail"), and when there
         * is no callback the result is dropped.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (callback != null) {
                if (result)
                    callback.onSuccess();
                else
                    callback.onFailure("intentfail");
            }
        }

        /**
         * Returns the path to share. PNG and JPEG files are overwritten in place with the image
         * plus a semi-transparent watermark (alpha 150). A single-frame GIF is rendered to a PNG
         * beside it. Animated GIFs and all other types are returned unchanged.
         */
        public String applyWatermark(Context context, String file) {
            if (file.endsWith(".png") || file.endsWith(".jpg")) {
                Bitmap oldBmp = BitmapFactory.decodeFile(file);
                int bmpWidth = oldBmp.getWidth();
                int bmpHeight = oldBmp.getHeight();
                Bitmap bmpWater = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mask);
                // The watermark is stretched to 24.6% of the image width and 7.4% of its height,
                // so on a 400×300 image it becomes about 98×22 pixels.
                float scaleW = bmpWidth * 0.246f / bmpWater.getWidth();
                float scaleH = bmpHeight * 0.074f / bmpWater.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleW, scaleH);
                bmpWater = Bitmap.createBitmap(bmpWater, 0, 0, bmpWater.getWidth(), bmpWater.getHeight(), matrix, true);

                Bitmap newBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBmp);
                Paint mPaint = new Paint();
                mPaint.setAlpha(150);
                canvas.drawBitmap(oldBmp, 0f, 0f, null);
                // Both the x and y offsets are derived from the width (width / 19.2), so a
                // 400-pixel-wide image gets the mark about 21 pixels from the left and top edges.
                canvas.drawBitmap(bmpWater, ((float) bmpWidth) / 19.2f, ((float) bmpWidth) / 19.2f, mPaint);
                canvas.save();
                canvas.restore();
                // The source file is overwritten at quality 100, keeping JPEG or PNG according to
                // its extension. If the stream cannot be opened, the stack trace is printed and
                // the same path is still returned.
                File savingFile = new File(file);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(savingFile);

                    if (file.endsWith(".jpg")) {
                        newBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } else {
                        newBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(fos);
                }

                StatisticManager2.onEvent(100761);

                return savingFile.getAbsolutePath();
            } else if (file.endsWith(".gif")) {
                // A read error is only printed, and the frame count checked below then decides
                // whether anything is drawn.
                GifDecoder gifDecoder = new GifDecoder();
                try {
                    gifDecoder.read(new FileInputStream(new File(file)));
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Only a GIF with exactly one frame is watermarked.
                if (gifDecoder.getFrameCount() == 1) {
                    Bitmap bmpWater = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mask);

                    Bitmap oldBmp = gifDecoder.getFrame(1);
                    if (oldBmp == null || bmpWater == null) {
                        return file;
                    }

                    int bmpWidth = oldBmp.getWidth();
                    int bmpHeight = oldBmp.getHeight();

                    float scaleW = bmpWidth * 0.246f / bmpWater.getWidth();
                    float scaleH = bmpHeight * 0.074f / bmpWater.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleW, scaleH);
                    bmpWater = Bitmap.createBitmap(bmpWater, 0, 0, bmpWater.getWidth(), bmpWater.getHeight(), matrix, true);

                    Bitmap newBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newBmp);
                    Paint mPaint = new Paint();
                    mPaint.setAlpha(150);
                    canvas.drawBitmap(oldBmp, 0f, 0f, null);
                    // Here the offset is width / 10, so a 400-pixel-wide frame gets the mark 40
                    // pixels from the left and top.
                    canvas.drawBitmap(bmpWater, (float) bmpWidth / 10f, (float) bmpWidth / 10f, mPaint);
                    canvas.save();
                    canvas.restore();
                    // String.replace swaps every ".gif" in the path for ".png". If that PNG
                    // already exists, it is not rewritten and the original GIF path is returned.
                    String saveFilePath = file.replace(".gif", ".png");
                    File savingFile = new File(saveFilePath);
                    FileOutputStream fos = null;

                    if (!savingFile.exists()) {
                        try {
                            savingFile.getParentFile().mkdirs();
                            savingFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            fos = new FileOutputStream(savingFile);
                            newBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            IoUtils.closeQuietly(fos);
                        }

                        StatisticManager2.onEvent(100761);

                        return savingFile.getAbsolutePath();
                    } else {
                        return file;
                    }
                } else {
                    return file;
                }
            } else {
                return file;
            }
        }
    }

    /**
     * Deletes the share directory before it is used.
     */
    static void prepareShareDir(Context context) {
        ensureShareDir(context);
    }

    /**
     * Draws an image onto a white background and saves it as a temporary PNG file.
     */
    @Nullable
    static String flattenImage(Context context, String filepath) {
        return flattenToTempFile(context, filepath);
    }

    /**
     * Returns true once a matching activity has resolved and dispatch was attempted, and false
     * when nothing can handle the intent.
     */
    static boolean shareToPackage(Context context, String packageName, String imagePath, String mimeType,
                                  String content, String from) {
        return sendShareIntent(context, packageName, imagePath, mimeType, content, from);
    }

    /**
     * True when the target package holds WRITE_EXTERNAL_STORAGE or the device runs Android 13 or
     * later. Otherwise only the two Facebook packages can pass, and only when their versionCode is
     * at least the fixed threshold. A missing package or a lookup error gives false.
     */
    private static boolean canSharePackage(Context context, String packageName) {
        if (context == null) {
            return false;
        }

        boolean canShare;
        if (context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            canShare = true;
        } else {
            canShare = false;
        }

        if (!canShare) {
            canShare = "com.facebook.orca".equals(packageName) || "com.facebook.katana".equals(packageName);
            if (canShare) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    canShare = packageInfo != null && packageInfo.versionCode >= 75963927;
                } catch (Exception e) {
                    canShare = false;
                    e.printStackTrace();
                }
            }
        }
        return canShare;
    }


    /**
     * A null context deletes nothing. Any temporary file created earlier in the folder is lost
     * once it is deleted.
     */
    private static void ensureShareDir(Context context) {
        if (context == null) {
            return;
        }
        String shareDir = ExternalStrageUtil.getSubDirectory(context, "tmp") + File.separator + "facemoji_share" + File.separator;
        FileUtils.deletePath(shareDir);
    }

    /**
     * Returns null only when the source cannot be decoded. The image is drawn onto an RGB_565
     * bitmap filled with white, so transparent pixels come out white and the alpha channel is
     * dropped. The source bitmap is recycled straight after drawing.
     */
    @Nullable
    private static String flattenToTempFile(Context context, String filepath) {
        final Bitmap source = BitmapFactory.decodeFile(filepath);

        if (source == null) {
            return null;
        }

        final int width = source.getWidth();
        final int height = source.getHeight();
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(target);
        final int backgroundColor = 0xFFFFFFFF;
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(source, 0, 0, null);
        source.recycle();

        String shareDir = ExternalStrageUtil.getSubDirectory(context, "tmp") + File.separator + "facemoji_share" + File.separator;

        boolean success;
        String toPath;
        toPath = shareDir + System.currentTimeMillis() + ".png";
        // If saving to external storage fails, the tmp directory is created and a second save is
        // made under a new timestamp. That second save's result is not checked, so toPath is
        // returned in both cases.
        success = BitmapUtils.saveBitmapToExternal(target, toPath);

        if (!success) {
            shareDir = ExternalStrageUtil.createDirectory(context, "tmp") + File.separator + "facemoji_share" + File.separator;
            toPath = shareDir + System.currentTimeMillis() + ".png";
            BitmapUtils.saveBitmap(target, toPath);
        }

        target.recycle();
        return toPath;
    }

    /**
     * Does nothing unless the context is SimejiIME; in that case the fallback intent is not
     * started either. When the current editor cannot take content, shareIntent is started instead.
     */
    private static void shareViaIme(Context context, File share, String type, String content, Intent shareIntent) {
        if (context instanceof SimejiIME) {
            SimejiIME ime = (SimejiIME) context;
            EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
            if (!canCommitToEditor(ime, editorInfo)) {
                context.startActivity(shareIntent);
                return;
            }

            Uri uri = Uri.fromFile(share);
            // On Android 6 and later, the file: URI is replaced by a FileProvider content URI
            // whose authority is the package name plus ".FileProvider". If the file lies outside
            // the provider's paths, the error is reported and the fallback intent is started.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".FileProvider", share);
                } catch (IllegalArgumentException e) {
                    ErrorReporter.reportError(share.toString() + ":" + e.toString());
                    context.startActivity(shareIntent);
                    return;
                }
            }

            int flags = 0;
            // From Android 7.1, the read grant travels with commitContent through the flag.
            // Earlier versions grant the editor's package read access to the URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                flags |= InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
            } else {
                try {
                    ime.grantUriPermission(editorInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
            }

            // The content text becomes the clip label, and the single MIME type describes the
            // file.
            ClipDescription description = new ClipDescription(content, new String[]{type});
            InputContentInfoCompat data = new InputContentInfoCompat(uri, description, null);
            try {
                // Without an input connection or editor info, nothing is committed and no fallback
                // starts. If the editor rejects the content, the intent is started instead.
                // Exceptions are only logged, and only when Logger is enabled.
                if (ime.getCurrentInputConnection() != null && ime.getCurrentInputEditorInfo() != null) {
                    boolean ret = InputConnectionCompat.commitContent(ime.getCurrentInputConnection(), ime.getCurrentInputEditorInfo(), data, flags, null);
                    if (!ret) {
                        context.startActivity(shareIntent);
                    }
                }
            } catch (Exception e) {
                if (Logger.enabled) {
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent with the MIME type. The package is pinned unless it is
     * "PACKAGE_MORE", so the chooser can list every target. Messenger is handled here, Snapchat
     * gets an explicit component when package-only resolution fails, and every other package goes
     * to startShareIntent.
     */
    private static boolean sendShareIntent(@NonNull Context context, @NonNull String packageName,
                                           @NonNull String file, @NonNull String type,
                                           @Nullable String content, String from) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType(type);
        if (!TextUtils.equals(packageName, "PACKAGE_MORE")) {
            intent.setPackage(packageName);
        }

        switch (packageName) {
            case "com.facebook.orca":
                // Messenger returns true whenever the intent resolves, even when the non-Activity
                // path below ends without starting anything.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    if (context instanceof Activity) {
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            // From an Activity, shares whose origin is "sticker" open the share
                            // dialog, and other origins send the stream plus any non-empty text.
                            // from must be non-null here.
                            if (from.equals("sticker")) {
                                ShareContentBuilder shareContent = ShareContentBuilder.create(FileUtils.getShareUri(context, new File(file)), type).setFrom(from).build();
                                ShareDialogs.show((Activity) context, 1, shareContent);
                            } else {
                                intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getShareUri(context, new File(file)));
                                if (!TextUtils.isEmpty(content)) {
                                    intent.putExtra(Intent.EXTRA_TEXT, content);
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        // Outside an Activity, the intent is retargeted to MessengerShareActivity
                        // and carries the URI string, type and origin as extras. shareViaIme
                        // starts it only when a direct commit is impossible or rejected.
                        intent.putExtra("share_uri", FileUtils.getShareUri(context, new File(file)).toString());
                        intent.putExtra("share_type", type);
                        intent.putExtra("share_from", from);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, MessengerShareActivity.class);
                        shareViaIme(context, new File(file), type, content, intent);
                    }

                    return true;
                }
                return false;
            case "com.snapchat.android":
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    intent.setComponent(new ComponentName(packageName, "com.snap.mushroom.MainActivity"));
                }
                return startShareIntent(context, intent, packageName, file, type, content);
            default:
                return startShareIntent(context, intent, packageName, file, type, content);
        }
    }

    /**
     * An empty path returns at once without calling the callback. MP4 and GIF files are shared as
     * they are. Any other file is first copied into the cleared share folder under a timestamped
     * ".gif" name. Both routes continue through shareFileWithMask.
     */
    public static void shareMedia(@NonNull Context context, @NonNull String packageName, @NonNull String file, @Nullable String content, @Nullable boolean withMask, @NonNull String from, @NonNull ShareListener callback) {
        if (TextUtils.isEmpty(file)) {
            return;
        }

        if (file.endsWith(".mp4") || file.endsWith(".gif")) {
            shareFileWithMask(context, packageName, file, content, withMask, from, callback);
        } else {
            ShareUtils.prepareShareDir(context);
            String toPath = ExternalStrageUtil.getSubDirectory(context, "tmp") + File.separator + "facemoji_share" + File.separator + System.currentTimeMillis() + ".gif";

            FileUtils.copyFile(file, toPath);
            shareFileWithMask(context, packageName, toPath, content, withMask, from, callback);
        }
    }

    /**
     * Same as shareFileAsync with the origin set to "none".
     */
    public static void shareFile(@NonNull Context context, @NonNull String packageName, @NonNull String file, @Nullable String content, boolean is_mask_file, @NonNull ShareListener callback) {
        shareFileAsync(context, packageName, file, content, is_mask_file, "none", callback);
    }

    /**
     * Reports "nopermission" only when all three checks fail together: the target is not the
     * chooser, canSharePackage is false and hasEnoughSpace is false for 10 × 1024 × 1024 =
     * 10,485,760 bytes. A missing file reports "filenotexist". Otherwise a task without a
     * watermark runs, and is_mask_file only controls PNG flattening.
     */
    public static void shareFileAsync(@NonNull Context context, @NonNull String packageName, @NonNull String file, @Nullable String content, boolean is_mask_file, @NonNull String from, @NonNull ShareListener callback) {

        if (!TextUtils.equals(packageName, "PACKAGE_MORE") && !canSharePackage(context, packageName) && !ExternalStrageUtil.hasEnoughSpace(10 * 1024 * 1024L)) {
            if (callback != null) {
                callback.onFailure("nopermission");
            }

            return;
        }

        if (!new File(file).exists()) {
            if (callback != null) {
                callback.onFailure("filenotexist");
            }
            return;
        }

        ShareTask task = new ShareTask();
        task.setContext(context);
        task.setCallback(callback);
        // AsyncTask takes only strings here, so the boolean flag is passed as "true" or "false".
        task.execute(packageName, file, content, String.valueOf(is_mask_file), from);
    }

    /**
     * Makes the same checks as shareFileAsync, but the task is built with true, so a watermark can
     * be drawn, subject to the preference and the package rules. withMask is also passed as the
     * mask-file flag, which controls PNG flattening.
     */
    public static void shareFileWithMask(@NonNull Context context, @NonNull String packageName, @NonNull String file, @Nullable String content, boolean withMask, @NonNull String from, @NonNull ShareListener callback) {

        if (!TextUtils.equals(packageName, "PACKAGE_MORE") && !canSharePackage(context, packageName) && !ExternalStrageUtil.hasEnoughSpace(10 * 1024 * 1024L)) {
            if (callback != null) {
                callback.onFailure("nopermission");
            }

            return;
        }

        if (!new File(file).exists()) {
            if (callback != null) {
                callback.onFailure("filenotexist");
            }
            return;
        }

        ShareTask task = new ShareTask(true);
        task.setContext(context);
        task.setCallback(callback);
        task.execute(packageName, file, content, String.valueOf(withMask), from);
    }

    /**
     * Returns false only when no activity resolves. Once the intent resolves, it returns true even
     * if starting fails, because such exceptions are reported and swallowed. The chooser is used
     * for "PACKAGE_MORE", an Activity starts the intent directly, and any other context tries an
     * input-method commit.
     */
    private static boolean startShareIntent(@NonNull Context context, @NonNull Intent intent, @NonNull String packageName,
                                            @NonNull String file, @NonNull String type, @Nullable String content) {

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getShareUri(context, new File(file)));
            if (!TextUtils.isEmpty(content)) {
                intent.putExtra(Intent.EXTRA_TEXT, content);
            }

            // setFlags replaces any flags set earlier. NEW_TASK is needed to start an activity
            // from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                if (TextUtils.equals(packageName, "PACKAGE_MORE")) {
                    Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.skin_keyboard_preview_share_title));
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooserIntent);
                } else {
                    if (context instanceof Activity) {
                        context.startActivity(intent);
                    } else {
                        shareViaIme(context, new File(file), type, content, intent);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns {@code true} if content may be committed to the package of the current editor.
     */
    private static boolean canCommitToEditor(SimejiIME ime, @Nullable EditorInfo editorInfo) {
        // On Android 6 and later, any editor that reports a package name is accepted. Below that,
        // the package name is checked against the input binding's UID: on 4.4 and later
        // checkPackage throws on a mismatch, and on older versions the UID's package list is
        // scanned.
        if (editorInfo == null) {
            return false;
        }

        final String currentPackageName = editorInfo.packageName;
        if (currentPackageName == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }

        InputBinding inputBinding = ime.getCurrentInputBinding();
        // Without a binding the UID cannot be checked, so the commit is refused.
        if (inputBinding == null) {
            Log.e("ShareUtils", "inputBinding should not be null here. You are likely to be hitting b.android.com/225029");
            return false;
        }

        final int packageUid = inputBinding.getUid();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager appOpsManager =
                    (AppOpsManager) ime.getSystemService(Context.APP_OPS_SERVICE);
            try {
                appOpsManager.checkPackage(packageUid, currentPackageName);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            final PackageManager packageManager = ime.getPackageManager();
            String[] packagesForUid = packageManager.getPackagesForUid(packageUid);
            for (String packageForUid : packagesForUid) {
                if (currentPackageName.equals(packageForUid)) {
                    return true;
                }
            }
            return false;
        }
    }
}
