/*
 * Keeps one process-wide map from path strings to script values, which scripts read and write
 * through call, and tells Java listeners which path changed. getInstance creates the single
 * instance on first use.
 */
package app.script3;

import app.script.ScriptValue;
import app.validation.FunctionCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueRegistry implements FunctionCall {
	private static ValueRegistry instance;

	public static ValueRegistry getInstance() {
		if (instance==null) {
			instance = new ValueRegistry();
		}
		return instance;
	}
	
	private ValueRegistry() {
		
	}
	
	private Map<String, ScriptValue> values = new HashMap<String, ScriptValue>();
	private List<ChangeListener> listeners =new ArrayList<ValueRegistry.ChangeListener>();
	
	public interface ChangeListener {
		public void onChanged(String path);
	}
	
	private void notifyListeners(String path) {
		// Listeners are called in the order they were added, on the thread that called set.
		for (int i=0; i<listeners.size(); i++) {
			listeners.get(i).onChanged(path);
		}
	}
	
	public void addListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
	
	private void register(ScriptValue... values) {
		String path = values[0].stringValue;
		// register keeps the first value for a path and notifies no one. set always overwrites and
		// notifies, even when the value is unchanged.
		if (!this.values.containsKey(path)) {
			this.values.put(path, values[1]);
		}
	}
	
	private ScriptValue get(ScriptValue... values) {
		String path = values[0].stringValue;
		// An unknown path gives null.
		return this.values.get(path);
	}
	
	private void set(ScriptValue... values) {
		String path = values[0].stringValue;
		this.values.put(path, values[1]);
		notifyListeners(path);
	}
	
	@Override
	public ScriptValue call(String name, ScriptValue... values) {
		
		// Only get returns a value; register and set return null.
		if ("register".equals(name)) {
			register(values);
		} else if("get".equals(name)) {
			return get(values);
		} else if("set".equals(name)) {
			set(values);
		}
		
		return null;
	}
	
}
