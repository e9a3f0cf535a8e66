/*
 * Sets App's private `versionInfo` to a `VersionInfo(false)`, the case the file's comment
 * describes as an upgraded user who never agreed, then starts the keyboard. It polls the IME's
 * DialogManager, advancing the main looper 100 ms per poll, until a dialog shows, and clicks yes
 * on that dialog. After checking the agreement preference, it installs a fake browser for https
 * links, opens the mushroom control and waits for its settings entry view. Clicking the search
 * button there must start a view intent carrying the expected search URL with an empty query.
 */
package gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomSettingsEntryView;
import com.facemoji.lite.indian.R;

import app.dialog.DialogManager;
import com.baidu.simeji.inputview.candidate.Bar;
import harness.Reflect;
import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import prefs.UserPreference;

/**
 * Job 4: an upgraded user who never agreed is asked over the keyboard (the GDPR dialog);
 * agreeing is kept, and the search entry behind the consent then opens at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    @Test
    public void consentGivenOverTheKeyboardOpensTheSearchBehindIt() {
        App app = (App) RuntimeEnvironment.getApplication();
        // An install updated from an earlier version, whose user never agreed.
        ReflectionHelpers.setField(app, "versionInfo", app.new VersionInfo(false));
        Session s = Session.quiet();
        s.startIme();
        DialogManager manager = ((SimejiIME) s.ime.get()).getStateHelper();
        // The queue pass runs on a worker; its show is posted 100 ms later.
        Views.waitFor(() -> {
            // Each poll moves the main looper 100 ms, enough to run the show that is posted after
            // that delay.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return manager.isDialogShowing();
        });
        // `currentDialog` is private to DialogManager, so it is read through the declaring class.
        Dialog consent = (Dialog) Reflect.declaredField(manager, DialogManager.class, "currentDialog");
        consent.findViewById(R.id.gdprBtnYes).performClick();

        assertTrue(UserPreference.getBoolean(app, "key_use_had_agree_privacy", false));
        // A browser for the search page.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        // VIEW with the DEFAULT category and the https scheme lets the search page's intent
        // resolve to the fake browser.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_mushroom).performClick();
        // The entry view appears only after the control's click is handled, so it is polled for
        // within the keyboard region.
        Views.waitFor(() -> Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class) != null);
        Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class)
                .findViewById(R.id.sub_candidate_search).performClick();
        Views.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.google.com/search?q=", started.getDataString());
    }
}
