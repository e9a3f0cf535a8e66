/*
 * Converts size expressions such as "inputWidth", "800dp", "12px", "-1024px" or
 * "random(10dp,20dp)" into int values. Keyboard sizes come from KeyboardSizeManager, and unit
 * conversion goes through dpToPx and spToPx inherited from DisplayUtils. It also sets the animator
 * duration scale back to 1 when it is zero. parseSize and parseSizeStrict share one order of
 * checks; only parseSize accepts random ranges, and it parses each bound again through parseSize.
 */
package app.util2;

import android.animation.ValueAnimator;
import android.os.Build;

import java.util.regex.Pattern;

import app.ime.AppState;
import com.baidu.simeji.inputview.KeyboardSizeManager;

public class SizeParser extends DisplayUtils {

    /**
     * 开启动画效果
     */
    public static void enableAnimatorDurationScale() {
        // Any failure in the reflection calls is swallowed, leaving the scale unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 获取默认时长放大倍数. 当用户关闭动画时, 该因子为0
            try {
                // 首先拿到 ValueAnimator 类
                Class vaClass = ValueAnimator.class;
                // 如果当前动画缩放因子为0, 说明已关闭了动画
                float durationScale = (float) vaClass.getMethod("getDurationScale").invoke(null);
                // Only a zero scale is raised to 1; a non-zero scale such as 0.5 is kept.
                if (durationScale == 0f) {
                    // 反射开启动画
                    vaClass.getMethod("setDurationScale", float.class).invoke(null, 1f);
                }
            } catch (Throwable e) {
            }
        }
    }


    public static boolean isRandomExpression(String expression) {
        // Matches "random" anywhere in the text, so "myrandomkey" counts too; the full pattern is
        // not checked.
        return (expression.indexOf("random", 0) != -1);
    }

    /**
     * 检查是否是 "random(x,y)" 这样的正则表达式
     */
    private static boolean matchesRandomPattern(String expression) {
        // Needs at least one character on each side of a comma inside "random(...)"; the dots also
        // match commas, so "random(1,2,3)" still matches.
        String pattern = "random\\((.)+,(.)+\\)";
        return Pattern.compile(pattern).matcher(expression).matches();
    }

    public static int parseSize(String expression) {
        try {
            // The sign is removed first and the rest is parsed recursively, so "-inputWidth" gives
            // the negated width and "--5" gives 5.
            if (expression.startsWith("-")) {
                return -parseSize(expression.substring(1));
            } else if ("inputWidth".equals(expression)) {
                return KeyboardSizeManager.getLastKeyboardWidth(AppState.getContext());
            } else if (
                    "inputHeight".equals(expression)) {
                return KeyboardSizeManager.getTotalKeyboardHeight(AppState.getContext());
            } else if ("keyboardHeight".equals(expression)) {
                return KeyboardSizeManager.getSizedInputHeight(AppState.getContext());
            } else if ("candidateHeight".equals(expression)) {
                return KeyboardSizeManager.getBottomPadding(AppState.getContext());
            } else if (expression.endsWith("dp")) {
                // The number before a suffix must be whole: "1.5dp" throws NumberFormatException
                // and the catch returns 0.
                return dpToPx(AppState.getContext(), Integer.valueOf(expression.substring(0, expression.length() - 2)).intValue());
            } else if (expression.endsWith("px")) {
                return Integer.valueOf(expression.substring(0, expression.length() - 2)).intValue();
            } else if (expression.endsWith("sp")) {
                return spToPx(AppState.getContext(), Integer.valueOf(expression.substring(0, expression.length() - 2)).intValue());
            } else if (matchesRandomPattern(expression)) {
                // This is checked after the unit suffixes; a random expression ends in ")", so it
                // never matches them.
                return parseRandomRange(expression);
            }
            // Anything else must be a bare integer; other text, an empty string or a null
            // expression ends in the catch and returns 0.
            return Integer.valueOf(expression).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public static float randomFloat(float from, float to) {
        if (from == to) return from;
        return from + random.nextFloat() * (to - from);
    }

    public static int randomInt(int from, int to) {
        if (from == to) return from;
        return from + random.nextInt(to - from);
    }

    public static int parseRandomRange(String expression) {
        // Strips the 7-character "random(" prefix and the closing ")": "random(10dp,20dp)" becomes
        // "10dp,20dp", which splits into "10dp" and "20dp".
        expression = expression.substring(7, expression.length() - 1); // random(*,*)
        String[] split = expression.split(",");
        // A split into more or fewer than two parts, e.g. "random(1,2,3)", gives 0.
        if (split.length != 2) return 0;
        int first = parseSize(split[0]);
        int second = parseSize(split[1]);
        // The bounds are ordered, so "random(20,10)" behaves like "random(10,20)", and equal
        // bounds return that value directly.
        int from = Math.min(first, second);
        int to = Math.max(first, second);
        if (from == to) return from;
        return from + random.nextInt(to - from);
    }

    /**
     * 将字符串转换为尺寸(px)值
     *
     * @param expression 示例: inputWidth, 800dp, 1024px, -1024px
     * @return 解析后的int值，不支持浮点数；当解析异常时返回0
     */
    public static int parseSizeStrict(String expression) {
        // Same as parseSize without the random branch, so "random(1,2)" falls through to
        // Integer.valueOf, throws, and gives 0.
        try {
            if (expression.startsWith("-")) {
                return -parseSizeStrict(expression.substring(1));
            } else if ("inputWidth".equals(expression)) {
                return KeyboardSizeManager.getLastKeyboardWidth(AppState.getContext());
            } else if (
                    "inputHeight".equals(expression)) {
                return KeyboardSizeManager.getTotalKeyboardHeight(AppState.getContext());
            } else if ("keyboardHeight".equals(expression)) {
                return KeyboardSizeManager.getSizedInputHeight(AppState.getContext());
            } else if ("candidateHeight".equals(expression)) {
                return KeyboardSizeManager.getBottomPadding(AppState.getContext());
            } else if (expression.endsWith("dp")) {
                return dpToPx(AppState.getContext(), Integer.valueOf(expression.substring(0, expression.length() - 2)).intValue());
            } else if (expression.endsWith("px")) {
                return Integer.valueOf(expression.substring(0, expression.length() - 2)).intValue();
            } else if (expression.endsWith("sp")) {
                return spToPx(AppState.getContext(), Integer.valueOf(expression.substring(0, expression.length() - 2)).intValue());
            }
            return Integer.valueOf(expression).intValue();
        } catch (Exception e) {
            return 0;
        }
    }
}
