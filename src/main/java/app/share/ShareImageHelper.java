/*
 * Builds the bitmap files used when sharing skins, and the share-button row. Image builders decode
 * an input file, compose it on a Canvas with blur, frames, watermarks or date glyphs, and save the
 * result to a path the caller gives. The three path helpers derive sibling cache file names from
 * one hash of a URL. A share type is read once from user preferences and cached in a static field.
 * createShareImage and isLegacyShareType branch on that cached type. addShareIconsLimited uses
 * static id, package and icon tables to add a button for each share app that can receive an image.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import util.DateFormatUtils;
import util.Logger;

import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.facemoji.common.R;

import app3.CommonApplication;
import app.util2.DisplayUtils;
import app.util2.BitmapUtils;
import app.util2.FileMd5;
import blur.FastBlur;
import prefs.UserPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShareImageHelper {

    /**
     * Side length in pixels of the square images from createSimpleShareImage and
     * createDateShareImage: 360dp converted at class load. This needs the application to exist
     * before the class is first touched.
     */
    private static final int iconSize = DisplayUtils.dpToPx(CommonApplication.requireApplication(), 360f);
    /**
     * Boxed so that null can mean not loaded yet. After the first getShareType call it keeps that
     * value while the class stays loaded.
     */
    private static Integer shareType = null;
    /**
     * Button order used when isShowCustom is true. Every id here must have entries in both
     * sharePackages and shareIcons, or the icon lookup in addShareIconsLimited fails.
     */
    private static final int[] allShareIds;
    /**
     * Same eight ids in the order used when isShowCustom is false. With the default limit of 4,
     * only the first installed apps in this order get buttons.
     */
    private static final int[] defaultShareIds;
    private static final int[] priorityShareIds;
    /**
     * Both tables are keyed by the view id that later becomes the button's id, so one id selects
     * the target package and its drawable.
     */
    private static final SparseArray<String> sharePackages;
    private static final SparseArray<Integer> shareIcons;

    static {
        allShareIds = new int[]{
                R.id.share_fab_fb,
                R.id.share_fab_instagram,
                R.id.share_fab_twitter,
                R.id.share_fab_whatsapp,
                R.id.share_fab_messenger,
                R.id.share_fab_skype_raider,
                R.id.share_fab_skype_polaris,
                R.id.share_fab_kik};

        defaultShareIds = new int[]{
                R.id.share_fab_fb,
                R.id.share_fab_messenger,
                R.id.share_fab_whatsapp,
                R.id.share_fab_instagram,
                R.id.share_fab_kik,
                R.id.share_fab_twitter,
                R.id.share_fab_skype_raider,
                R.id.share_fab_skype_polaris};

        priorityShareIds = new int[]{
                R.id.share_fab_whatsapp,
                R.id.share_fab_messenger,
                R.id.share_fab_fb,
                R.id.share_fab_instagram,
                R.id.share_fab_twitter};

        sharePackages = new SparseArray<>();
        shareIcons = new SparseArray<>();
        sharePackages.put(R.id.share_fab_fb, "com.facebook.katana");
        sharePackages.put(R.id.share_fab_instagram, "com.instagram.android");
        sharePackages.put(R.id.share_fab_twitter, "com.twitter.android");
        sharePackages.put(R.id.share_fab_whatsapp, "com.whatsapp");
        sharePackages.put(R.id.share_fab_messenger, "com.facebook.orca");
        sharePackages.put(R.id.share_fab_skype_raider, "com.skype.raider");
        sharePackages.put(R.id.share_fab_skype_polaris, "com.skype.polaris");
        sharePackages.put(R.id.share_fab_kik, "kik.android");

        shareIcons.put(R.id.share_fab_fb, R.drawable.share_fab_fb);
        shareIcons.put(R.id.share_fab_instagram, R.drawable.share_fab_instagram);
        shareIcons.put(R.id.share_fab_twitter, R.drawable.share_fab_twitter);
        shareIcons.put(R.id.share_fab_whatsapp, R.drawable.share_fab_whatsapp);
        shareIcons.put(R.id.share_fab_messenger, R.drawable.share_fab_messenger);
        // Both Skype ids share one drawable, so two Skype buttons can appear identical.
        shareIcons.put(R.id.share_fab_skype_raider, R.drawable.share_fab_skype);
        shareIcons.put(R.id.share_fab_skype_polaris, R.drawable.share_fab_skype);
        shareIcons.put(R.id.share_fab_kik, R.drawable.share_fab_kik);
    }

    /**
     * Returns the path of a copy with a banner stacked above the image, or the original path
     * whenever no banner file can be made.
     */
    public static String createBannerImage(Context context, String original) {
        String newPath = null;

        if (!TextUtils.isEmpty(original)) {
            File origin = new File(original);

            if (origin.exists() && origin.length() > 0) {
                if (original.endsWith(".png") || original.endsWith(".jpg")) {
                    String name = origin.getName();
                    // Inserts "_banner" before the extension, e.g. "/a/skin.png" becomes
                    // "/a/skin_banner.png". Other names only get the suffix appended:
                    // "/a/skin.webp" becomes "/a/skin.webp_banner".
                    newPath = origin.getParent() + "/" + name.substring(0, name.lastIndexOf(".")) + "_banner" + name.substring(name.lastIndexOf("."));
                } else {
                    newPath = original + "_banner";
                }
                File miniBanner = new File(newPath);

                // An existing non-empty banner file is reused as is, so a changed original under
                // the same name keeps its old banner.
                if (!miniBanner.exists() || miniBanner.length() == 0) {
                    Bitmap originBitmap = null;
                    Bitmap newBitmap = null;
                    Bitmap bannerBitmap = null;
                    try {
                        originBitmap = BitmapUtils.decodeFile(original, null);

                        if (originBitmap == null) {
                            // This return is inside the try, so the finally block still runs;
                            // every bitmap is null at this point, so nothing is recycled.
                            return original;
                        }

                        int originWidth = originBitmap.getWidth();
                        int originHeight = originBitmap.getHeight();
                        bannerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_skin_banner);
                        int w = bannerBitmap.getWidth();
                        int h = bannerBitmap.getHeight();
                        if (originWidth > w) {
                            h = originWidth * h / w;
                        } else {
                            h = w * h / originWidth;
                        }

                        // Scaling the banner to the image width lets both draws share one left
                        // edge. The new height is image height plus scaled banner height, with the
                        // banner at y = 0 and the image directly below it.
                        bannerBitmap = BitmapUtils.scaleToWidth(bannerBitmap, originWidth);
                        newBitmap = Bitmap.createBitmap(originWidth, originHeight + bannerBitmap.getHeight(), originBitmap.getConfig());
                        Canvas canvas = new Canvas(newBitmap);
                        canvas.drawBitmap(bannerBitmap, 0, 0, null);
                        canvas.drawBitmap(originBitmap, 0, bannerBitmap.getHeight(), null);
                        Logger.debugTag("ShareHelper", "createBannerImage: " + h + ", bannerHeight : " + bannerBitmap.getHeight());
                        canvas.save();
                        canvas.restore();
                        BitmapUtils.save(newBitmap, miniBanner);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // Clearing newPath makes the final check return the original path after
                        // any failure, including out-of-memory errors, since Throwable is caught.
                        newPath = null;
                    } finally {
                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            newBitmap.recycle();
                        }

                        if (originBitmap != null && !originBitmap.isRecycled()) {
                            originBitmap.recycle();
                        }

                        if (bannerBitmap != null && !bannerBitmap.isRecycled()) {
                            bannerBitmap.recycle();
                        }
                    }
                }
            }
        }

        if (TextUtils.isEmpty(newPath)) {
            return original;
        } else {
            return newPath;
        }
    }

    /**
     * Writes a wide card to bkg: the foreground at its own size on the left, a blurred strip
     * filling the rest, and a watermark centred in that strip.
     */
    public static boolean createCustomH5Image(final Context context, final String frg, final String bkg) {
        Bitmap bitmap = BitmapUtils.decodeScaledFile(frg, 0, 0);

        if (bitmap == null) {
            return false;
        }

        Bitmap blurredBitmap = FastBlur.blur(context, bitmap, 220);

        if (blurredBitmap == null) {
            return false;
        }

        // recreate bitmap
        float findRatio = 1.9230769f;
        int height = bitmap.getHeight();
        // The width follows from height times the fixed factor, truncated. For height 100 this
        // gives width 192.
        int width = (int) (height * findRatio);
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Continuing the 100 by 100 example: blurOff = (192 - 100) / 100 = 0.92. If the blurred
        // copy is also 100 wide, the source rect spans x 4 to 96 (cast before the halving:
        // (int)(100 - 92) / 2 = 4). That middle slice is stretched into destination x 100 to 192.
        float blurOff = (float) (width - bitmap.getWidth()) / bitmap.getWidth();
        int blurSrcWidth = blurredBitmap.getWidth();
        int blurSrcLeft = (int) (blurSrcWidth - (blurSrcWidth * blurOff)) / 2;
        int blurSrcRight = (int) (blurSrcLeft + (blurredBitmap.getWidth() * blurOff));
        canvas.drawBitmap(blurredBitmap, new Rect(blurSrcLeft, 0, blurSrcRight, blurredBitmap.getHeight()),
                new Rect(bitmap.getWidth(), 0, newBitmap.getWidth(), newBitmap.getHeight()), null);
        blurredBitmap.recycle();
        bitmap.recycle();

        int remainW = newBitmap.getWidth() - bitmap.getWidth();
        // The watermark is a square 5/6 of the strip width. In the example: remainW 92, side
        // (int)76.67 = 76, left padding 8, top padding 12, so it lands at (108, 12) to (184, 88).
        int iconH = (int) (remainW * 5f / 6f);
        int iconW = iconH;
        int iconPaddingLeft = (remainW - iconW) / 2;
        int iconPaddingTop = (newBitmap.getHeight() - iconH) / 2;
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.custom_skin_h5_mark);
        canvas.drawBitmap(watermarkBitmap,
                new Rect(0, 0, watermarkBitmap.getWidth(), watermarkBitmap.getHeight()),
                new Rect(iconPaddingLeft + bitmap.getWidth(), iconPaddingTop,
                        iconPaddingLeft + iconW + bitmap.getWidth(), iconPaddingTop + iconH),
                null);

        return BitmapUtils.saveBitmapToExternal(newBitmap, bkg);
    }

    /**
     * Composes a fixed 1080 by 560 cover: blurred input stretched to fill, a colour layer over it,
     * a frame drawable, then the watermark image in a box. Returns false on any failed step.
     */
    public static boolean createNewShareCover(final Context context, final String input, String watermark, String output) {
        Bitmap bitmap = null;
        Bitmap blurredBitmap = null;
        Bitmap newBitmap = null;
        Bitmap simpleBg = null;
        Bitmap watermarkBitmap = null;
        try {
            bitmap = BitmapUtils.decodeScaledFile(input, 0, 0);

            if (!BitmapUtils.isValid(bitmap)) {
                return false;
            }

            blurredBitmap = FastBlur.blur(context, bitmap, 100);

            if (!BitmapUtils.isValid(blurredBitmap)) {
                return false;
            }

            newBitmap = Bitmap.createBitmap(1080, 560, Bitmap.Config.ARGB_4444);

            if (!BitmapUtils.isValid(newBitmap)) {
                return false;
            }

            Canvas canvas = new Canvas(newBitmap);

            canvas.drawBitmap(blurredBitmap, new Rect(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight()),
                    new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), null);
            // drawColor blends the colour resource over the blur already drawn, so it tints the
            // cover rather than replacing it, as long as the colour is not fully opaque.
            canvas.drawColor(context.getResources().getColor(R.color.custom_new_share_cover));

            simpleBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_share_simple_frame);

            if (!BitmapUtils.isValid(simpleBg)) {
                return false;
            }

            canvas.drawBitmap(simpleBg, new Rect(0, 0, simpleBg.getWidth(), simpleBg.getHeight()),
                    new Rect(0, 0, 1080, 560), null);

            watermarkBitmap = BitmapUtils.decodeScaledFile(watermark, 0, 0);

            if (!BitmapUtils.isValid(watermarkBitmap)) {
                return false;
            }

            // The watermark box is 578 px wide (x 250 to 828), and its bottom edge is fixed at y =
            // 411. Its height follows the watermark's aspect ratio. Example: a 289 by 200 image
            // gives (int)(578 * 200 / 289) = 400, so the box is (250, 11) to (828, 411).
            double ratio = (double) watermarkBitmap.getHeight() / watermarkBitmap.getWidth();
            int outputHeight = (int) ((580 - 2) * ratio);

            // The cap keeps tall watermarks from rising above y = 0. A 100 by 200 image would need
            // 1156 px, so it is clamped to 411 and squeezed vertically.
            outputHeight = outputHeight >= 411 ? 411 : outputHeight;
            if (!watermarkBitmap.isRecycled()) {
                canvas.drawBitmap(watermarkBitmap, new Rect(0, 0, watermarkBitmap.getWidth(), watermarkBitmap.getHeight()),
                        new Rect(250, (411 - outputHeight), 828, 411), null);
            }

            boolean ret = BitmapUtils.saveBitmapToExternal(newBitmap, output);
            blurredBitmap.recycle();
            if (bitmap != null) {
                bitmap.recycle();
            }
            simpleBg.recycle();
            watermarkBitmap.recycle();
            newBitmap.recycle();
            return ret;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean createSimpleShareImage(final Context context, String adress, String path) {
        // iconSize is passed for both requested dimensions. A null decode result returns false
        // without writing the file.
        Bitmap bitmap = BitmapUtils.decodeScaledFileWithConfig(adress, iconSize, iconSize, Bitmap.Config.ARGB_8888);

        if (bitmap == null) {
            return false;
        }

        return BitmapUtils.saveBitmapToExternal(bitmap, path);
    }


    public static boolean createDateShareImage(final Context context, String address, String path) {
        try {

            // The canvas is iconSize square. The dark background is decoded near that size and
            // then stretched to fill it exactly.
            Bitmap outputBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

            if (!BitmapUtils.isValid(outputBitmap)) {
                return false;
            }

            Canvas outCanvas = new Canvas(outputBitmap);

            Bitmap darkBitmap = BitmapUtils.decodeSampledResource(context.getResources(), R.drawable.bg_dark, iconSize, iconSize);

            if (!BitmapUtils.isValid(darkBitmap)) {
                return false;
            }

            outCanvas.drawBitmap(darkBitmap, new Rect(0, 0, darkBitmap.getWidth(), darkBitmap.getHeight()),
                    new Rect(0, 0, outputBitmap.getWidth(), outputBitmap.getHeight()), null);

            Bitmap picFrame;
            int picWidth;
            int picHeight;
            int rotateRadius;
            int picX;
            int picY;
            int rotateComponentX;
            int rotateComponentY;
            int glyphWidth;
            int glyphStep;
            picFrame = BitmapUtils.decodeScaledFileWithConfig(address, 0, 0, Bitmap.Config.ARGB_8888);
            if (!BitmapUtils.isValid(picFrame)) {
                return false;
            }

            int picPaddingLeft = DisplayUtils.dpToPx(context, 68);
            int picPaddingTop = DisplayUtils.dpToPx(context, 63);
            picWidth = DisplayUtils.dpToPx(context, 250);
            picHeight = DisplayUtils.dpToPx(context, 172);
            rotateRadius = 10;
            picX = picPaddingLeft;
            picY = picPaddingTop;
            // The rotation pivot is the picture box centre. At one pixel per dp that is (68 + 125,
            // 63 + 86) = (193, 149).
            rotateComponentX = picWidth / 2 + picX;
            rotateComponentY = picHeight / 2 + picY;

            int datePaddingLeft = DisplayUtils.dpToPx(context, 203);
            int datePaddingTop = DisplayUtils.dpToPx(context, 293);
            glyphWidth = DisplayUtils.dpToPx(context, 14);
            // Glyphs are 14dp wide but advance only 11dp, so neighbours overlap by 3dp. At one
            // pixel per dp, glyph i = 3 spans x 236 to 250.
            glyphStep = DisplayUtils.dpToPx(context, 11);
            int glyphHeight = DisplayUtils.dpToPx(context, 17);

            if (!picFrame.isRecycled()) {
                Rect src = null;
                Rect dstR = null;
                src = new Rect(0, 0, picFrame.getWidth(), picFrame.getHeight());
                dstR = new Rect(picX, picY, picX + picWidth, picY + picHeight);

                outCanvas.save();
                // Canvas.rotate takes degrees. It turns everything drawn until the restore, so the
                // picture and the date glyphs are both tilted 10 degrees.
                outCanvas.rotate(rotateRadius, rotateComponentX, rotateComponentY);
                Paint dateRotatePaint = new Paint();
                dateRotatePaint.setAntiAlias(true);
                outCanvas.drawBitmap(picFrame, src, dstR, dateRotatePaint);

                String current = DateFormatUtils.format(Calendar.getInstance().getTimeInMillis(), "yyyy/MM/dd");
                // The pattern "yyyy/MM/dd" yields ten characters: four digits, slash, two digits,
                // slash, two digits. Any other length skips the date, and the image is still saved
                // without it.
                if (!TextUtils.isEmpty(current) && current.trim().length() == 10) {
                    current = current.trim();
                    Rect subSrcR = new Rect();
                    Rect subDstR = new Rect();

                    // draw the date one character image at a time
                    for (int i = 0; i < current.length(); i++) {
                        String c = current.substring(i, i + 1);
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), digitToDrawable(c));
                        if (!BitmapUtils.isValid(bitmap)) {
                            // A glyph that fails to decode aborts the whole image with false, even
                            // though part of the date is already drawn.
                            return false;
                        }

                        subSrcR.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        subDstR.set(datePaddingLeft + i * glyphStep, datePaddingTop, datePaddingLeft + i * glyphStep + glyphWidth, datePaddingTop + glyphHeight);
                        outCanvas.drawBitmap(bitmap, subSrcR, subDstR, dateRotatePaint);
                    }
                }

                outCanvas.restore();
            }
            boolean ret = BitmapUtils.saveBitmapToExternal(outputBitmap, path);
            picFrame.recycle();
            if (outputBitmap != null) {
                outputBitmap.recycle();
            }
            return ret;
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }
    }

    public static boolean createShareImage(final Context context, String address, String path) {
        // Only type 1 picks the plain copy. The default 0, type 2 and any other stored value all
        // take the dated layout.
        if (getShareType() == 1) {
            return createSimpleShareImage(context, address, path);
        } else {
            return createDateShareImage(context, address, path);
        }
    }

    /**
     * Names a cache file after the hash of the URL. getShareSmallPath and getShareThumbPath append
     * "_s" and "_tb" to the same stem, so one URL maps to three sibling files.
     */
    public static String getShareImagePath(Context context, String url) {
        return ExternalStrageUtil.getCacheDirectory(context).toString()
                + File.separator + FileMd5.hashString(url);
    }

    private static int digitToDrawable(String c) {
        switch (c) {
            case "0": {
                return R.drawable.num0;
            }
            case "1": {
                return R.drawable.num1;
            }
            case "2": {
                return R.drawable.num2;
            }
            case "3": {
                return R.drawable.num3;
            }
            case "4": {
                return R.drawable.num4;
            }
            case "5": {
                return R.drawable.num5;
            }
            case "6": {
                return R.drawable.num6;
            }
            case "7": {
                return R.drawable.num7;
            }
            case "8": {
                return R.drawable.num8;
            }
            case "9": {
                return R.drawable.num9;
            }
            case "/": {
                return R.drawable.slash;
            }
            // Any character other than a digit or "/" is drawn as a zero glyph.
            default: {
                return R.drawable.num0;
            }
        }
    }

    public static String getShareSmallPath(Context context, String url) {
        return ExternalStrageUtil.getCacheDirectory(context).toString()
                + File.separator + FileMd5.hashString(url)
                + "_s";
    }

    public static int getShareType() {
        if (shareType == null) {
            // The preference is read at most once, when shareType is still null. A later change to
            // "key_skin_share_type" is not seen while the class stays loaded.
            shareType = UserPreference.getInt(CommonApplication.requireApplication(), "key_skin_share_type", 0);
        }

        return shareType;
    }

    public static String getShareThumbPath(Context context, String url) {
        return ExternalStrageUtil.getCacheDirectory(context).toString()
                + File.separator + FileMd5.hashString(url)
                + "_tb";
    }

    public static boolean isLegacyShareType() {
        // True for every type except 2, including the default 0 when the preference was never set.
        return (getShareType() != 2);
    }

    public static List<Integer> addShareIcons(LinearLayout wrapper, Context context, View.OnClickListener clickListener, boolean isShowCustom) {
        return addShareIconsLimited(wrapper, context, clickListener, isShowCustom, 4);
    }

    /**
     * Adds a button for each target app in table order that can receive an image, up to limit,
     * then one trailing button. Returns the added view ids in order, so the list holds at most
     * limit + 1 ids.
     */
    public static List<Integer> addShareIconsLimited(LinearLayout wrapper, Context context, View.OnClickListener clickListener, boolean isShowCustom, int limit) {
        List<View> views = new ArrayList<>();
        List<Integer> shareIdList = new ArrayList<>();
        // Example: with defaultShareIds, limit 4, and Messenger and Instagram not installed, the
        // buttons are Facebook, WhatsApp, Kik and Twitter, followed by the "more" button.
        int[] ids = isShowCustom ? allShareIds : defaultShareIds;
        int logoCount = 0;

        for (int i = 0; i < ids.length && logoCount < limit; i++) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setPackage(sharePackages.get(ids[i]));

            // resolveActivity returns null when no activity in that package accepts an image
            // ACTION_SEND, so apps that are absent or cannot take images are skipped.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                ImageView iv = new ImageView(context);
                iv.setAdjustViewBounds(true);
                iv.setId(ids[i]);
                shareIdList.add(ids[i]);
                iv.setImageResource(shareIcons.get(ids[i]));
                iv.setOnClickListener(clickListener);
                wrapper.addView(iv, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                views.add(iv);
                logoCount++;
            }
        }

        int moreId;
        int redId;

        // If no app button was added, the trailing button becomes a plain "share" button instead
        // of "more". The returned list therefore never ends up empty.
        if (logoCount > 0) {
            moreId = R.id.share_fab_more;
            redId = R.drawable.share_fab_more;
        } else {
            moreId = R.id.share_fab_share;
            redId = R.drawable.share_fab_share;
        }

        {
            ImageView iv = new ImageView(context);
            // Every button gets the same listener. The id set on each view is the one stored in
            // the returned list, so getId tells the buttons apart.
            iv.setId(moreId);
            shareIdList.add(moreId);
            wrapper.addView(iv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            iv.setImageResource(redId);
            iv.setOnClickListener(clickListener);
            views.add(iv);
        }

        return shareIdList;
    }
}
