/*
 * Eases a value toward a target for scripts: setTargetValue moves the target, each step closes
 * part of the remaining gap, and getValue reads the current value.
 */
package app.script3;

import app.script.ScriptValue;
import app.validation.FunctionCall;

/**
 * Moves a value toward a target by a fraction of the remaining gap on each step.
 */
public class SmoothValue implements FunctionCall {
	
	public SmoothValue(){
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
		}

		return result;
	}

	private float speed = 1f;
	
	private float threshold  = 0;
	private float target,value;
	
	public void step(){
		if(value != target){
			// With speed 0.5, going from 0 toward 10 gives 5, 7.5 and 8.75; speed 1 reaches the
			// target in one step.
			value += (target - value) * speed;
			// A threshold of 0 never snaps. The threshold can only be set from Java, because call
			// has no branch for it.
			if(threshold != 0){
				float dv = target - value;
				if(Math.abs(dv) < threshold){
					value = target;
				}
			}
		}
	}
	
	public void setSpeed(float f){
		speed = f;
	}
	
	public float getValue(){
		return value;
	}
	
	public void setThreshold(float threshold){
		this.threshold = threshold;
	}
	
	public void setTargetValue(float value){
		target = value;
	}
}
