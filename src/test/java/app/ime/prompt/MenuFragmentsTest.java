/*
 * Launches the host activity by reflection and checks two fragments. One is the settings menu,
 * which the activity adds itself and the test only finds by its TAG. The other is the skin
 * preview, which the test adds and commits. A class-level assumption skips both tests unless
 * Reflect.inBuild reports all the named classes.
 */
package app.ime.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import harness.Reflect;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the home menu and the skin preview open in their host activity. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentsTest {
    /**
     * Named by a string and loaded with Class.forName, so this file holds no compile-time
     * reference to the activity.
     */
    private static final String HOST = "com.baidu.simeji.skins.SkinIndexActivity";

    @BeforeClass
    public static void inBuild() {
        assumeTrue(Reflect.inBuild("com.baidu.simeji.App", HOST,
                "app.ime.prompt.SettingsMenuFragment", "app.ime.prompt.SkinPreviewFragment"));
    }

    @SuppressWarnings("unchecked")
    private static FragmentActivity host() throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(HOST);
        // setup() drives the activity through create, start and resume before returning; the cast
        // requires the class to be a FragmentActivity.
        return (FragmentActivity) Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void settingsMenuListsItsSixItems() throws Exception {
        FragmentActivity activity = host();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Runs any transactions the activity committed asynchronously, so that findFragmentByTag
        // can see the menu.
        fm.executePendingTransactions();
        Fragment menu = fm.findFragmentByTag((String) Reflect.staticField("app.ime.prompt.SettingsMenuFragment", "TAG"));
        assertNotNull(menu);
        // The "menu" id is resolved by name at runtime, and the list is expected to hold exactly 6
        // adapter entries.
        ListView list = menu.requireView().findViewById(
                activity.getResources().getIdentifier("menu", "id", activity.getPackageName()));
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void skinPreviewOpensOverTheHost() throws Exception {
        FragmentActivity activity = host();
        Fragment preview = (Fragment) Reflect.newInstance("app.ime.prompt.SkinPreviewFragment");
        // commitNow attaches the fragment synchronously, so isAdded and getView can be checked
        // right away.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, preview, (String) Reflect.staticField("app.ime.prompt.SkinPreviewFragment", "TAG"))
                .commitNow();
        assertTrue(preview.isAdded());
        assertNotNull(preview.getView());
    }
}
