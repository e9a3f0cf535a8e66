/*
 * Translates one line of a small script language at a time into XML command elements, returning ""
 * for lines that produce nothing and null after logging a syntax error. convertLine sorts each
 * line by its terminator (";", "{" or "}") and first tries to read it as "left = right". If that
 * does not apply, it tries the statement forms: if, else if, else, endif, function start and end,
 * return, model call, function call and bare declarations. Call arguments go through parseCall,
 * which may move expression arguments into temporary-variable commands placed before the main
 * element. Lines must be fed in script order because varNames and the ScriptState singleton
 * (if-scopes, function suspension, error log, lock) carry state from one call to the next.
 */
package app.script2;

import app.validation.ScriptState;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptParser
{
	/**
	 * These regexes are compiled lazily on first use by their helper; modelCallPattern is compiled
	 * only together with modelCallArgsPattern inside isModelCall.
	 */
	private static Pattern modelCallArgsPattern = null;
	private static Pattern modelCallPattern = null;
	private static Pattern modelNamePattern = null;
	private static Pattern methodNamePattern = null;
	private static Pattern argsPattern = null;
	private static Pattern functionCallPattern = null;
	private static Pattern expressionPattern = null;

	/**
	 * Names assigned from a "new" expression, without "var "; later model calls on these names
	 * emit modelRef instead of model. Nothing shown ever removes entries.
	 */
	private static Set<String> varNames = new HashSet<String>();
	private static Set<String> seenNames = new HashSet<String>();

	// moves expression arguments into temporary variables assigned by separate commands
	private static ParsedCall extractTempVars(ParsedCall pc, int lineNo)
	{
		if (pc.args != null)
		{
			String[] Xargs = pc.args.split(",");

			String tempVarName = "tempMethodVar_" + pc.method + "_" + lineNo +"_";

			String newArgs = "";
			String newCmd = "";

			for (int i = 0; i<Xargs.length; i++)
			{
				String arg = Xargs[i];
				if (isExpression(arg))
				{
					if (isExpWrapped(arg))
					{
						// Every "exp", "(" and ")" in the argument is removed, not only the
						// wrapper, so "exp(a+b)" becomes "a+b".
						arg = arg.replace("exp", "").replace("(", "").replace(")", "");
					}
					String var = tempVarName + i;
					// A newline goes before each generated command whose argument index is above
					// 0.
					if (i != 0)
					{
						newCmd += "\n";
					}
					newCmd += String.format("<Command target=\"%s\" value=\"%s\" />", var, arg);
					Xargs[i] = var;
				}

				if (i !=0 )
				{
					newArgs += ",";
				}
				newArgs += Xargs[i];
			}

			newArgs.replace(",", "");
			newCmd.replace("\n", "");

			pc.args = newArgs;
			pc.xml = newCmd;
		}
		else
		{
			// With no arguments xml is empty, so callers that prefix pc.xml + "\n" emit just a
			// leading newline.
			pc.xml = "";
		}
		return pc;
	}

	/**
	 * "function foo(a,b)" gives " foo(a,b)" after the keyword, then the text before the first "("
	 * trimmed, "foo"; the code must contain "(".
	 */
	private static String functionName(String code)
	{
		code = code.substring("function".length());
		return code.substring(0, code.indexOf("(")).trim();
	}

	/**
	 * Returns the XML for one line, "" for comments and empty results, or null after logging an
	 * error and locking ScriptState.
	 */
	public static String convertLine(String line, int lineNo)
	{
		if (isComment(line))
		{
			return "";
		}

		// Only the exact empty string is skipped; a line of spaces reaches the terminator check
		// and is reported as an error.
		if (line.equals(""))
		{
			return "";
		}

		String xmlCode = "";
		String sourceCode = line;
		String errorMsg = null;

		boolean isEOF = false;
		boolean isLeftBig = false;
		boolean isRightBig = false;

		// Only one flag is set, tested in the order ";", "{", "}", and it decides which character
		// stripTerminator removes.
		if (line.endsWith(";"))
		{
			isEOF = true;
		}
		else if (line.endsWith("{"))
		{
			isLeftBig = true;
		}
		else if (line.endsWith("}"))
		{
			isRightBig = true;
		}

		if (isEOF || isLeftBig || isRightBig)
		{
			// Lines with comparison operators bypass the "=" split so that "if (a == b) {" is not
			// read as an assignment.
			if (line.contains("!=") || line.contains("==") || line.contains("<=") || line.contains(">="))
			{
				//may be a judge string or some thing , skip it
			}
			else
			{
				// Exactly one "=" yields two parts; "var a;" yields one part and drops to the
				// statement checks, "a = b = c;" yields three and is an error.
				String[] parts = line.split("=");
				if (parts.length == 2)
				{
					String leftPart = parts[0].trim();
					String rightPart = parts[1].trim();

					rightPart = stripTerminator(rightPart, isEOF, isLeftBig, isRightBig);

					// Branch order matters: expression, then new object, model call, function
					// call, then the variable kinds judged by the left part. For "x = a + b;" the
					// result is a Command with target "x" and value "a+b", since whitespace is
					// removed.
					if (isExpression(rightPart))
					{
						String modifiedRightPart = rightPart;
						if (isExpWrapped(rightPart))
						{
							modifiedRightPart = rightPart.replace("exp", "").replace("(", "").replace(")", "");
						}
						modifiedRightPart = modifiedRightPart.replaceAll("\\s*", "");
						return String.format("<Command target=\"%s\" value=\"%s\" />", leftPart.replace("var ", "").trim(), modifiedRightPart);
					}
					else if (isNewObject(rightPart))
					{
						// "p = new Point(1,2);" becomes "ObjectFactory.Point(1,2)", which parses
						// to model ObjectFactory, method Point, args "1,2", and "p" is recorded in
						// varNames.
						String modifiedRightPart = rightPart.replace("new", "").trim();
						String cmd = "ObjectFactory." + modifiedRightPart;
						varNames.add(leftPart.replace("var ", ""));

						ParsedCall pc = parseCall(cmd, lineNo);

						if (pc.args != null)
						{
							return pc.xml + "\n" + String.format("<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\" args=\"%s\"/>",
											leftPart.replace("var ", "").trim(),
											pc.model,
											pc.method,
											pc.args);
						}
						else
						{
							return pc.xml + "\n" + String.format("<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\"/>",
											leftPart.replace("var ", "").trim(),
											pc.model,
											pc.method);
						}
					}
					else if (isModelCall(rightPart))
					{
						// The receiver is the name before the first dot. After "p = new Point();",
						// "r = p.move(1);" emits modelRef="p"; an unrecorded receiver is emitted
						// as model.
						ParsedCall pc = parseCall(rightPart, lineNo);

						String modelName = pc.model;

						if (varNames.contains(modelName))
						{
							if (pc.args != null)
							{
								return pc.xml +"\n"+ String.format("<ExperimentCallMethod target=\"%s\" modelRef=\"%s\" method=\"%s\" args=\"%s\"/>",
												 leftPart.replace("var ", "").trim(),
												 modelName,
												 pc.method,
												 pc.args);
							}
							else
							{
								return pc.xml + "\n" + String.format("<ExperimentCallMethod target=\"%s\" modelRef=\"%s\" method=\"%s\"/>",
												 leftPart.replace("var ", "").trim(),
												 modelName,
												 pc.method);
							}
						}
						else
						{
							if (pc.args != null)
							{
								return pc.xml + "\n" + String.format("<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\" args=\"%s\"/>",
												 leftPart.replace("var ", "").trim(),
												 modelName,
												 pc.method,
												 pc.args);
							}
							else
							{
								return pc.xml + "\n" + String.format("<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\"/>",
												 leftPart.replace("var ", "").trim(),
												 modelName,
												 pc.method);
							}
						}
					}
					else if (isFunctionCall(rightPart))
					{
						ParsedCall pc = parseCall(rightPart, lineNo);

						String modelName = pc.model;
						// When a leading "name." is found nothing is returned here, and the line
						// continues to the statement checks below.
						if (modelName == null)
						{
							return pc.xml + "\n" + String.format("<CallFunc target=\"%s\" method=\"%s\" args=\"%s\"/>",
											 leftPart.replace("var ", "").trim(),
											 pc.method,
											 (pc.args == null) ? "" : pc.args);
						}
					}
					else if (isGlobalVar(leftPart))
					{
						// Reached for "gvar" left parts and for "var" outside a function. "var n =
						// 3;" there gives name "n", type "int", value "3", with double quotes
						// escaped as &quot;.
						String varName = leftPart.replace("gvar ", "").replaceAll("var ", "").trim();
						String varValue = rightPart;
						String varType = ValueTypes.typeOf(varValue);

						return String.format("<GlobalVar name=\"%s\" type=\"%s\" value=\"%s\"/>",
										  varName,
										  varType,
										  varValue.replace("\"", "&quot;"));
					}
					else if (isExperimentVar(leftPart))
					{
						//experiment var
						String varName = leftPart.replace("var ", "").trim();
						// Inside a function (ScriptState suspended) a "var" left part is an
						// experiment variable rather than a global.
						String varValue = rightPart;
						String varType = ValueTypes.typeOf(varValue);

						return String.format("<ExperimentVar name=\"%s\" type=\"%s\" value=\"%s\"/>",
										  varName,
										  varType,
										  varValue.replace("\"", "&quot;"));
					}
					else
					{
						//assignment
						return String.format("<Command target=\"%s\" value=\"%s\" />", leftPart.trim(), rightPart.trim());
					}
				}
				else if (parts.length > 2)
				{
					errorMsg = "unrecognized equation.";
					// Each error path logs through ScriptState, locks it and returns null.
					ScriptState.getInstance().logError("Bin Script", "syntax error", lineNo, sourceCode, errorMsg);
					ScriptState.getInstance().lock();
					return null;
				}
			}

			// Reached by lines without a single "=", by lines with comparison operators, and by
			// function calls whose name has a model prefix.
			String finalCode = stripTerminator(line.trim(), isEOF, isLeftBig, isRightBig);

			// An if line emits only when it ends in ";" or "{"; one ending in "}" gives "". "if (a
			// < b) {" pushes a scope and emits judge "a&lt;b".
			if (isIf(finalCode))
			{
				if (isBlockStart(finalCode, isEOF, isLeftBig))
				{
					ScriptState.getInstance().pushScope(lineNo);
					String judge = escapeJudge(getArgs(finalCode), lineNo, sourceCode);
					xmlCode = String.format("<IF judge=\"%s\" />", judge);
				}
			}
			else if (isElseIf(finalCode))
			{
				String judge = escapeJudge(getArgs(finalCode), lineNo, sourceCode);
				xmlCode = String.format("<ELSEIF judge=\"%s\" />", judge);
			}
			else if (isElse(finalCode))
			{
				xmlCode = "<ELSE/>";
			}
			else if (isEndIf(finalCode, isRightBig))
			{
				ScriptState.getInstance().popScope();
				xmlCode = "<ENDIF/>";
			}
			else if (isFunctionDecl(finalCode))
			{
				if (isBlockStart(finalCode, isEOF, isLeftBig))
				{
					// A declaration is accepted only when ScriptState is not already suspended.
					// "function f(a,b) {" emits a Function element with action "f" and args "a,b".
					if (!ScriptState.getInstance().isSuspended())
					{
						ScriptState.getInstance().setLine(lineNo);
						ParsedCall pc = parseCall(finalCode, lineNo);
						String args = (pc == null || pc.args == null) ? "" : pc.args;
						xmlCode = pc.xml + "\n" + String.format("<Function action=\"%s\" args=\"%s\">", functionName(finalCode), args);
					}
					else
					{
						errorMsg = "function declared before this function should be wrapped with \"{\" and \"}\".";
						ScriptState.getInstance().logError("Bin Script", "syntax error", lineNo, finalCode, errorMsg);
						ScriptState.getInstance().lock();
						return null;
					}
				}
				else
				{
					// Reached only when the declaration ends in "}", since isBlockStart accepts
					// ";" and "{".
					errorMsg = "function declared at this line should be wrapped with \"{\" and \"}\".";
					ScriptState.getInstance().logError("Bin Script", "syntax error", lineNo, finalCode, errorMsg);
					ScriptState.getInstance().lock();
					return null;
				}
			}
			else if (isFunctionEnd(finalCode, isRightBig))
			{
				xmlCode = "</Function>";
				// resume clears the suspended state, so "var" declarations after this point become
				// globals again.
				ScriptState.getInstance().resume();
			}
			else if (finalCode.equals("return") || finalCode.startsWith("return "))
			{
				// "return x;" gives target "x"; a bare "return;" gives an empty target.
				xmlCode = String.format("<Return target=\"%s\"/>", finalCode.substring("return".length()).trim());
			}
			else if (isModelCall(finalCode))
			{
				ParsedCall pc = parseCall(finalCode, lineNo);

				String modelName = pc.model;

				if (varNames.contains(modelName))
				{
					if (pc.args == null)
					{
						xmlCode = pc.xml + "\n" + String.format("<ExperimentCallMethod modelRef=\"%s\" method=\"%s\"/>", modelName, pc.method);
					}
					else
					{
						xmlCode = pc.xml + "\n" + String.format("<ExperimentCallMethod modelRef=\"%s\" method=\"%s\" args=\"%s\"/>", modelName, pc.method, pc.args);
					}
				}
				else
				{
					if (pc.args == null)
					{
						xmlCode = pc.xml + "\n" + String.format("<ExperimentCallMethod model=\"%s\" method=\"%s\"/>", modelName, pc.method);
					}
					else
					{
						xmlCode = pc.xml + "\n" + String.format("<ExperimentCallMethod model=\"%s\" method=\"%s\" args=\"%s\"/>", modelName, pc.method, pc.args);
					}
				}
			}
			else if (isFunctionCall(finalCode))
			{
				ParsedCall pc = parseCall(finalCode, lineNo);

				String modelName = pc.model;
				if (modelName == null)
				{
					String args = (pc.args == null) ? "" : pc.args;
					// A statement call has no target, so "log(a);" emits CallFunc with target ""
					// and args "a".
					xmlCode = pc.xml + "\n" + String.format("<CallFunc target=\"%s\" method=\"%s\" args=\"%s\"/>", "", pc.method, args);
				}
			}
			else if (isGlobalVar(finalCode))
			{
				// A declaration without a value, such as "var x;" outside a function, gives name
				// "x" with empty type and value; the regex drops a leading "gvar" or "var".
				xmlCode = String.format("<GlobalVar name=\"%s\" type=\"%s\" value=\"%s\"/>",
										  finalCode.replaceFirst("^g?var", "").trim(),
										  "",
										  "");
			}
			else if (isExperimentVar(finalCode))
			{
				xmlCode = String.format("<ExperimentVar name=\"%s\" type=\"%s\" value=\"%s\"/>",
										  finalCode.replaceFirst("^var", "").trim(),
										  "",
										  "");
			}
			else if (finalCode.equals(""))
			{

			}
			else
			{
				errorMsg = "unrecognized statement.";
				ScriptState.getInstance().logError("Bin Script", "syntax error", lineNo, sourceCode, errorMsg);
				ScriptState.getInstance().lock();
				return null;
			}
		}
		else
		{
			errorMsg = "should be ended with \";\", \"{\" or \"}\".";
			ScriptState.getInstance().logError("Bin Script", "syntax error", lineNo, sourceCode, errorMsg);
			ScriptState.getInstance().lock();
			return null;
		}

		return xmlCode;
	}

	private static String escapeJudge(String judge, int lineNo, String sourceCode)
	{
		// escape comparison operators for use inside an XML attribute and drop spaces
		String newJudge = judge;
		// Spaces are removed only when one of these operators is present, e.g. "a <= b" becomes
		// "a&lt;=b".
		if (newJudge.contains("<") || newJudge.contains(">") || newJudge.contains("==") || newJudge.contains("&&") || newJudge.contains("||"))
		{
			// "&" is escaped first so the entities added next are not escaped again. "a>0 && b<1"
			// becomes "a&gt;0&amp;&amp;b&lt;1"; "a != b" matches no test and keeps its spaces.
			judge = newJudge.replaceAll("&", "&amp;").replaceAll("<=", "&lt;=").replaceAll(">=", "&gt;=");
			judge = judge.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
			judge = judge.replaceAll(" ", "");
		}

		return judge;
	}

	private static String stripTerminator(String code, boolean isEOF, boolean isLeftBig, boolean isRightBig)
	{
		String regex = null;
		if (isEOF)
		{
			regex = ";";
		}
		else if (isLeftBig)
		{
			regex = "\\{";
		}
		else if (isRightBig)
		{
			regex = "\\}";
		}
		else
		{
			return code;
		}
		// replaceAll removes every occurrence of the chosen character, not just the trailing one,
		// then trims.
		code = code.replaceAll(regex, "").trim();
		return code;
	}

	private static boolean isFunctionEnd(String code, boolean isRightBig)
	{
		// True only inside a function, for a bare "}" line or code starting with "endfunction" or
		// "}".
		return ScriptState.getInstance().isSuspended() && (code.length() == 0 && isRightBig ||
															 code.startsWith("endfunction") ||
															 code.startsWith("}"));
	}

	private static boolean isBlockStart(String code, boolean isEOF, boolean isLeftBig)
	{
		// True when the line ended in ";" or "{".
		return isEOF || !isEOF && isLeftBig;
	}

	private static ParsedCall parseCall(String code, int lineNo)
	{
		// model is null when there is no leading "name."; getMethodName throws a RuntimeException
		// when no "name(" appears.
		ParsedCall pc = new ParsedCall();
		pc.model = getModelName(code);
		pc.method = getMethodName(code);
		pc.args = getArgs(code);
		//need extract experssion from args
		pc = extractTempVars(pc, lineNo);
		return pc;
	}

	private static String getModelName(String code)
	{
		if (modelNamePattern == null)
		{
			// Inside these character classes "|" is a literal, matched along with letters, digits
			// and "_". The anchored match reads "p.move(1)" as "p." and returns "p".
			modelNamePattern = Pattern.compile("^[a-z|0-9|A-Z|_]+[\\.]");
		}
		Matcher matcher = modelNamePattern.matcher(code);
		if (!matcher.find())
		{
			return null;
		}
		String name = matcher.group();
		name = name.replace(".", "");
		return name;
	}

	private static boolean isEndIf(String code, boolean isRightBig)
	{
		return ScriptState.getInstance().hasScope() && ((code.length() == 0 && isRightBig) || code.startsWith("endif"));
	}

	private static String getMethodName(String code)
	{
		if (methodNamePattern == null)
		{
			// Takes the first name directly followed by "(", so "ObjectFactory.Point(1,2)" yields
			// "Point".
			methodNamePattern = Pattern.compile("[a-z|0-9|A-Z|_]+[(]");
		}
		Matcher matcher = methodNamePattern.matcher(code);
		if (!matcher.find())
		{
			throw new RuntimeException("getMtd fail cmd:" + code);
		}
		String name = matcher.group();
		if (name != null)
		{
			name = name.replace("(", "").replace(")", "");
		}

		return name;
	}

	private static String getArgs(String code)
	{
		if (argsPattern == null)
		{
			// Matches greedily from the first "(" to the last ")", then removes all parentheses,
			// so "f(a, b)" gives "a, b". Empty "f()" fails ".+" and returns null.
			argsPattern = Pattern.compile("[(]+.+[)]");
		}
		Matcher matcher = argsPattern.matcher(code);
		if (!matcher.find())
		{
			return null;
		}
		String args = matcher.group();
		if (args != null)
		{
			args = args.replace("(", "").replace(")", "");
		}
		if (args != null)
		{
			args = args.trim();
		}
		return args;
	}

	private static boolean isModelCall(String code)
	{
		if (modelCallArgsPattern == null)
		{
			modelCallArgsPattern = Pattern.compile("^[a-z|0-9|A-Z|_]+[\\.]+[a-z|0-9|A-Z|_]+[(]+.+[)]");
			modelCallPattern = Pattern.compile("^[a-z|0-9|A-Z|_]+[\\.]+[a-z|0-9|A-Z|_]+[(]+[)]");
		}

		// The whole text must be "name.name(...)" ending in ")"; "p.move(1)" matches,
		// "p.move(1)+2" does not.
		return modelCallArgsPattern.matcher(code).matches() || modelCallPattern.matcher(code).matches();
	}

	private static boolean isFunctionCall(String code)
	{
		if (functionCallPattern == null)
		{
			functionCallPattern = Pattern.compile("[a-z|0-9|A-Z|_]+[(]");
		}
		// find matches anywhere, so any text containing "name(" counts as a call.
		return functionCallPattern.matcher(code).find();
	}

	private static boolean isExpression(String code)
	{
		// Constructor text such as "new Foo(a+b)" is left for the object branch, and an "@" string
		// such as "@key-bg.png" stays a string.
		if (code.startsWith("new ") || code.trim().startsWith("@"))
		{
			return false;
		}
		if (isExpWrapped(code))
		{
			return true;
		}
		else
		{
			if (expressionPattern == null)
			{
				// Looks for an operand, optional spaces or parentheses, one of + - * /, then an
				// operand: "a + b" and "x*2" match, "-5" does not.
				expressionPattern = Pattern.compile("[a-z|0-9|A-Z]+[(\\s)*]*[\\+|\\-|\\*|\\/]+[(\\s)*]*[a-z|0-9|A-Z]");
			}
			return expressionPattern.matcher(code).find();
		}
	}

	private static boolean isExpWrapped(String code)
	{
		// Only the whole-text form "exp(...)" counts, such as "exp(a+b)".
		return code.startsWith("exp(") && code.endsWith(")");
	}

	private static boolean isNewObject(String code)
	{
		return code.startsWith("new ");
	}

	private static boolean isGlobalVar(String code)
	{
		// "gvar" is always global; "var" is global only outside a function.
		return code.startsWith("gvar") || (isExperimentVar(code) && !ScriptState.getInstance().isSuspended());
	}

	private static boolean isExperimentVar(String code)
	{
		return code.startsWith("var");
	}

	private static boolean isFunctionDecl(String code)
	{
		return code.startsWith("function");
	}

	private static boolean isIf(String code)
	{
		return code.startsWith("if");
	}

	private static boolean isElseIf(String code)
	{
		return code.startsWith("else if");
	}

	private static boolean isElse(String code)
	{
		return code.startsWith("else");
	}

	private static boolean isComment(String code)
	{
		return code.startsWith("//");
	}

	static class ParsedCall
	{
		public String model;
		public String method;
		public String args;
		public String xml;
	}
}
