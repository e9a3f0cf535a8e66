/*
 * Labels a literal's text with a type name for variable declarations. typeOf tries string,
 * boolean, int, float, long, then ref, and returns "" for empty or unmatched text.
 */
package app.script2;

public class ValueTypes
{
    public static String typeOf(String value)
	{
		// Order matters: float is tried before long, so digit text too large for int, such as
		// 3000000000, is labelled float.
		String type = "";
		if (!value.isEmpty())
		{
			if (isString(value))
			{
				type = "string";
			}
			else if (isBoolean(value))
			{
				type = "boolean";
			}
			else if (isInt(value))
			{
				type = "int";
			}
			else if (isFloat(value))
			{
				type = "float";
			}
			else if (isLong(value))
			{
				type = "long";
			}
			else if (isRef(value))
			{
				type = "ref";
			}
		}
		return type;
	}

	public static boolean isString(String value)
	{
		// Strings are marked by a leading "@"; charAt(0) needs non-empty input, which typeOf
		// guards with isEmpty.
		return value.charAt(0) == '@';
	}

	public static boolean isBoolean(String value)
	{
		return value.equals("true") || value.equals("false");
	}

	public static boolean isInt(String value)
	{
		boolean is = false;
		try
		{
			Integer.parseInt(value);
			is = true;
		}
		catch (NumberFormatException e)
		{
		}
		return is;
	}

	public static boolean isFloat(String value)
	{
		boolean is = false;
		try
		{
			Float.parseFloat(value);
			is = true;
		}
		catch (NumberFormatException e)
		{
		}
		return is;
	}

	public static boolean isLong(String value)
	{
		boolean is = false;
		try
		{
			Long.parseLong(value);
			is = true;
		}
		catch (NumberFormatException e)
		{
		}
		return is;
	}

	public static boolean isRef(String value)
	{
		// Any text beginning with "null" is a ref.
		return value.startsWith("null");
	}
}
