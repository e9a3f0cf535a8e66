/*
 * Collects named animation specs and turns them into one repeating sequence tween for scripts.
 * Specs arrive either as whole lists through setAnimations or one at a time through addAnimation.
 * getAnimator then builds a new Sequence from the current lists on every call.
 */
package app.script3;

import app.script.ScriptValue;
import app.validation.FunctionCall;
import ui.animation.Sequence;
import ui.animation.Tween;

import java.util.ArrayList;

public class AnimatorSequence implements FunctionCall {
	
	public AnimatorSequence() {
		names = new ArrayList<String>();
		values = new ArrayList<String>();
		repeatCount = 0;
	}

	public Tween buildAnimator() {
		ArrayList<Tween> children = new ArrayList<Tween>();
		for (int i=0; i<names.size(); i++) {
			// names and values are paired by index, so both lists must be the same length.
			children.add(Tween.fromSpec(names.get(i),  values.get(i)));
		}
		return new Sequence(children, repeatCount);
	}
	
	/**
	 * Each instance keeps its own list set.
	 */
	private  ArrayList<String> names = null;
	private  ArrayList<String> values = null;
	private int repeatCount = 0;

	/**
	 * 设置重复次数
	 */
	public void setRepeat(int repeat) {
		repeatCount = repeat;
	}
	
	public void setAnimations(ArrayList<String> names, ArrayList<String> values, int repeat) {
		// The caller's lists are stored by reference, so later addAnimation calls append to those
		// same lists.
		this.names = names;
		this.values = values;
		repeatCount = repeat;
	}

	public void addAnimation(ScriptValue... keys) {
		if (keys!=null) {
			// keys[0] is the name and the remaining floats are joined with commas, so ("alpha", 0,
			// 1) stores the spec "0.0,1.0".
			String name = keys[0].stringValue;
			
			String valueStr = "";
			for (int i=1; i<keys.length; i++) {
				valueStr += keys[i].floatValue;
				if (i!=keys.length-1) {
					valueStr += ",";
				}
			}
			
			names.add(name);
			values.add(valueStr);
		}
	}

	@Override
	public ScriptValue call(String name, ScriptValue... values) {
		ScriptValue result = null;
		
		if ("getAnimator".equals(name)) {
			result = (ScriptValue) new ScriptValue(3, buildAnimator()).clone();
		} else if ("addAnimators".equals(name)||"addAnimation".equals(name)) {
			addAnimation(values);
		} else if ("setRepeat".equals(name)) {
			// The float count is truncated, so 2.9 becomes 2.
			setRepeat((int)values[0].floatValue);
		}
		
		return result;
	}
}
