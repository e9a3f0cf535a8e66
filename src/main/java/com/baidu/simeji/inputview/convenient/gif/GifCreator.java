/*
 * Renders a short text as a colourful, randomly laid-out poster bitmap, then pans a window across
 * it to encode an animated GIF file. start seeds the shared Random, builds the per-line sizes and
 * colours in generateStyles and paints them in drawText; saveGif must follow start because it
 * crops its frames from that bitmap. cancel may be called while saveGif runs, and it is checked
 * after each frame. Because every random choice comes from the one seeded Random, the same text
 * and seed give the same styles and layout.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;

import app.emoji.filter.EmojiScene;
import app.encoding.GifEncoder;
import app.util2.BitmapUtils;
import emoji.EmojiConvenient;
import emoji.EmojiSpans;
import util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GifCreator {
    /**
     * Logical text sizes; drawText multiplies each by 3, so they span 21 to 48 paint units.
     */
    public static final int[] TEXT_SIZES = {7, 8, 9, 10, 11, 12, 13, 16};
    /**
     * Row k belongs with BACKGROUND_COLORS[k] and TEXT_COLORS[k]: generateStyles picks one index
     * for all three, so the three tables must keep the same length (8) and order.
     */
    public static final int[][] PALETTES = {
            {0xffffff00, 0xff00e676, 0xffff95fe, 0xff00e5ff, 0xff8c9eff, 0xffffab91, 0xffffffff},
            {0xffff4081, 0xff00e676, 0xffff95fe, 0xff00e5ff, 0xff8c9eff, 0xffffab91},
            {0xffff4081, 0xffffff00, 0xffff95fe, 0xff8c9eff, 0xffffab91, 0xffffffff},
            {0xffff4081, 0xffffff00, 0xff00e676, 0xff00e5ff, 0xff8c9eff, 0xffffffff},
            {0xffff4081, 0xffffff00, 0xffff95fe, 0xff8c9eff, 0xffffab91, 0xffffffff},
            {0xffff4081, 0xffffff00, 0xff00e676, 0xffff95fe, 0xff00e5ff, 0xffffab91, 0xffffffff},
            {0xffff4081, 0xffffff00, 0xff00e676, 0xff00e5ff, 0xff8c9eff, 0xffffffff},
            {0xffff4081, 0xffffff00, 0xff00e676, 0xffff95fe, 0xff00e5ff, 0xff8c9eff, 0xffffab91, 0xffffffff}
    };
    public static final int[] BACKGROUND_COLORS = {0xffff4081, 0xffffff00, 0xff00e676, 0xffff95fe, 0xff00e5ff, 0xff8c9eff, 0xffffab91, 0xff424242};
    public static final int[] TEXT_COLORS = {0xffffffff, 0xff000000, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
    private Bitmap bitmap;
    private Paint paint = new Paint();
    private String text;
    /**
     * Parallel lists with one entry per drawn line: colors.get(i) and sizes.get(i) style line i.
     */
    private List<Integer> colors = new ArrayList<>();
    private List<Integer> sizes = new ArrayList<>();
    /**
     * Set only after saveGif gets past encoding without being cancelled; it stays false when
     * cancel stopped the run.
     */
    private boolean finished;
    private int backgroundColor;
    private int textColor;
    private Random random = new Random();
    private boolean cancelled;
    private Context context;

    /**
     * Reuses the shared paint, so it changes the paint's colour and size. This is harmless only
     * because drawText has already finished with it.
     */
    private void drawWatermark(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(textColor);
        paint.setTextSize(14);
        // For a 344-pixel frame this puts the label at x = 344*3/64 = 16 and y = 344/32 + 8 = 18
        // (integer division).
        canvas.drawText("Sample", bitmap.getWidth() * 3 / 64, bitmap.getWidth() / 32 + 8, paint);
    }

    /**
     * Paints the same text once per size entry, stacking lines down a column and opening a new
     * column to the right when the next line would pass the height limit.
     */
    private void drawText(Context context, Paint paint, String text, int backgroundColor, List<Integer> textColor, List<Integer> textSize) {
        // The canvas is wider than one GIF frame (344) so that saveGif can slide a crop window
        // across it.
        bitmap = Bitmap.createBitmap(802, 264, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(backgroundColor);

        EmojiScene sdk = EmojiConvenient.getInstance().loadAndGetProvider(context);

        CharSequence spannable = text;
        // Emoji are turned into spans so they draw as images; when conversion yields null, the
        // plain text is drawn.
        CharSequence newS = EmojiSpans.toSpannable(sdk, spannable.toString());
        if (newS != null) {
            spannable = newS;
        }
        float x = 0, y = 0, maxWidth = 0;
        for (int i = 0; i < textSize.size(); i++) {
            // The first line gets no vertical jitter, so it always sits at the top of the first
            // column.
            float xSkew = random.nextInt(100), ySkew = i == 0 ? 0 : random.nextInt(40);
            paint.setTextSize(textSize.get(i) * 3);
            paint.setColor(textColor.get(i));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Line height comes from the font metrics minus 5. For example, size 10 becomes paint
            // size 30, and its ascent-to-descent height, rounded up, is reduced by 5 before the
            // jitter is added.
            float thisHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent) - 5;
            float thisWidth = paint.measureText(spannable, 0, spannable.length());
            float thisMaxWidth = maxWidth;
            float thisX = x;
            float thisY = y;
            thisWidth = thisWidth + xSkew;
            // The jitter is counted in the width, so the column width used for wrapping includes
            // it.
            if (thisWidth > maxWidth)
                thisMaxWidth = thisWidth;
            thisHeight = thisHeight + ySkew;
            thisY += thisHeight;
            // 超出高度时从下一列顶部重新开始
            if (thisY > 204.75f) {
                // The new column starts to the right of the widest line in the old column. Its
                // width then resets to this line, which is redrawn at the new column's top.
                thisX += thisMaxWidth;
                thisMaxWidth = thisWidth;
                thisY = thisHeight;
            }
            // xSkew is added again here, on top of the column offset, so each line is shifted
            // right inside its column by its own jitter.
            canvas.drawText(spannable, 0, spannable.length(), 229 + thisX + xSkew, 34.125f + thisY, paint);
            x = thisX;
            y = thisY;
            maxWidth = thisMaxWidth;
        }
    }

    /**
     * Runs once per instance: when sizes is non-empty the earlier styles are kept.
     */
    private void generateStyles() {
        if (sizes.size() != 0) {
            return;
        }
        colors.clear();
        sizes.clear();
        // Text shorter than 8 characters gets 8 to 11 lines; longer text gets 6 to 9.
        int textCount = text.length() < 8 ? random.nextInt(4) + 8 : random.nextInt(4) + 6;
        int colorIndex = random.nextInt(BACKGROUND_COLORS.length);
        backgroundColor = BACKGROUND_COLORS[colorIndex];
        textColor = TEXT_COLORS[colorIndex];
        SparseArray<Integer> repeatSizes = new SparseArray<>();
        SparseArray<Integer> repeatColors = new SparseArray<>();
        for (int i = 0; i < textCount; i++) {
            int sizeIndex, sizeRepeat;
            // Each size index may be used at most twice. Eight sizes give 16 slots, more than the
            // 11 lines possible, so this retry loop always ends.
            do {
                sizeIndex = random.nextInt(TEXT_SIZES.length);
                sizeRepeat = repeatSizes.get(sizeIndex, 0) + 1;
            } while (sizeRepeat > 2);
            repeatSizes.put(sizeIndex, sizeRepeat);
            sizes.add(TEXT_SIZES[sizeIndex]);
            int paletteColorIndex, colorRepeat;
            // Each palette slot may be used at most twice. The smallest palette has 6 colours,
            // giving 12 slots for at most 11 lines, so this loop also ends.
            do {
                paletteColorIndex = random.nextInt(PALETTES[colorIndex].length);
                colorRepeat = repeatColors.get(paletteColorIndex, 0) + 1;
            } while (colorRepeat > 2);
            repeatColors.put(paletteColorIndex, colorRepeat);
            colors.add(PALETTES[colorIndex][paletteColorIndex]);
        }
    }

    public void start(Context context, String text, long seed) {
        // Only the first call with non-empty text does anything; later calls are ignored because
        // this.text is already set.
        if (TextUtils.isEmpty(this.text) && !TextUtils.isEmpty(text)) {
            this.text = text;
            this.context = context;
            paint.setAntiAlias(true);
            random.setSeed(seed);
            generateStyles();
            drawText(context, paint, this.text, backgroundColor, colors, sizes);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Writes 16 frames. Frame i is a 344x264 crop starting at x = (int)(21.5*(i+1)), so the window
     * moves from x = 21 to x = 344 and its right edge stops at 688, inside the 802-pixel bitmap.
     */
    public void saveGif(String target) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setOutput(bos);
        encoder.setRepeat(0);
        encoder.setDelay(187);
        encoder.setQuality(100);

        for (int i = 0; i < 16; i++) {
            Bitmap dst = BitmapUtils.createBitmap(bitmap, (int) (21.5f * (i + 1)), 0, 344, 264);
            drawWatermark(dst);
            encoder.addFrame(dst);
            // When cancelled, the encoder is closed, nothing is written to target, and finished
            // stays false.
            if (cancelled) {
                encoder.finish();
                return;
            }
        }
        encoder.finish();
        if (cancelled) {
            return;
        }
        // The whole GIF is buffered in memory and written to target only after encoding completes.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(target);
            bos.writeTo(fos);
            bos.flush();
            fos.flush();
        } catch (IOException e) {
            Logger.debugTag("GifCreator", e.toString());
        } finally {
            try {
                bos.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.debugTag("GifCreator", e.toString());
            }
        }
        // Reached even when the file write failed, because the IOException is only logged.
        finished = true;
    }

    public void cancel() {
        cancelled = true;
    }
}
