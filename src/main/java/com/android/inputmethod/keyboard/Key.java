package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.theme.ThemeConfig;

import java.util.Locale;

import keypreview.KeyAttributes;
import keypreview.KeyDrawParams;
import keypreview.KeyEntry;
import keypreview.KeyPosition;
import keypreview.StyleReader;

/**
 * One key of a keyboard: its code (or output text), label, icon, more keys (long-press popup),
 * its place on the keyboard and its hit box. Codes below zero are function keys: -1 shift,
 * -5 delete, -4 output text; 10 is enter and 32 space.
 */
public class Key {
    public static final int CODE_SHIFT = -1;
    public static final int CODE_OUTPUT_TEXT = KeyEntry.CODE_OUTPUT_TEXT;
    public static final int CODE_DELETE = -5;
    public static final int CODE_SPACE = 32;
    public static final int CODE_ENTER = 10;

    /** Key types (the kbdType attribute); each type has its own background. */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FUNCTIONAL = 1;
    public static final int TYPE_SPACE = 2;
    public static final int TYPE_ENTER = 3;
    public static final int TYPE_SHIFT = 4;
    public static final int TYPE_DELETE = 5;
    public static final int TYPE_SPACER = 6;

    public int code;
    private String label;
    private final String hintLabel;
    private final String outputText;
    private String iconName;
    private final int type;
    private final boolean noPreview;
    /** The key's own sound (kbdSound), else the applied skin's (set by KeyboardBuilder). */
    private String soundPath;
    private KeyEntry[] moreKeys;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private final int row;
    /** The touch area: the key plus half the gaps around it. */
    private final Rect hitBox = new Rect();
    private boolean labelShared;
    private boolean pressed;
    private boolean dirty = true;
    public boolean highlighted;

    /** Reads a key from one Key element of a keyboard XML, placed at the row's current x. */
    public Key(String keySpec, TypedArray keyAttrs, StyleReader keyStyle, KeyAttributes params, KeyPosition row) {
        final Locale locale = params.locale;
        final boolean shifted = params.id != null && params.id.isShifted();
        type = keyAttrs.getInt(R.styleable.KbdKey_kbdType, TYPE_NORMAL);
        String spec = keySpec != null ? keySpec : keyAttrs.getString(R.styleable.KbdKey_kbdLabel);
        final int specCode = keyAttrs.getInt(R.styleable.KbdKey_kbdCode, KeyEntry.CODE_UNSPECIFIED);
        String text = keyAttrs.getString(R.styleable.KbdKey_kbdOutputText);
        if (shifted && spec != null && type == TYPE_NORMAL) {
            spec = spec.toUpperCase(locale);
            if (text != null) {
                text = text.toUpperCase(locale);
            }
        }
        label = spec;
        if (specCode != KeyEntry.CODE_UNSPECIFIED) {
            code = specCode;
        } else if (text != null) {
            code = CODE_OUTPUT_TEXT;
        } else if (!TextUtils.isEmpty(spec) && spec.codePointCount(0, spec.length()) == 1) {
            code = spec.codePointAt(0);
        } else if (!TextUtils.isEmpty(spec)) {
            code = CODE_OUTPUT_TEXT;
            text = spec;
        } else {
            code = 0;
        }
        outputText = text;
        hintLabel = keyAttrs.getString(R.styleable.KbdKey_kbdHintLabel);
        iconName = keyAttrs.getString(R.styleable.KbdKey_kbdIcon);
        noPreview = keyAttrs.getBoolean(R.styleable.KbdKey_kbdNoPreview, type != TYPE_NORMAL);
        soundPath = keyAttrs.getString(R.styleable.KbdKey_kbdSound);
        moreKeys = KeyEntry.parseAll(keyAttrs.getString(R.styleable.KbdKey_kbdMoreKeys),
                shifted && type == TYPE_NORMAL, locale);

        final float keyXPos = row.getX();
        final float keyWidth = keyAttrs.getFraction(R.styleable.KbdKey_kbdWidth, params.baseWidth,
                params.baseWidth, row.getDefaultKeyWidth());
        row.advanceX(keyWidth);
        x = Math.round(keyXPos + params.horizontalGap / 2f);
        y = row.getY() + params.verticalGap / 2;
        width = Math.round(keyWidth - params.horizontalGap);
        height = row.getRowHeight() - params.verticalGap;
        this.row = row.getIndex();
        hitBox.set(Math.round(keyXPos), row.getY(), Math.round(keyXPos + keyWidth) + 1,
                row.getY() + row.getRowHeight());
    }

