/*
 * Collects script diagnostics and tracks a line position, a suspended flag and a stack of integer
 * scope ids in one lazily created shared instance. Errors recorded by logError are later joined by
 * buildRunner into a text sprite placed inside a new wallpaper effect. That happens at most once,
 * because parsed is then set and never cleared here. setLine suspends the state until resume is
 * called. pushScope and popScope must stay balanced, since popping or peeking an empty stack
 * throws.
 */
package app.validation;

import android.util.Log;

import app.scene.GameEngine;
import app.scene2.TextSprite;
import effect.core.WallpaperEffect;
import script.command.ScriptNode;

import java.util.ArrayList;
import java.util.Stack;

public class ScriptState {
	private int line;
	private boolean parsed;
	private boolean suspended;
	private boolean enabled;
	private static ScriptState instance;
	private ArrayList<String> warnings;
	private ArrayList<String> errors;
	private TextSprite result;
	private boolean locked;
	private Stack scopes;

	public ScriptState() {
		super();
		this.locked = false;
		this.enabled = true;

		this.parsed = false;
		this.suspended = false;

		this.line = 0;
		this.result = null;

		this.warnings = new ArrayList<String>();
		this.errors = new ArrayList<String>();
		this.scopes = new Stack();
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ScriptState getInstance() {
		if (ScriptState.instance == null) {
			ScriptState.instance = new ScriptState();

		}

		return ScriptState.instance;
	}

	public WallpaperEffect buildRunner(ScriptNode attach, GameEngine engine) {
		WallpaperEffect runner = null;

		// Builds a runner only while not yet parsed and only with an engine; any other call
		// returns null, so callers must handle a null runner.
		if ((!this.parsed) && (engine != null)) {
			String messages = "";

			// Errors come first, then warnings, each followed by a newline, so the sprite shows
			// one message per line.
			for (String es : this.errors) {
				messages += es;
				messages += "\n";
			}

			for (String ws : this.warnings) {
				messages += ws;
				messages += "\n";
			}

			Log.d("test:", messages);

			runner = new WallpaperEffect(engine);
			runner.attach(attach);
			this.result = new TextSprite(engine, messages);

			runner.addChild(this.result);

			// Setting parsed here makes every later call return null and keeps the first sprite in
			// result.
			this.parsed = true;
		}

		return runner;
	}

	public void setLine(int line) {
		this.line = line;
		// Recording a line also suspends; resume clears only the flag and keeps the line value.
		this.suspended = true;
	}

	public void logError(String linescope, String command, int line,
			String value, String error) {
		String message = linescope + command + " at line" + line + ": \""
				+ value + "\"\n" + error;
		this.errors.add(message);
	}

	public TextSprite getResult() {
		return this.result;
	}

	public void pushScope(int scope_id) {
		this.scopes.push(scope_id);
	}

	public void resume() {
		this.suspended = false;
	}

	public void popScope() {
		this.scopes.pop();
	}

	public boolean isParsed() {
		return this.parsed;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void lock() {
		this.locked = true;
	}

	public int getLine() {
		return this.line;
	}

	/**
	 * Stack.peek throws EmptyStackException on an empty stack, so call hasScope first; a
	 * non-Integer top would give -1.
	 */
	public int getScope() {
		int s = -1;

		Object scope = this.scopes.peek();

		if ((scope != null) && (scope instanceof Integer)) {
			s = ((Integer) scope).intValue();

		}

		return s;
	}

	public boolean isSuspended() {
		return this.suspended;
	}

	public boolean hasScope() {
		boolean ret = false;

		ret = !this.scopes.empty();

		return ret;
	}
}
