/*
 * Defines a key that draws no background and paints its own icon or label centred in the key.
 * drawIcon fits an icon drawable to the key's size while keeping its aspect, and drawLabel draws
 * bold, centred text using the draw parameters. Both enlarge by 1.08 and apply a shared darkening
 * filter when n0() is true, and both shrink by 0.929 when a downgrade is requested. The icon
 * padding is applied in the constructor and again after each g1 call.
 */
package app.keyboard.view;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.a_2;
import com.android.inputmethod.latin.utils.z_2;
import com.baidu.simeji.theme.ThemeConfigObj;

import app.keyboard.action.KeyboardState;

import keypreview.KeyAttributes;
import keypreview.KeyDrawParams;
import keypreview.KeyPosition;
import keypreview.StyleReader;

import resource.ResourceHelper;

import symbol.SymbolUtils;

public class ThemedKey extends a_2 {

    // icon与key边缘的间隔
    private int iconPadding = (int) (0.16F * p());

    /**
     * Shared by all keys; SRC_ATOP tints only pixels already drawn, so the transparent parts of an
     * icon or glyph stay clear.
     */
    private static final ColorFilter HIGHLIGHT_FILTER = new PorterDuffColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP);

    public ThemedKey(String keySpec, TypedArray keyAttrs, StyleReader keyStyle, KeyAttributes keyboardAttrs, KeyPosition keyPosition) {
        super(keySpec, keyAttrs, keyStyle, keyboardAttrs, keyPosition);
        N = iconPadding;
        O = iconPadding;
    }

    // these keys draw no background
    @Override
    public Drawable L0(final Drawable keyBackgroundNormalPhone,
                       final Drawable keyBackgroundPressedPhone, final Drawable keyBackgroundNormalTablet,
                       final Drawable keyBackgroundPressedTablet, final Drawable keyBackgroundDisabledPhone,
                       final Drawable keyBackgroundDisabledTablet) {
        return null;
    }

    @Override
    public boolean W() {
        return false;
    }

    @Override
    public void g1(KeyboardState kState, Drawable icon, Drawable iconPhantom, String label, String hintLabel, String altLabel, String popupHintLabel, String code, String codeShifted, String codeAlt, String codeHint) {
        // The padding is assigned after the super call, so these values are the ones left once g1
        // returns.
        super.g1(kState, icon, iconPhantom, label, hintLabel, altLabel, popupHintLabel, code, codeShifted, codeAlt, codeHint);
        N = iconPadding;
        O = iconPadding;
    }

    @Override
    public boolean r0() {
        return true;
    }

    @Override
    public Drawable s(ThemeConfigObj config, int keyboardId) {
        // In these cases the drawable comes straight from resources by i(); the same id gives the
        // text returned by getIconLabel.
        if (S() || s == 0) {
            return ResourceHelper.getDrawable(i());
        }
        return super.s(config, keyboardId);
    }

    public void drawIcon(Canvas canvas, Drawable iconDrawable, float iconScale, boolean requestDowngrade) {
        final int width = m();
        final int height = l();
        final int iw = iconDrawable.getIntrinsicWidth();
        final int ih = iconDrawable.getIntrinsicHeight();

        final float scale;
        // Fits by the tighter side: a 100x50 key with a 40x40 icon compares 2000 with 4000, so
        // scale is 50/40 = 1.25 and the icon becomes 50x50.
        if (iw * height > width * ih) {
            scale = width / (float) iw;
        } else {
            scale = height / (float) ih;
        }

        final float autoScale = n0() ? 1.08f : 1f;
        final float totalScale = scale * autoScale;

        float dw = iw * totalScale;
        float dh = ih * totalScale;
        // The offsets centre the size after iconScale and the downgrade factor are applied, so
        // the shrunken icon stays centred in the key.
        final float drawScale = (iconScale != -1 ? iconScale : 1f) * (requestDowngrade ? 0.929F : 1F);
        float offsetX = (width - dw * drawScale) * 0.5f;
        float offsetY = (height - dh * drawScale) * 0.5f;

        // Set on every draw, so a drawable reused when n0() is false loses any filter left from an
        // earlier call.
        iconDrawable.setColorFilter(n0() ? HIGHLIGHT_FILTER : null);

        // The translation is undone after drawing, so the canvas returns to the key's origin for
        // the caller.
        canvas.translate(offsetX, offsetY);
        if (iconScale != -1) {
            dw *= iconScale;
        }
        if (iconScale != -1) {
            dh *= iconScale;
        }

        float downgrade = requestDowngrade ? 0.929F : 1F;
        // Example: a 50x50 fit with iconScale 0.8 and a downgrade gives 40x40, then 37x37 after
        // truncation; the offsets above centre that size.
        iconDrawable.setBounds(0, 0, (int) (dw * downgrade), (int) (dh * downgrade));
        iconDrawable.draw(canvas);
        canvas.translate(-offsetX, -offsetY);
    }

    /**
     * Draw key label.
     */
    public void drawLabel(Canvas canvas, String label, Paint paint, final KeyDrawParams params,
                          float fontScale, boolean toLowerCase, boolean requestDowngrade) {
        final int width = m();
        final int height = l();
        final float centerX = width * 0.5F;
        final float centerY = height * 0.5F;
        float fontSize = params.labelSize;
        // -1 means no font scale, the same convention as iconScale in drawIcon.
        if (fontScale != -1) {
            fontSize *= fontScale;
        }

        if (n0()) {
            fontSize *= 1.08F;
        }

        if (requestDowngrade) {
            fontSize *= 0.929F;
        }

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize);

        if (b0()) {
            paint.setColor(O0(params));
            paint.setColorFilter(n0() ? HIGHLIGHT_FILTER : null);
        } else {
            // The label is still drawn, but in a transparent colour and without shadow, so it is
            // invisible.
            paint.setColor(Color.TRANSPARENT);
            paint.clearShadowLayer();
        }

        final int originColor = paint.getColor();
        int alpha = paint.getAlpha();

        // 单阶透明
        alpha = alpha * params.labelAlpha / 255;

        // For paint alpha 255 and labelAlpha 128, alpha becomes 128, while the colour's RGB is
        // kept.
        paint.setARGB(alpha, Color.red(originColor), Color.green(originColor), Color.blue(originColor));

        float baseLine = centerY + z_2.d(paint) / 2.0F;
        String text = toLowerCase ? SymbolUtils.toLowerCase(label) : label;

        canvas.drawText(text, 0, text.length(), centerX, baseLine, paint);

        // The paint belongs to the caller, so shadow and horizontal text scale are reset before
        // returning; typeface, alignment, size and colour stay as set here.
        paint.clearShadowLayer();
        paint.setTextScaleX(1.0f);
    }

    public String getIconLabel() {
        return ResourceHelper.getString(i());
    }
}