    /** A key of a more-keys panel: one more key at its place in the panel. */
    public Key(String label, int code, String outputText, int x, int y, int width, int height) {
        this.code = code;
        this.label = label;
        hintLabel = null;
        this.outputText = outputText;
        iconName = null;
        type = TYPE_NORMAL;
        noPreview = false;
        soundPath = null;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        row = 0;
        hitBox.set(x, y, x + width, y + height);
    }

    /** A point key for the engine's proximity data: a code at a key centre. */
    public Key(int code, int centerX, int centerY) {
        this.code = code;
        label = null;
        hintLabel = null;
        outputText = null;
        iconName = null;
        type = TYPE_NORMAL;
        noPreview = true;
        soundPath = null;
        x = centerX;
        y = centerY;
        width = 0;
        height = 0;
        row = 0;
        hitBox.set(centerX, centerY, centerX, centerY);
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /** Turns the key into a key of one letter or mark: the label and the code it sends. */
    public void setLabel(String label) {
        this.label = label;
        this.iconName = null;
        this.code = label.codePointAt(0);
        dirty = true;
    }

    /** Turns the key into an icon key (no label) sending code, e.g. space. */
    public void setCode(String iconName, int code) {
        this.iconName = iconName;
        this.label = null;
        this.code = code;
        dirty = true;
    }

    public String getHintLabel() {
        return hintLabel;
    }

    public String getOutputText() {
        return outputText;
    }

    /** The name the key is reported under in statistics. */
    public String getKey() {
        return label != null ? label : String.valueOf(code);
    }

    public String getIcon() {
        return iconName;
    }

    /** The icon from the theme, or null for a key without icon. */
    public Drawable getIconDrawable(ThemeConfig theme) {
        if (iconName == null || theme == null) {
            return null;
        }
        final Drawable icon = theme.loadDrawable("keyboard", iconName);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        return icon;
    }

    /** The background the theme gives this key's type, at the given alpha. */
    public Drawable drawKey(ThemeConfig theme, int alpha) {
        final Drawable background = theme == null ? null : theme.loadDrawable("keyboard", backgroundName());
        if (background != null) {
            background.setAlpha(alpha);
            background.setBounds(0, 0, width, height);
        }
        return background;
    }

    private String backgroundName() {
        switch (type) {
            case TYPE_FUNCTIONAL: return "function_key_background";
            case TYPE_SPACE: return "space_key_background";
            case TYPE_ENTER: return "enter_key_background";
            case TYPE_SHIFT: return "shift_key_background";
            case TYPE_DELETE: return "delete_key_background";
            default: return "key_background";
        }
    }

    /** Picks the background of this key's type out of the given ones. */
    public Drawable selectBackground(Drawable normal, Drawable functional, Drawable space, Drawable enter,
                                     Drawable shift, Drawable delete) {
        switch (type) {
            case TYPE_FUNCTIONAL: return functional;
            case TYPE_SPACE: return space;
            case TYPE_ENTER: return enter;
            case TYPE_SHIFT: return shift;
            case TYPE_DELETE: return delete;
            case TYPE_SPACER: return null;
            default: return normal;
        }
    }

    /** The text size of this key's preview. */
    public float getPreviewTextSize(KeyDrawParams params) {
        return params.previewTextSize > 0 ? params.previewTextSize : params.labelSize;
    }

    /** Letters preview in the keyboard's typeface, other labels in bold. */
    public Typeface getPreviewTypeface(KeyDrawParams params) {
        return label != null && label.codePointCount(0, label.length()) == 1 ? params.typeface : Typeface.DEFAULT_BOLD;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public KeyEntry[] getMoreKeys() {
        return moreKeys;
    }

    public void setMoreKeys(KeyEntry[] moreKeys) {
        this.moreKeys = moreKeys;
    }

    public boolean hasSingleMoreKey() {
        return moreKeys != null && moreKeys.length == 1;
    }

    public boolean noKeyPreview() {
        return noPreview;
    }

    public boolean isSpacer() {
        return type == TYPE_SPACER;
    }

    public boolean isDelete() {
        return code == CODE_DELETE;
    }

    public boolean isShift() {
        return code == CODE_SHIFT;
    }

    /** A letter or symbol key, as opposed to a function key. */
    public boolean isNormalKey() {
        return type == TYPE_NORMAL && code != KeyEntry.CODE_UNSPECIFIED;
    }

    public boolean hasNormalKeyStyle() {
        return type == TYPE_NORMAL;
    }

    /** Whether the key background is stretched over the whole key (space and spacers are). */
    public boolean fillsKeyArea() {
        return type == TYPE_SPACE || type == TYPE_SPACER;
    }

    /** Whether the background keeps its own ratio on the given keyboard (icons keys do). */
    public boolean keepsDrawableRatio(int keyboardIndex) {
        return iconName != null && type != TYPE_SPACE;
    }

    /** A key outside the rows (drawn over the keyboard). */
    public boolean isFloating() {
        return row < 0;
    }

    public boolean hasRedPoint() {
        return false;
    }

    public boolean isRedPointVisible(Context context) {
        return false;
    }

    public boolean isLabelShared() {
        return labelShared;
    }

    public void setLabelShared(boolean labelShared) {
        this.labelShared = labelShared;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void onPressed() {
        pressed = true;
        dirty = true;
    }

    public void onReleased() {
        pressed = false;
        dirty = true;
    }

    /** Whether the key changed since it was last drawn; reading clears it. */
    public boolean shouldRedraw() {
        final boolean redraw = dirty;
        dirty = false;
        return redraw;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Moves the key (its hit box moves with it). */
    public void setX(int x) {
        hitBox.offset(x - this.x, 0);
        this.x = x;
    }

    public void setY(int y) {
        hitBox.offset(0, y - this.y);
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRow() {
        return row;
    }

    public int getDrawX() {
        return x;
    }

    public int getDrawY() {
        return y;
    }

    public int getDrawWidth() {
        return width;
    }

    public int getDrawHeight() {
        return height;
    }

    public int getCenterX() {
        return x + width / 2;
    }

    public int getCenterY() {
        return y + height / 2;
    }

    /** The preview is as wide as the key. */
    public int getPreviewWidth() {
        return width;
    }

    public Rect getRect() {
        return new Rect(x, y, x + width, y + height);
    }

    public Rect getHitBox() {
        return hitBox;
    }

    /** Whether the point is inside the key's hit box. */
    public boolean isOnKey(int px, int py) {
        return hitBox.left <= px && px < hitBox.right && hitBox.top <= py && py < hitBox.bottom;
    }

    /** The squared distance from the point to the nearest edge of the key (0 inside it). */
    public int squaredDistanceToEdge(int px, int py) {
        final int left = x;
        final int right = left + width;
        final int top = y;
        final int bottom = top + height;
        final int edgeX = px < left ? left : (px > right ? right : px);
        final int edgeY = py < top ? top : (py > bottom ? bottom : py);
        final int dx = px - edgeX;
        final int dy = py - edgeY;
        return dx * dx + dy * dy;
    }

    /** The squared distance from the point to the key's centre. */
    public int squaredDistanceTo(int px, int py) {
        final int dx = px - getCenterX();
        final int dy = py - getCenterY();
        return dx * dx + dy * dy;
    }

    @Override
    public String toString() {
        return (label != null ? label : iconName) + "/" + code + "@" + x + "," + y + " " + width + "x" + height;
    }
}
