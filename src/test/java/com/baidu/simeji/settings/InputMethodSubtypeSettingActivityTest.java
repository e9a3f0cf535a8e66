/*
 * Checks the language settings page under Robolectric. Tapping an off language turns it on, and
 * the mixed-input switch takes effect at once. Turning on Hindi downloads its dictionary from the
 * local server, and a layout picked for it reaches the keyboard. With too little free storage a
 * language stays off and nothing is downloaded. A @Before step resets static context and
 * dictionary-list state so each test starts as a fresh process would, rowOf lays the list out by
 * hand so rows exist to click, and isEnabled reads SubtypeManager's enabled languages.
 */
package com.baidu.simeji.settings;

import static harness.Views.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;

import harness.LocalServer;
import harness.Reflect;
import harness.Session;

import app.AppContext;
import app.dictionary2.SimejiDictionary;
import app.locale.Subtype;
import app.settings.SearchBarFragment;
import app.locale.SubtypeManager;
import app.util2.FileMd5;
import server.DictionaryEndpoints;
import server.ReplacementServer;
import prefs.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class InputMethodSubtypeSettingActivityTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void freshProcess() {
        // The held context is this test's application, and no dictionary list is fetched yet (an
        // earlier test in this JVM may have set both).
        AppContext.setContext(RuntimeEnvironment.getApplication());
        DictionaryUtils.dictsUpdated = false;
        DictionaryUtils.saveDictPref("dicts_data_new", "");
    }

    @Test
    public void tappingAnOffLanguageEnablesItForTheKeyboard() {
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Sized and laid out by hand so the list binds rows and getChildCount counts them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View row = null;
        InputMethodSubtypeSettingActivity.SubtypeItem item = null;
        // Scans the bound rows for the first whose checkbox carries a SubtypeItem tag with enabled
        // false, stopping once row is set; rows without a checkbox or with another tag are passed
        // over.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            View checkbox = list.getChildAt(i).findViewById(R.id.checkbox);
            Object tag = checkbox == null ? null : checkbox.getTag();
            if (tag instanceof InputMethodSubtypeSettingActivity.SubtypeItem
                    && !((InputMethodSubtypeSettingActivity.SubtypeItem) tag).enabled) {
                item = (InputMethodSubtypeSettingActivity.SubtypeItem) tag;
                row = list.getChildAt(i).findViewById(R.id.dict_item_layout);
            }
        }
        // Fails when every bound row is already on.
        assertNotNull(row);
        assertFalse(isEnabled(item.localeCode));

        row.performClick();

        // A click on the row's layout, not on the checkbox itself, adds the language to the
        // enabled list.
        assertTrue(isEnabled(item.localeCode));
    }

    /** The mixed-input switch reaches the keyboard's languages at once, not after a restart. */
    @Test
    public void theMixedInputSwitchTakesEffectAtOnce() {
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        assertFalse(SubtypeManager.isMixedInputFeatureOn());

        // Row 0 holds the mixed-input switch; after the click the feature's state is polled rather
        // than asserted at once.
        rowOf(list, 0).findViewById(R.id.multi_language_content).performClick();

        waitFor(SubtypeManager::isMixedInputFeatureOn);
    }

    @Test
    public void enablingHindiDownloadsItsDictionaryAndItsLayoutPickReachesTheKeyboard() throws Exception {
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        Session s = Session.quiet();
        s.startServer();
        // The phone has room for the dictionary (the page wants 10 MB free on the data partition).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // The keyboard is enabled and chosen, so a picked layout opens the page's try-out field.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), "com.baidu.simeji.SimejiIME", "keyboard", null)));
        // The secure setting names the method as package and class joined by '/', the same
        // component named in the enabled list above.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.baidu.simeji.SimejiIME");
        s.startIme();
        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        // The page asks the server for its dictionary list when it opens.
        waitFor(() -> DictionaryUtils.dictsUpdated);
        RecyclerView list = activity.findViewById(R.id.list);
        InputMethodSubtypeSettingActivity.SubtypeAdapter adapter = (InputMethodSubtypeSettingActivity.SubtypeAdapter) list.getAdapter();

        // findSupportPosition finds Hindi among the languages not yet downloaded; the layout click
        // below looks up its position again with findDownloadedPosition instead of reusing this
        // one.
        rowOf(list, adapter.findSupportPosition("hi")).findViewById(R.id.dict_item_layout).performClick();
        // Fetched while Hindi is the current language: kept beside the open dictionary until the
        // keyboard reloads.
        waitFor(() -> DictionaryUtils.hasSysTmpDic("hi"));

        rowOf(list, adapter.findDownloadedPosition("hi")).findViewById(R.id.layout).performClick();
        // The layout choices open in a dialog, taken here as the latest one the shadow recorded.
        ListView layouts = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // A row's check is a small box beside its name, which keeps the rest of the row.
        waitFor(() -> layouts.getChildCount() > 0 && layouts.getChildAt(0).findViewById(android.R.id.text1).getWidth() > layouts.getWidth() / 2);
        // The position is the index of "qwerty" among Hindi's layout sets, so the pick does not
        // depend on a fixed place in the list.
        layouts.performItemClick(null, Arrays.asList(SubtypeManager.getLayoutSets(SubtypeManager.getSubtype("hi"))).indexOf("qwerty"), 0);

        // Picking a layout opens the try-out fragment; showing the keyboard on its edit text lets
        // the checks below read Hindi as the current language and the qwerty layout set.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SearchBarFragment.TAG) != null);
        SearchBarFragment tryOut = (SearchBarFragment) activity.getSupportFragmentManager().findFragmentByTag(SearchBarFragment.TAG);
        s.showOn((EditText) tryOut.getView().findViewById(R.id.action_bar_edit));
        assertEquals("hi", SubtypeManager.getCurrentSubtype().getLocaleTag());
        assertEquals("keyboard_layout_set_qwerty", InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.layoutName);
        File installed = new File(DictionaryUtils.getDictDir("hi"), "sys.dic");
        File shipped = new File("stubs/server/dict/hi/sys.dic");
        // The static sysDicChecksum, read by reflection with a null instance, must equal the MD5
        // of the file the stub server serves, showing the dictionary in use is the downloaded one.
        waitFor(() -> FileMd5.hashFile(shipped).equals(Reflect.declaredField(null, SimejiDictionary.class, "sysDicChecksum")));
        // The installed sys.dic must also match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(shipped.toPath()), Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void withoutRoomForItsDictionaryALanguageStaysOff() throws Exception {
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        ReplacementServer server = local.start();
        DictionaryEndpoints.install(server);
        // 100 free blocks of 4 KB: less than the 10 MB the page wants for hi_EN's dictionary (the
        // server's "hi" one).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100, 100);
        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        waitFor(() -> DictionaryUtils.dictsUpdated);
        RecyclerView list = activity.findViewById(R.id.list);
        InputMethodSubtypeSettingActivity.SubtypeAdapter adapter = (InputMethodSubtypeSettingActivity.SubtypeAdapter) list.getAdapter();

        rowOf(list, adapter.findSupportPosition("hi_EN")).findViewById(R.id.dict_item_layout).performClick();
        // The refusal is shown as a toast, waited for since it may appear only after the click
        // returns.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Not enough storage"));

        // Besides the toast, the language must be neither enabled nor downloaded, and the server
        // must have had no request for the Hindi dictionary file, so the storage check comes
        // before any download starts.
        assertFalse(isEnabled("hi_EN"));
        assertFalse(SubtypeManager.isDownloaded("hi_EN"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough storage"));
        assertEquals(0, server.received("/dict/hi/sys.dic").size());
    }

    private static View rowOf(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only returns a holder for a bound row, so the position
        // is scrolled into range and the list laid out again; a position never laid out would give
        // null and throw here.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean isEnabled(String locale) {
        // Matches the locale tag exactly, so "hi" and "hi_EN" count as separate languages.
        for (Subtype subtype : SubtypeManager.getEnabledSubtypes()) {
            if (locale.equals(subtype.getLocaleTag())) {
                return true;
            }
        }
        return false;
    }
}
