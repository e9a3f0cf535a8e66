/*
 * Finds an installed input method that offers voice input, switches the keyboard to it, and
 * reports statistics around each attempt. Detection scans the input method list for a subtype in
 * "voice" mode from a package with a fixed prefix. The first answer is stored in a static tristate
 * and reused for the life of the process. Both start methods log first, then check availability,
 * then either show a toast or call switchToVoiceInput. That call searches again and hands the
 * target's id and first shortcut subtype to InputMethodManager under the keyboard window's token.
 * Separate helpers tell whether the focused editor is a password field or belongs to one of two
 * fixed packages.
 */
package com.baidu.simeji.voice;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import app.util2.DeviceUtils;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;
import util.PackageQueryCache;
import util.ToastHelper;

import java.util.List;
import java.util.Map;

public class VoiceInputSwitcher {

    /**
     * Cached result of {@link #isVoiceInputAvailable(Context)}.  Tristate: -1 =
     * unknown, 0 = false, 1 = true
     */
    private static int cachedAvailability = -1;

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns the first input method with any subtype in "voice" mode whose package name has the
     * fixed prefix. It returns null if none matches. The package test sits inside the subtype
     * loop, so a match needs both conditions on the same input method.
     */
    private static InputMethodInfo findVoiceInputMethod(InputMethodManager imm) {
        for (InputMethodInfo imi : PackageQueryCache.getInputMethodList(imm)) {
            for (int i = 0; i < imi.getSubtypeCount(); i++) {
                InputMethodSubtype subtype = imi.getSubtypeAt(i);
                if ("voice".equals(subtype.getMode())
                        && imi.getComponent().getPackageName().startsWith("com.google.android")) {
                    return imi;
                }
            }
        }

        return null;
    }

    /**
     * isFromKeyboard only chooses which statistics events are sent, on both the failure path and
     * the success path. A null ime short-circuits before the availability check and leads to the
     * toast.
     */
    public static void startVoiceInput(SimejiIME ime, boolean isFromKeyboard) {
        logVoiceStart();
        StatisticManager2.sendEvent(
                100247, DeviceUtils.isLargeScreen(App.requireInstance()) ? "pad" : "phone");

        if (ime == null || !isVoiceInputAvailable(ime)) {
            logVoiceInputStatus(isFromKeyboard);
            showNoVoiceInputToast();
            return;
        }

        logVoiceInputStart(isFromKeyboard);
        switchToVoiceInput(ime);
    }

    /**
     * Same check and switch as startVoiceInput, but it sends no source-specific events and shows
     * the toast directly, without the extra event from showNoVoiceInputToast.
     */
    public static void startVoiceInputOrToast(SimejiIME ime) {
        logVoiceStart();
        StatisticManager2.sendEvent(
                100247, DeviceUtils.isLargeScreen(App.requireInstance()) ? "pad" : "phone");

        if (ime == null || !isVoiceInputAvailable(ime)) {
            ToastHelper.getInstance().showResource(R.string.toast_no_voice_input);
            return;
        }
        switchToVoiceInput(ime);
    }

    /**
     * Takes the first subtype the system lists as a shortcut for the voice method. It returns null
     * when the method has no shortcut entry or an empty list.
     */
    private static InputMethodSubtype getVoiceSubtype(InputMethodManager imeManager,
                                                      InputMethodInfo voiceIme) {
        Map<InputMethodInfo, List<InputMethodSubtype>> shortcuts =
                imeManager.getShortcutInputMethodsAndSubtypes();
        List<InputMethodSubtype> subtypes = shortcuts.get(voiceIme);
        if (subtypes != null && subtypes.size() > 0) {
            return subtypes.get(0);
        }

        return null;
    }

    /**
     * A null IME or a missing editor counts as supported. Otherwise the result is the negation of
     * isPasswordInputType on the editor's input type.
     */
    public static boolean supportsVoiceInput(InputMethodService ime) {
        if (ime == null) {
            return true;
        }

        if (ime.getCurrentInputEditorInfo() == null) {
            return true;
        }

        return !InputTypeUtils.isPasswordInputType(ime.getCurrentInputEditorInfo().inputType);
    }

    /**
     * True only when an IME is attached, its editor info is non-null, and the editor's package
     * equals one fixed package name.
     */
    public static boolean isInAppStore() {
        if (InputViewSwitcher.getInstance() != null) {
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            EditorInfo ei = null;
            if (ime != null) {
                ei = ime.getCurrentInputEditorInfo();
            }
            if (ei != null) {
                if (ei.packageName.equals("com.android.vending")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInGoogleSearch() {
        if (InputViewSwitcher.getInstance() != null) {
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            EditorInfo ei = null;
            if (ime != null) {
                ei = ime.getCurrentInputEditorInfo();
            }
            if (ei != null) {
                if (ei.packageName.equals("com.google.android.googlequicksearchbox")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Once cachedAvailability is set it is never reset, so a false result from a null context or a
     * missing method sticks for the whole process. A non-null method from findVoiceInputMethod has
     * already matched a subtype, so its subtype count is at least one and the result is then 1.
     */
    public static boolean isVoiceInputAvailable(Context context) {
        if (cachedAvailability != -1) {
            return cachedAvailability == 1;
        }

        if (context == null) {
            cachedAvailability = 0;
            return false;
        }

        final InputMethodManager imeManager = getInputMethodManager(context);

        InputMethodInfo voiceIme = findVoiceInputMethod(imeManager);
        if (voiceIme == null) {
            cachedAvailability = 0;
            return false;
        }
        cachedAvailability = voiceIme.getSubtypeCount() > 0 ? 1 : 0;

        return cachedAvailability == 1;
    }

    private static void showNoVoiceInputToast() {
        StatisticManager2.onEvent(102056);
        ToastHelper.getInstance().showResource(R.string.toast_no_voice_input);
    }

    public static void switchToVoiceInput(final InputMethodService ime) {
        // Searches the input method list again rather than reusing the cached availability. If the
        // method has gone since the last check, this quietly does nothing.
        final InputMethodManager imeManager = getInputMethodManager(ime.getApplicationContext());
        InputMethodInfo voiceInputMethod = findVoiceInputMethod(imeManager);
        if (voiceInputMethod == null) {
            return;
        }

        // InputMethodManager only switches methods for a caller holding the IME window's token,
        // which comes from the layout attributes of the input method's dialog window.
        IBinder imeToken = ime.getWindow().getWindow().getAttributes().token;
        imeManager.setInputMethodAndSubtype(imeToken, voiceInputMethod.getId(),
                getVoiceSubtype(imeManager, voiceInputMethod));
    }

    public static void logVoiceStart() {
        StatisticManager2.sendEvent(200304, InputViewSwitcher.getInstance().getCurrentPackageName());
    }

    private static void logVoiceInputStart(boolean isFromKeyboard) {
        if(isFromKeyboard){
            StatisticManager2.onEvent(102052);
            StatisticManager2.onEvent(102055);
        }else{
            StatisticManager2.onEvent(102047);
            StatisticManager2.onEvent(102054);
        }

    }

    private static void logVoiceInputStatus(boolean isFromKeyboard) {
        if(isFromKeyboard){
            StatisticManager2.onEvent(102053);
        }else{
            StatisticManager2.onEvent(102048);
        }
    }
}
