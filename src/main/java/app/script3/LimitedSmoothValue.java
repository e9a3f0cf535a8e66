/*
 * Tracks how far a target has moved since its first reading and eases an output toward that
 * offset. setTargetValue computes the offset against a baseline; when a limit range is set, it
 * clamps the offset and drags the baseline along. step moves the output a speed fraction toward
 * the offset, and getValue reads it. setTargetValueRotation first unwraps an angle so that a jump
 * across ±180 is counted the short way.
 */
package app.script3;

import app.script.ScriptValue;
import app.validation.FunctionCall;

/**
 * Smooths the offset of a target value from a baseline, optionally clamped to a range.
 */
public class LimitedSmoothValue implements FunctionCall {

	public LimitedSmoothValue() {
	}

	@Override
	public ScriptValue call(String name, ScriptValue... values) {
		ScriptValue result = null;
		if ("getValue".equals(name)) {
			result = new ScriptValue(getValue());
		} else if ("setTargetValue".equals(name)) {
			setTargetValue(values[0].floatValue);
		} else if ("step".equals(name)) {
			step();
		} else if ("setSpeed".equals(name)) {
			setSpeed(values[0].floatValue);
		} else if ("setLimitRange".equals(name)) {
			setLimitRange(values[0].floatValue, values[1].floatValue);
		} else if ("setTargetValueRotation".equals(name)) {
			setTargetValueRotation(values[0].floatValue);
		}

		return result;
	}

	private float speed = 1f;

	private float delta;
	private float value;
	private float lastInput;
	private boolean firstUpdate = true;
	private float minLimit;
	private float maxLimit;
	private boolean limitEnabled = false;

	public void step() {
		// With speed 0.5, output 0 and offset 10, successive steps give 5, 7.5 and 8.75.
		value += (delta - value) * speed;
	}

	public void setSpeed(float factor) {
		speed = factor;
	}

	public void setLimitRange(float min, float max) {
		minLimit = min;
		maxLimit = max;
		limitEnabled = true;
	}

	public float getValue() {
		return value;
	}

	public void setTargetValue(float value) {
		// The first reading only sets the baseline and leaves the offset at its previous value,
		// which is zero for a new object.
		if (firstUpdate) {
			firstUpdate = false;
			lastInput = value;
			return;
		}

		delta = value - lastInput;

		// the baseline only moves when the offset gets clamped
		if (!limitEnabled) {
			return;
		}
		// Example with range -10..10 and baseline 0: a reading of 25 gives offset 10 and moves the
		// baseline to 15, so a later reading of 20 yields 5.
		if (delta < minLimit) {
			delta = minLimit;
			lastInput = value - minLimit;
		} else if (delta > maxLimit) {
			delta = maxLimit;
			lastInput = value - maxLimit;
		}

	}

	public void setTargetValueRotation(float value) {
		if (!firstUpdate) {
			if (value != 0) {
				// side is the same angle one full turn the other way. For baseline 170 and reading
				// -170, side is 190, which is 20 away instead of 340, so 190 is used.
				float side = value<0?360+value:value-360;
				float dv = Math.abs(side - lastInput);
				float dc = Math.abs(value - lastInput);
				if (dv<dc) {
					value = side;
				}
			}
		}

		setTargetValue(value);
	}

}
