/*
 * Answers clock questions for scripts using the device's local time: the current hour, minute and
 * second, and whether now falls between two hour:minute marks. The range check also handles ranges
 * that wrap past midnight.
 */
package app.script3;

import android.text.format.Time;

import app.script.ScriptValue;
import app.validation.FunctionCall;

import java.util.Calendar;

public class TimeFunctions implements FunctionCall {
	
	private static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
		
		long currentTimeMillis = System.currentTimeMillis();
		
		Time nowTime = new Time();
		nowTime.set(currentTimeMillis);
		
		Time beginTime = new Time();
		beginTime.set(currentTimeMillis);
		// Begin and end keep today's date and the current seconds; only the hour and minute are
		// replaced.
		beginTime.hour = beginHour;
		beginTime.minute = beginMin;
		
		Time endTime = new Time();
		endTime.set(currentTimeMillis);
		endTime.hour = endHour;
		endTime.minute = endMin;
		
		boolean inScope = false;
		if (beginTime.before(endTime)) {
			// Both ends count as in scope, because now is excluded only when it is strictly before
			// the begin or after the end.
			if (nowTime.before(beginTime)||nowTime.after(endTime)) {
				inScope = false;
			} else {
				inScope = true;
			}
		} else {
			// the scope crosses midnight: check from yesterday's begin to today's end
			beginTime.set(beginTime.toMillis(true)-1000L*60*60*24);
			if (nowTime.before(beginTime)||nowTime.after(endTime)) {
				inScope = false;
			} else {
				inScope = true;
			}
			
			// at or after today's begin time
			endTime.set(beginTime.toMillis(true)+1000L*60*60*24);
			if (!nowTime.before(endTime)) {
				inScope = true;
			}
		}
		
		return inScope;
	}
	
	private static int getCurrentTimeHourOfDay() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
	
	private static int getCurrentTimeHour() {
		// Calendar.HOUR is the 12-hour value from 0 to 11, unlike HOUR_OF_DAY, which runs from 0
		// to 23.
		return Calendar.getInstance().get(Calendar.HOUR);
	}

	private static int getCurrentTimeMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}
	
	private static int getCurrentTimeSecond() {
		return Calendar.getInstance().get(Calendar.SECOND);
	}
	
	@Override
	public ScriptValue call(String name, ScriptValue... values) {
		ScriptValue result = null;

		if ("isCurrentInTimeScope".equals(name)) {
			result = new ScriptValue(TimeFunctions.isCurrentInTimeScope((int)values[0].floatValue, (int)values[1].floatValue, (int)values[2].floatValue, (int)values[3].floatValue));
		} else if ("getCurrentTimeHourOfDay".equals(name)) {
			result = new ScriptValue(TimeFunctions.getCurrentTimeHourOfDay());
		} else if ("getCurrentTimeHour".equals(name)) {
			result = new ScriptValue(TimeFunctions.getCurrentTimeHour());
		} else if ("getCurrentTimeMinute".equals(name)) {
			result = new ScriptValue(TimeFunctions.getCurrentTimeMinute());
		} else if ("getCurrentTimeSecond".equals(name)) {
			result = new ScriptValue(TimeFunctions.getCurrentTimeSecond());
		}

		return result;
	}
}
