/*
 * Reads a carousel's styled XML attributes once, at construction, into fields with fixed defaults
 * and exposes them through package getters. The item bounds are clamped and checked before the
 * remaining values are read. The visible-item count is then reduced by an amount chosen from the
 * screen density.
 */
package com.baidu.simeji.widget.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.zalbetia.R;

public final class CarouselConfig {

    /**
     * Initial values match the fallbacks passed in readAttributes, which overwrites every field.
     */
    private int maxItems = 13;

    private int minItems = 3;

    private int itemSize = 30;

    private int duration = 16000;

    private int visibleItems = 13;

    private float scaleFactor = 0.83f;

    private int speed = 100;

    private int itemSpacing = 300;

    private int gravity = 0;


    CarouselConfig(Context context, AttributeSet attr) {
        super();
        readAttributes(context, attr);
    }

    /**
     * Densities other than the four listed, including any higher bucket, keep the default of 8.
     */
    private int getDensityAdjustment(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        int adjustment = 8;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                adjustment = 0;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                adjustment = 0;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                adjustment = 3;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                adjustment = 4;
                break;
        }
        return adjustment;
    }

    private void readAttributes(Context context, AttributeSet attr) {
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.Carousel);
        scaleFactor = typedArray.getFloat(R.styleable.Carousel_carousel_scaleFactor, 0.83f);
        gravity = typedArray.getInteger(R.styleable.Carousel_carousel_gravity, 0);
        minItems = typedArray.getInteger(R.styleable.Carousel_carousel_minItems, 3);
        maxItems = typedArray.getInteger(R.styleable.Carousel_carousel_maxItems, 13);
        // Bounds are only pulled into 3..13: an attribute minItems of 1 becomes 3 and a maxItems
        // of 20 becomes 13, while a minItems of 5 stays 5.
        minItems =  minItems < 3 ? 3 : minItems;
        maxItems = maxItems > 13 ? 13 : maxItems;
        // Compares the typed array's entry count against the clamped bounds; outside them,
        // construction fails with IllegalArgumentException and the later attributes are never
        // read.
        if (typedArray.length() < minItems || typedArray.length() > maxItems) {
            throw new IllegalArgumentException("Invalid set of items.");
        }
        duration = typedArray.getInt(R.styleable.Carousel_carousel_duration, 16000);
        visibleItems = typedArray.getInt(R.styleable.Carousel_carousel_visibleItems, 13);
        // Example: the default 13 stays 13 at low or medium density, becomes 10 at high, 9 at
        // xhigh and 5 at any other density; the result is not clamped, so a small attribute can go
        // negative.
        visibleItems = visibleItems - getDensityAdjustment(context);
        speed = typedArray.getInt(R.styleable.Carousel_carousel_speed, 100);
        itemSpacing = typedArray.getInt(R.styleable.Carousel_carousel_itemSpacing, 300);
        itemSize = typedArray.getInt(R.styleable.Carousel_carousel_itemSize, 30);
        // Recycling releases the array, so it must come after the last read.
        typedArray.recycle();
    }

    int getItemSpacing() {
        return itemSpacing;
    }

    int getVisibleItems() {
        return visibleItems;
    }

    int getDuration() {
        return duration;
    }


    int getItemSize() {
        return itemSize;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    int getGravity() {
        return gravity;
    }
}
