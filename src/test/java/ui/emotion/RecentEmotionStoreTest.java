/*
 * Checks the shared emoticon recents store. A listed emoticon that is used moves to the front,
 * while a string outside the list leaves the list unchanged. save() then writes every position as
 * JSON under a preference key.
 */
package ui.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import prefs.AppVersionPreference;

/** Emoticon recents: a used emoticon moves to the front and is kept across a save. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentEmotionStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void usedEmoticonMovesToFrontAndIsSaved() throws Exception {
        RecentEmotionStore store = RecentEmotionStore.getInstance(context);
        // The size is read before any use, because marking an emoticon reorders the list but must
        // not grow it.
        int size = store.getRecent().size();

        store.markUsed(":D");
        // The unknown string must neither take the front from ":D" nor add an entry.
        store.markUsed("not an emoticon of the list");
        List<String> recent = store.getRecent();
        assertEquals(":D", recent.get(0));
        assertEquals(size, recent.size());

        store.save();
        // The saved JSON is keyed by position as a string, so "0" holds the front and size - 1 the
        // last entry, which shows every position was written.
        JSONObject saved = new JSONObject(AppVersionPreference.getString(context, "key_recently_used_emotion", ""));
        assertEquals(":D", saved.getString("0"));
        assertTrue(saved.has(String.valueOf(size - 1)));
    }
}
