/*
 * Script-callable helpers, dispatched by name in call(): an array lookup, coordinate conversion
 * through DrawUtils, and two readings of the current clock. Unknown names return null, and
 * arguments are read by position without checking how many were passed.
 */
package theme;

import app.graphics.DrawUtils;
import app.script.ScriptValue;
import app.validation.FunctionCall;

import java.util.Calendar;

public class ThemeFunctions implements FunctionCall {
    @Override
    public ScriptValue call(String name, ScriptValue... args) {
        // The int cast truncates the index argument, so 2.7 reads element 2.
        if ("getFloatFromArray".equals(name)) {
            return new ScriptValue(getFloatFromArray(args[0].floats, (int) args[1].floatValue));
        }
        if ("conversionCoordinatesSG".equals(name)) {
            return new ScriptValue(DrawUtils.toViewCoords(args[0].floatValue, args[1].floatValue));
        }
        if ("getTimeString".equals(name)) {
            return new ScriptValue(getTimeString());
        }
        if ("getTimeArray".equals(name)) {
            return new ScriptValue(getTimeArray());
        }
        return null;
    }

    /**
     * Out-of-range indexes yield 0 instead of throwing.
     */
    public static float getFloatFromArray(float[] values, int index) {
        if (index < 0 || index >= values.length) {
            return 0.0f;
        }
        return values[index];
    }

    public static String getTimeString() {
        // Fields are not zero-padded and a space comes before the seconds, so 09:05:07 gives "9:5
        // 7".
        Calendar calendar = Calendar.getInstance();
        return "" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + " " + calendar.get(Calendar.SECOND);
    }

    /**
     * One digit per array element; the hour's tens digit is included only when nonzero, so
     * 09:05:07 gives [9,0,5,0,7] and 14:05:07 gives [1,4,0,5,0,7].
     */
    public static int[] getTimeArray() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int tens = hour / 10;
        int offset = 0;
        int[] digits;
        if (tens > 0) {
            digits = new int[6];
            digits[0] = tens;
            offset = 1;
        } else {
            digits = new int[5];
        }
        digits[offset] = hour - tens * 10;
        int minutes = calendar.get(Calendar.MINUTE);
        int minuteTens = minutes / 10;
        digits[offset + 1] = minuteTens;
        digits[offset + 2] = minutes - minuteTens * 10;
        int seconds = calendar.get(Calendar.SECOND);
        int secondTens = seconds / 10;
        digits[offset + 3] = secondTens;
        int op = offset + 4;
        digits[op] = seconds - secondTens * 10;
        return digits;
    }
}
