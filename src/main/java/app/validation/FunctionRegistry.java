/*
 * Maps names to FunctionCall handlers: invoke finds a handler by one name and passes it a second
 * name plus the arguments, and reset notifies each handler before emptying the map.
 */
package app.validation;

import app.script.ScriptValue;

import java.util.HashMap;
import java.util.Map;

public final class FunctionRegistry {
	private Map<String, FunctionCall> functions = new HashMap<String, FunctionCall>();

	public FunctionCall find(String name) {
		return this.functions.get(name);
	}

	public ScriptValue invoke(String method, String name, ScriptValue[] args) {
		FunctionCall p = find(method);

		// An unregistered method yields null rather than an exception, so callers must check the
		// result.
		if (p == null) {
			return null;
		} else {
			return p.call(name, args);
		}
	}

	public void reset() {
		for (Map.Entry<String, FunctionCall> entry : this.functions.entrySet()) {
			FunctionCall value = entry.getValue();
			if (value != null) {
				// Each non-null handler gets the name "unint" with an empty argument array before
				// the map is cleared.
				value.call("unint", new ScriptValue[0]);
			}
		}

		this.functions.clear();
	}

	public void register(String name, FunctionCall call) {
		this.functions.put(name, call);
	}
}
