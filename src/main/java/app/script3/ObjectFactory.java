/*
 * Creates script-side objects by constructor name and hands back references to them. call
 * dispatches the name to a builder, and each builder configures a new FunctionCall from the
 * arguments. bindObject then registers the object in the engine's registry under a generated name
 * and returns that name as a "ref" ScriptValue. Unknown constructor names return null.
 */
package app.script3;

import app.scene.GameEngine;
import app.scene2.CoordinateNode;
import app.scene2.ParticleEmitter;
import app.script.ScriptValue;
import app.validation.FunctionCall;
import frames.FrameController;
import frames.SequenceAnimation;

import java.util.ArrayList;

public class ObjectFactory implements FunctionCall {

	private GameEngine context;
	public ObjectFactory(GameEngine context) {
		this.context = context;
	}

	/**
	 * Appended to the timestamp so that objects created within the same millisecond get different
	 * names.
	 */
	private long counter = 0;

	private String bindObject(String key, FunctionCall F) {
		// The name is the current time in milliseconds, the counter and the key concatenated, so
		// counter 5 with key Timer ends in "5Timer".
		String name = String.valueOf(System.currentTimeMillis())+counter+key;
		counter++;
		// The counter wraps back to 0 after 99999999.
		if (counter>99999999) {
			counter = 0;
		}

		context.getRegistry().getRegistry().register(name, F);

		return name;
	}

	private ScriptValue DValueInterpolator(String name, ScriptValue... values) {
		LimitedSmoothValue reg = new LimitedSmoothValue();
		// Arguments are optional, but when given there must be three: speed, lower limit and upper
		// limit. Supplying them always turns clamping on.
		if (values != null) {
			reg.setSpeed(values[0].floatValue);
			reg.setLimitRange(values[1].floatValue, values[2].floatValue);
		}
		return new ScriptValue("ref",bindObject(name, reg));
	}

	private ScriptValue ValueInterpolator(String name, ScriptValue... values) {
		SmoothValue reg = new SmoothValue();
		// When given, values[0] is the speed and values[1] the snap threshold.
		if (values != null) {
			reg.setSpeed(values[0].floatValue);
			reg.setThreshold(values[1].floatValue);
		}
		return new ScriptValue("ref",bindObject(name, reg));
	}

	private ScriptValue ObjectAnimator(String name, ScriptValue... values) {
		// values[0] must carry an object that implements FunctionCall, or the cast fails.
		FrameController reg = new FrameController<>(context,(FunctionCall) values[0].objectValue);
		return new ScriptValue("ref",bindObject(name, reg));
	}

	private ScriptValue Image(String name, ScriptValue... values) {
		// The two float arguments go straight to the node's constructor.
		CoordinateNode reg = new CoordinateNode(context, values[0].floatValue, values[1].floatValue);
		return new ScriptValue("ref",bindObject(name, reg));
	}

	private ScriptValue ObjectAnimatorContainer(String name, ScriptValue... values) {
		SequenceAnimation reg = new SequenceAnimation(context);
		return new ScriptValue("ref",bindObject(name, reg));
	}

	private ScriptValue Timer(String name, ScriptValue... values) {
		ScriptTimer reg = new ScriptTimer();
		// The context is set before the host, and setHost also obtains the timer's instance id
		// from the host.
		reg.setContext(context);
		reg.setHost(context.getRegistry());
		return new ScriptValue("ref",bindObject(name, reg));
	}

	private ScriptValue Particle2D(String name, ScriptValue... values) {
		// The second argument is truncated to int, and the emitter is initialized before it can be
		// reached by name.
		ParticleEmitter reg = new ParticleEmitter(context, values[0].stringValue, (int)values[1].floatValue);
		reg.initialize();
		return new ScriptValue("ref",bindObject(name, reg));
	}

	private ScriptValue TimingAnimation(String name, ScriptValue... values) {
		AnimatorSequence reg = new AnimatorSequence();
		int repeat=0;
		if (values != null) {
			int length = values.length;
			ArrayList<String> tname = new ArrayList<>();
			ArrayList<String> tvalue = new ArrayList<>();
			for (int i=0; i<length; i++) {
				// Each argument has the form "Key v1 v2 ..." and is split at its first space, so
				// it must contain one. For example, "Alpha 0 1 500" becomes name Alpha with spec
				// "0,1,500".
				String txt = values[i].stringValue;
				int k = txt.indexOf(' ');
				String key = txt.substring(0,k);
				String val = txt.substring(k+1);

				// A "Repeat n" entry sets the repeat count instead of adding an animation; if
				// several appear, the last one wins.
				if (key.equals("Repeat")) {
					repeat = Integer.parseInt(val);
				} else {
					val = val.replace(' ', ',');
					tname.add(key);
					tvalue.add(val);
				}
			}

			reg.setAnimations(tname, tvalue, repeat);
		}
		return new ScriptValue("ref",bindObject(name, reg));
	}

	@Override
	public ScriptValue call(String name, ScriptValue... values) {

		if ("DValueInterpolator".equals(name)) {
			return DValueInterpolator("DValueInterpolator", values);
		} else if ("ValueInterpolator".equals(name)) {
			return ValueInterpolator("ValueInterpolator", values);
		} else if ("ObjectAnimator".equals(name)) {
			return ObjectAnimator("ObjectAnimator", values);
		} else if ("Image".equals(name)) {
			return Image("Image", values);
		} else if ("ObjectAnimatorContainer".equals(name)) {
			return ObjectAnimatorContainer("ObjectAnimatorContainer", values);
		} else if ("Timer".equals(name)) {
			return Timer("Timer", values);
		} else if ("TimingAnimation".equals(name)) {
			return TimingAnimation("TimingAnimation", values);
		} else if ("Particle2D".equals(name)) {
			return Particle2D("Particle2D", values);
		}

		return null;
	}
}
