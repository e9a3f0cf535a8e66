/*
 * Exercises the app's preference stores under Robolectric. Values written through
 * MultiPreferenceCache are read back through PreferenceProvider by SafePreferences and
 * CachedSharedPreferences, and a missing key's default is checked not to be kept. Writes to a
 * provider that throws are expected to reach the shared preferences file anyway, and
 * PrefStringUtils strings are checked to expire. Each provider test registers its provider under
 * PreferenceProvider.AUTHORITY before any read or write, so those calls resolve to it.
 */
package prefs;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.simeji.dpreference.PreferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.cache.PrefStringUtils;
import app.preference.SafePreferences;
import app3.CommonApplication;

/**
 * The preference stores the jobs rest on: another process's reads through the provider, its
 * writes' fallback broadcast, expiring strings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesTest {

    @Test
    public void otherProcessReadsMainProcessValuesThroughProvider() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PreferenceProvider.class, PreferenceProvider.AUTHORITY);
        CommonApplication.init(app);
        MultiPreferenceCache.putInt(app, "SimejiSkinProcessPreference", "key_skin_version", 7);
        MultiPreferenceCache.putString(app, "SimejiSkinProcessPreference", "key_skin_name", "ocean");

        assertEquals(7, SafePreferences.getInt(app, "SimejiSkinProcessPreference", "key_skin_version", 0));
        assertEquals("ocean", SafePreferences.getString(app, "SimejiSkinProcessPreference", "key_skin_name", null));
        // A key never written returns the caller's default, here 3.
        assertEquals(3, SafePreferences.getInt(app, "SimejiSkinProcessPreference", "missing", 3));
    }

    @Test
    public void otherProcessReadsAllValuesThroughProvider() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PreferenceProvider.class, PreferenceProvider.AUTHORITY);
        CommonApplication.init(app);
        MultiPreferenceCache.putString(app, "SimejiSkinProcessPreference", "key_skin_name", "ocean");

        SharedPreferences prefs = new CachedSharedPreferences(app, "SimejiSkinProcessPreference");
        // getAll must carry the written value in its map, as getString does for the single key.
        assertEquals("ocean", prefs.getAll().get("key_skin_name"));
        assertEquals("ocean", prefs.getString("key_skin_name", null));
    }

    @Test
    public void aDefaultReadForAMissingKeyIsNotKeptAsItsValue() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PreferenceProvider.class, PreferenceProvider.AUTHORITY);
        CommonApplication.init(app);

        SharedPreferences prefs = new CachedSharedPreferences(app, "SimejiSkinProcessPreference");
        assertEquals("light", prefs.getString("key_missing_theme", "light"));
        // Each read gets back its own default; had "light" been cached as the value, this read
        // would return "light" instead of "dark".
        assertEquals("dark", prefs.getString("key_missing_theme", "dark"));
        assertFalse(prefs.contains("key_missing_theme"));
    }

    @Test
    public void writesTheProviderRefusesAreStoredThroughTheFallbackBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // With GoneProvider holding the real authority, the provider path of these writes fails,
        // so only the fallback can store them.
        Robolectric.setupContentProvider(GoneProvider.class, PreferenceProvider.AUTHORITY);

        SafePreferences.putInt(app, "simeji_multi_preference", "key_skin_version", 7);
        SafePreferences.putString(app, "simeji_multi_preference", "key_skin_name", "ocean");

        SharedPreferences shared = app.getSharedPreferences("simeji_multi_preference", Context.MODE_PRIVATE);
        // The file is polled with waitFor, which allows the fallback broadcast to be handled after
        // the put calls return.
        waitFor(() -> shared.getInt("key_skin_version", 0) == 7 && "ocean".equals(shared.getString("key_skin_name", null)));
    }

    /** The provider of a main process that has gone away: every call fails. */
    public static class GoneProvider extends ContentProvider {
        /**
         * onCreate succeeds so the provider registers; only its data calls throw.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new IllegalStateException("provider gone");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new IllegalStateException("provider gone");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new IllegalStateException("provider gone");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new IllegalStateException("provider gone");
        }
    }

    @Test
    public void expiredStringReadsAsDefault() throws InterruptedException {
        CommonApplication.init(RuntimeEnvironment.getApplication());
        // The string is stored with a 1000 ms lifetime: a read right away returns "[1]", and after
        // 1100 ms, 100 ms past that lifetime, the same read gives the null default.
        PrefStringUtils.putString("sug_cfg_websearch_pre_json", "[1]", 1000L);
        assertEquals("[1]", PrefStringUtils.getString("sug_cfg_websearch_pre_json", null));
        Thread.sleep(1100);
        assertNull(PrefStringUtils.getString("sug_cfg_websearch_pre_json", null));
    }
}
