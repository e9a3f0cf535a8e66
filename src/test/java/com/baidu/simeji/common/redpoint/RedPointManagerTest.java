package com.baidu.simeji.common.redpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prefs.UserPreference;

/** Job 9: a red point pushed by the server shows, and clicking clears it for good. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedPointManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pushedRedPointShowsAndClears() throws Exception {
        RedPointManager manager = RedPointManager.getInstance();
        manager.clearAll();
        assertFalse(manager.shouldShowRedPoint(context, "candidate_sticker"));

        manager.clearAll();
        manager.updateFromJson(context, new JSONArray().put(new JSONObject().put("key", "candidate_sticker").put("value", "1")));
        assertTrue(manager.shouldShowRedPoint(context, "candidate_sticker"));

        manager.clearRedPoint(context, "candidate_sticker");
        assertFalse(manager.shouldShowRedPoint(context, "candidate_sticker"));
        manager.clearAll();
        assertFalse(manager.shouldShowRedPoint(context, "candidate_sticker"));
    }

    @Test
    public void counterClimbsToItsLimitThenStopsAtZero() {
        UserPreference.putInt(context, "key_counter_test", 1);
        int[] seen = new int[4];
        for (int i = 0; i < seen.length; i++) {
            RedPointManager.increaseCounter(context, "key_counter_test", 3);
            seen[i] = UserPreference.getInt(context, "key_counter_test", -1);
        }
        assertEquals("[2, 3, 0, 0]", java.util.Arrays.toString(seen));
    }
}
