/*
 * Robolectric tests of the candidate bar's voice item with InputMethodManager replaced by the
 * SystemImes shadow. The first test reports no active network and registers one system input
 * method whose subtype has the "voice" mode. It then starts the keyboard and clicks the item,
 * expecting no voice panel and a switch request naming that method's id. The second test puts the
 * keyboard on a password field and expects the password_deny_voice_input toast, no panel and no
 * switch. SystemImes.switchedTo is a static field shared by both tests, so the second clears it
 * before it starts.
 */
package com.baidu.simeji.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.InputType;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 8: without the speech service, the voice item offers the system's voice input. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceOfflineTest.SystemImes.class)
public class VoiceOfflineTest {

    /** The system's voice input method as its shortcut; keeps the switch asked for. */
    @Implements(InputMethodManager.class)
    public static class SystemImes extends ShadowInputMethodManager {
        /**
         * Holds the id from the latest setInputMethodAndSubtype call. It is static, so tests read
         * it without the shadow instance, and it keeps its value until reset.
         */
        static String switchedTo;

        /**
         * Every listed input method becomes a shortcut with its first subtype. With the single
         * method registered below, the map has one entry mapped to the voiceMode subtype. Each
         * listed method is assumed to have at least one subtype.
         */
        @Implementation
        protected Map<InputMethodInfo, List<InputMethodSubtype>> getShortcutInputMethodsAndSubtypes() {
            Map<InputMethodInfo, List<InputMethodSubtype>> shortcuts = new HashMap<>();
            for (InputMethodInfo imi : getInputMethodList()) {
                shortcuts.put(imi, Collections.singletonList(imi.getSubtypeAt(0)));
            }
            return shortcuts;
        }

        /**
         * Records the requested id instead of switching, and ignores the token and subtype.
         */
        @Implementation
        protected void setInputMethodAndSubtype(IBinder token, String id, InputMethodSubtype subtype) {
            switchedTo = id;
        }
    }

    @Test
    public void withoutTheServiceTheSystemVoiceInputIsOffered() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network tells the keyboard it is offline.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The package and service names fill both serviceInfo and applicationInfo, and the
        // method's id is derived from them.
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        ri.serviceInfo.name = "com.google.android.voicesearch.ime.VoiceInputMethodService";
        ri.serviceInfo.applicationInfo = new ApplicationInfo();
        ri.serviceInfo.applicationInfo.packageName = ri.serviceInfo.packageName;
        InputMethodSubtype voiceMode = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeMode("voice").build();
        // Built by reflection, with these arguments in order: the resolve info, not auxiliary, no
        // settings activity, the voice subtype list, a zero default resource and no forced
        // default.
        InputMethodInfo systemVoice = ReflectionHelpers.callConstructor(InputMethodInfo.class,
                ClassParameter.from(ResolveInfo.class, ri), ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, null), ClassParameter.from(java.util.List.class, Collections.singletonList(voiceMode)),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false));
        // This list is what the shortcut override above iterates.
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setInputMethodInfoList(Collections.singletonList(systemVoice));
        Session s = Session.quiet();
        s.startIme();

        InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_voice).performClick();
        assertFalse(VoiceManager.getInstance().isVoiceInputShowing());
        // Only the switch request shows the system voice input was chosen, since the panel stays
        // hidden.
        assertEquals(systemVoice.getId(), SystemImes.switchedTo);
    }

    @Test
    public void aPasswordFieldRefusesVoiceInput() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first so the null check at the end reflects only this test's click.
        SystemImes.switchedTo = null;
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Session s = Session.quiet();
        s.startIme();
        // The text class combined with the password variation marks the field as a password.
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));

        InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_voice).performClick();
        // The toast is matched against the string resource, so it holds in any locale the
        // resources provide.
        assertEquals(app.getString(R.string.password_deny_voice_input), ShadowToast.getTextOfLatestToast());
        assertFalse(VoiceManager.getInstance().isVoiceInputShowing());
        assertEquals(null, SystemImes.switchedTo);
    }
}
