/*
 * Callback shape for a named operation that takes script values and returns one.
 */
package app.validation;

import app.script.ScriptValue;

public abstract interface FunctionCall {
	public abstract ScriptValue call(String name, ScriptValue... args);
}
