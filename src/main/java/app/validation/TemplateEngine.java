/*
 * Stores script function bodies grouped by module and runs them either in a fresh engine per call
 * or in long-lived engines kept under integer ids. registerFunction resolves command indexes and
 * records a body with its comma-split parameter names. call finds the function, binds arguments to
 * parameter names, loads globals and returns the run result. createInstance must come before
 * setVariable or executeFunction for that id, and debugMode chooses LoggingScriptEngine over
 * ScriptEngine. reset clears modules, instances and globals and passes on to the registry's reset.
 */
package app.validation;

import android.text.TextUtils;

import app.script.Command;
import app.script.CommandUtils;
import app.script.LoggingScriptEngine;
import app.script.ScriptEngine;
import app.script.ScriptValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TemplateEngine implements ScriptEngine.FunctionResolver {
	private FunctionRegistry registry;
	private Map<String, Map<String, FunctionDef>> modules;
	private Map<Integer, ScriptEngine> instances;
	private Map<String, ScriptValue> globals;
	private boolean debugMode;

	public TemplateEngine() {
		this.modules = new HashMap<String, Map<String, FunctionDef>>();
		this.instances = new HashMap<Integer, ScriptEngine>();
		this.globals = new HashMap<String, ScriptValue>();
		this.registry = new FunctionRegistry();
	}

	/**
	 * Modules are searched in HashMap order, so when two modules define the same name, which one
	 * is returned is unspecified.
	 */
	private FunctionDef findFunction(String name) {
		FunctionDef function = null;
		Map<String, FunctionDef> module = null;
		for (String key : this.modules.keySet()) {
			module = this.modules.get(key);
			if (module.containsKey(name)) {
				function = module.get(name);
				break;
			}
		}

		return function;
	}

	@Override
	public ScriptValue call(String module, String fname, ScriptValue[] args) {
		FunctionDef r = null;
		ScriptEngine vm;

		if (this.debugMode) {
			vm = new LoggingScriptEngine(this.registry, this);
		} else {
			vm = new ScriptEngine(this.registry, this);
		}

		ScriptValue result = null;

		// A null module searches every module for the name.
		if (module == null)
			r = findFunction(fname);
		else {
			Map<String, FunctionDef> mod = this.modules.get(module);
			if (mod == null) {
				// An unknown module returns null without running anything.
				return result;
			}
			r = mod.get(fname);
		}

		if ((r != null) && (r.body != null)) {
			if (r.paramNames != null) {
				// args must hold at least as many entries as paramNames, or indexing throws; names
				// are trimmed, so "a, b" binds a and b.
				for (int i = 0; i < r.paramNames.length; i++) {
					vm.setVariable(r.paramNames[i].trim(), args[i]);
				}
			}
			vm.init(module, fname, r.body);
			vm.setVariables(this.globals);
			result = vm.run();
		}

		return result;
	}

	public int createInstance() {
		ScriptEngine vm;

		if (this.debugMode) {
			vm = new LoggingScriptEngine(this.registry, this);
		} else {
			vm = new ScriptEngine(this.registry, this);
		}

		// The engine's hashCode serves as its id; a later engine with the same hash code replaces
		// the earlier entry.
		int id = vm.hashCode();

		this.instances.put(Integer.valueOf(id), vm);

		return id;
	}

	public void setVariable(int id, String key, ScriptValue value) {
		ScriptEngine instance = this.instances.get(Integer.valueOf(id));
		// An unknown id is silently ignored.
		if (instance != null)
			instance.setVariable(key, value);
	}

	public void setGlobal(String key, ScriptValue value) {
		this.globals.put(key, value);
	}

	public void registerFunction(String module, String name, String paramsCSL,
			List<Command> body) {
		CommandUtils.resolveIndexes(body);

		Map mod = (Map) this.modules.get(module);

		// A new module map is stored back into modules only after the function is added below.
		if (mod == null) {
			mod = new HashMap();
		}

		FunctionDef def = new FunctionDef();

		String[] splitParams = null;
		// Null or empty parameter text leaves paramNames null, so call binds no arguments.
		if (!TextUtils.isEmpty(paramsCSL)) {
			splitParams = paramsCSL.split(",");
		}

		def.body = body;
		def.paramNames = splitParams;

		mod.put(name, def);
		this.modules.put(module, mod);
	}

	public boolean runFunction(int id, String fName) {
		boolean success = false;

		for (String key : this.modules.keySet()) {
			Map module = this.modules.get(key);
			if (module.containsKey(fName)) {
				// success reports only that some module held fName; it stays true even when
				// executeFunction returns false for an empty body or unknown id.
				executeFunction(id, key, fName);
				success = true;
				break;
			}
		}

		return success;
	}

	public boolean executeFunction(int id, String module, String fname) {
		boolean r = false;

		Map mod = this.modules.get(module);

		if (mod != null) {
			FunctionDef def = (FunctionDef) mod.get(fname);
			// Empty bodies and unknown ids give false, and unlike call, the value from run is
			// discarded.
			if ((def != null) && (def.body != null) && (!def.body.isEmpty())) {
				ScriptEngine instance = this.instances.get(Integer.valueOf(id));

				if (instance != null) {
					instance.init(module, fname, def.body);
					instance.setVariables(this.globals);
					instance.run();
					r = true;
				}
			}
		}

		return r;
	}

	public boolean hasBody(String module, String fname) {
		boolean hasBody = false;

		Map mod = (Map) this.modules.get(module);
		if ((mod != null) && (mod.get(fname) != null)) {
			// True only when the function exists and its body list is non-null and non-empty.
			hasBody = (((FunctionDef) mod.get(fname)).body != null)
					&& (!((FunctionDef) mod.get(fname)).body.isEmpty());
		}

		return hasBody;
	}

	public void reset() {
		this.modules.clear();
		this.instances.clear();
		this.globals.clear();
		this.registry.reset();
	}

	public FunctionRegistry getRegistry() {
		return this.registry;
	}

	/**
	 * A null paramNames means the function takes no parameters.
	 */
	public class FunctionDef {
		public List<Command> body;
		public String[] paramNames;
	}
}
