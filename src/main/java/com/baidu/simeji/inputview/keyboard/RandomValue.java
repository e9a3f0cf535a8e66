/*
 * Holds a low and a high bound parsed from a setting string that is either one number or a
 * random(a,b) range, with int and float variants. getLow returns the stored low bound. getHigh
 * draws a new value between the bounds through SizeParser on every call, so repeated reads of a
 * range can differ.
 */
package com.baidu.simeji.inputview.keyboard;

import app.util2.DisplayUtils;
import app.util2.SizeParser;

@SuppressWarnings("WeakerAccess")
public abstract class RandomValue<T> {

    T low;
    T high;

    public abstract T getLow();

    public abstract T getHigh();

    static class RandomInt extends RandomValue<Integer> {

        RandomInt(String origin) {
            if (SizeParser.isRandomExpression(origin)) {
                // Strips the seven-character random( prefix and the closing parenthesis. For
                // example, random(5,2) splits into 5 and 2, and the swap below stores low 2 and
                // high 5. Any other part count leaves both bounds null.
                String[] split = origin.substring(7, origin.length() - 1).split(",");
                if (split.length != 2) {
                    return;
                }
                low = SizeParser.parseSize(split[0]);
                high = SizeParser.parseSize(split[1]);
                if (low > high) {
                    int temp = low;
                    low = high;
                    high = temp;
                }
            } else {
                // A fixed value sets both bounds to the same number.
                low = high = SizeParser.parseSizeStrict(origin);
            }
        }

        @Override
        public Integer getLow() {
            return low;
        }

        @Override
        public Integer getHigh() {
            return SizeParser.randomInt(low, high);
        }
    }

    static class RandomFloat extends RandomValue<Float> {

        RandomFloat(String origin) {
            if (SizeParser.isRandomExpression(origin)) {
                String[] split = origin.substring(7, origin.length() - 1).split(",");
                if (split.length != 2) {
                    return;
                }
                // Float.valueOf throws NumberFormatException on a bad part, unlike the fixed
                // branch, which uses parseFloatSafe.
                low = Float.valueOf(split[0]);
                high = Float.valueOf(split[1]);
                if (low > high) {
                    float temp = low;
                    low = high;
                    high = temp;
                }
            } else {
                low = high = DisplayUtils.parseFloatSafe(origin);
            }
        }

        @Override
        public Float getLow() {
            return low;
        }

        @Override
        public Float getHigh() {
            return SizeParser.randomFloat(low, high);
        }
    }

    @Override
    public String toString() {
        return "RandomValue{" +
               "low=" + low +
               ", high=" + high +
               '}';
    }
}
