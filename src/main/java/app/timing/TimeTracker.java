/*
 * Measures wall-clock time between start and stop calls that share a keyword, and logs each result
 * as JSON. start stores the current time and a Bundle in a static map. stop looks the entry up,
 * builds a JSON object with the keyword, the elapsed milliseconds and the before and after Bundle
 * contents, logs it at debug level and removes the entry.
 */
package app.timing;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTracker {

  public static boolean enabled = true;

  private static final Map<String, TimerEntry> pendingTimers = new HashMap<>();

  public static class TimerEntry {
    public long startTime;
    public Bundle params;

    public TimerEntry(long startTime, Bundle params) {
      this.startTime = startTime;
      this.params = params;
    }
  }

  public static void stop(String keyword, Bundle afterParams) {
    if (!enabled) {
      return;
    }
    TimerEntry entry = pendingTimers.get(keyword);
    if (entry != null) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("keyword", keyword);
        // Elapsed time is in milliseconds. For example, a start at 1000 and a stop at 1250 logs
        // 250.
        jsonObject.put("time", (System.currentTimeMillis() - entry.startTime));
        JSONObject before = new JSONObject();
        Bundle m = entry.params;
        if (m != null) {
          for (String k : m.keySet()) {
            before.put(k, m.get(k));
          }
        }
        jsonObject.put("before", before);
        JSONObject after = new JSONObject();
        if (afterParams != null) {
          for (String k : afterParams.keySet()) {
            after.put(k, afterParams.get(k));
          }
        }
        jsonObject.put("after", after);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (enabled) {
        Log.d("TimeTracker", jsonObject.toString());
      }
      // Once the entry is removed, a second stop with the same keyword takes the else branch and
      // logs the missing-key error.
      pendingTimers.remove(keyword);
    } else {
      if (enabled) {
        Log.e("TimeTracker", "Unable to find the key:" + keyword);
      }
    }

  }

  public static void start(String keyword, Bundle params) {
    if (!enabled) {
      return;
    }
    TimerEntry timerEntry = new TimerEntry(System.currentTimeMillis(), params);
    // A repeated start with the same keyword replaces the earlier entry, so the timing begins
    // again.
    pendingTimers.put(keyword, timerEntry);
  }

}
