package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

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

/** The preference stores the jobs rest on: another process's reads through the provider, expiring strings. */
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
        assertEquals(3, SafePreferences.getInt(app, "SimejiSkinProcessPreference", "missing", 3));
    }

    @Test
    public void expiredStringReadsAsDefault() throws InterruptedException {
        CommonApplication.init(RuntimeEnvironment.getApplication());
        PrefStringUtils.putString("sug_cfg_websearch_pre_json", "[1]", 1000L);
        assertEquals("[1]", PrefStringUtils.getString("sug_cfg_websearch_pre_json", null));
        Thread.sleep(1100);
        assertNull(PrefStringUtils.getString("sug_cfg_websearch_pre_json", null));
    }
}
