/*
 * Keeps a process-wide most-recently-used order for a fixed set of emoticons, stored as JSON in
 * AppVersionPreference. The singleton loads once. An empty preference or a failed parse gives the
 * built-in defaults; otherwise it reads the keys "0" up to one less than the default count.
 * markUsed moves an existing emoticon to the front and marks the list dirty. save writes the list
 * back as a JSON object keyed by position, but only when it is dirty.
 */
package ui.emotion;

import android.content.Context;
import android.text.TextUtils;

import util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.AppVersionPreference;

public class RecentEmotionStore {
  private static volatile RecentEmotionStore instance;

  private Context context;
  private List<String> recent;
  private boolean dirty;

  private static final String[] defaultEmoticons = new String[]{
          "<3",
          ":)",
          ":(",
          ":D",
          ":O",
          ":P",
          "^_^",
          "(^-^)",
          "(T^T)",
          "\u2764",
          "\u2661",
          "\u2665",
          "\u2605",
          "\u2606",
          "\u266a",
          "\u25cf",
          "\u25cb",
          "\u2640",
          "\u25a0",
          "\u25a1",
          "\u2642"
  };

  public static RecentEmotionStore getInstance(Context context) {
    if (instance == null) {
      synchronized (RecentEmotionStore.class) {
        if (instance == null) {
          // The application context is stored, not the caller's context.
          instance = new RecentEmotionStore(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  private RecentEmotionStore(Context context) {
    this.context = context;
    load(context);
  }

  private void load(Context c) {
    String recentData = AppVersionPreference.getString(c, "key_recently_used_emotion", "");
    if (TextUtils.isEmpty(recentData)) {
      recent = new ArrayList<>(Arrays.asList(defaultEmoticons));
    } else {
      try {
        JSONObject object = new JSONObject(recentData);
        recent = new ArrayList<>();
        for (int i = 0; i < defaultEmoticons.length; i++) {
          // getString throws if any index key is missing, which sends the whole load to the
          // default list.
          recent.add(object.getString(String.valueOf(i)));
        }
      } catch (Exception e) {
        Logger.logStackTrace(e);
        recent = new ArrayList<>(Arrays.asList(defaultEmoticons));
      }
    }
  }

  public List<String> getRecent() {
    // Returns a copy, so changes made by callers do not reach the stored order.
    return new ArrayList<>(recent);
  }

  public synchronized void markUsed(String emoticon) {
    int index = recent.indexOf(emoticon);
    // An index of 0 (already first) or -1 (not in the list) leaves both the order and the dirty
    // flag unchanged. Marking ":D", at index 3 in the defaults, moves it to index 0 and shifts
    // "<3", ":)" and ":(" down by one.
    if (index > 0) {
      recent.remove(index);
      recent.add(0, emoticon);
      dirty = true;
    }
  }

  public synchronized void save() {
    // Nothing is written unless markUsed has moved an entry since the last load or save.
    if (dirty) {
      try {
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < recent.size(); i++) {
          jsonObject.put(String.valueOf(i), recent.get(i));
        }
        AppVersionPreference.putString(context, "key_recently_used_emotion", jsonObject.toString());
        // dirty is cleared only after a successful write, so a failed save is retried on the next
        // call.
        dirty = false;
      } catch (JSONException e) {
        Logger.logStackTrace(e);
      }
    }
  }


}
