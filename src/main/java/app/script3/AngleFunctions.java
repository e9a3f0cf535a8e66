/*
 * Lets scripts turn toward an angle the short way round: nextAngle shifts the target by whole
 * turns so that it lies within 180 degrees of the current angle.
 */
package app.script3;

import app.script.ScriptValue;
import app.validation.FunctionCall;

public class AngleFunctions implements FunctionCall {

	public static float nextAngle(float current, float angle) {

		float reg = angle - current;
		float full = 360;

		reg = reg % full;
		// Example: current 350 and target 10 give reg -340, which is more than half a turn, so 360
		// is added and 370 is returned.
		if (reg != reg % (full / 2)) {
			if (reg < 0) {
				reg += full;
			} else {
				reg -= full;
			}
		}

		return current + reg;
	}

	@Override
	public ScriptValue call(String name, ScriptValue... values) {
		ScriptValue result = null;

		if ("nextAngle".equals(name)) {
			result = new ScriptValue(nextAngle(values[0].floatValue, values[1].floatValue));
		}

		return result;
	}
}
