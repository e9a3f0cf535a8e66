/*
 * Classifies the editor the keyboard is attached to, so other code can ask whether it is a
 * browser, messaging, chat, social or plain typing field and whether word prediction applies.
 * updateState must run whenever a new EditorInfo arrives. It records the package name with
 * SubdivideMonitor, reads the current subtype's locale tag, then recomputes each static flag from
 * that same EditorInfo. The getters return the flags from the last update, so before the first
 * call they are all false. Because the flags are static, the singleton from getInstance and the
 * static getters share one state.
 */
package util;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;

import app.keyboard.action.KeyboardLayoutSet;
import app.locale.SubtypeManager;
import app.monitor.SubdivideMonitor;
import app.subs.ConditionUtilsSub;
import abtest.AbTestManager;
import util2.SystemUtils;

public class InputContextChecker implements ConditionUtilsSub {

    /**
     * Last computed state for the current editor. Each flag is overwritten by its own update
     * method on every updateState call, and no update method reads another flag.
     */
    private static boolean socialInputEnabled;
    private static boolean wordPredictionEnabled;
    private static boolean latinLanguageEnabled;
    private static boolean simejiPackage;
    private static boolean browserApp;
    private static boolean browserInput;
    private static boolean messagingApp;
    private static boolean typingInput;
    private static boolean chatInput;
    private static boolean messengerInput;
    private static boolean ownAppPackage;
    /**
     * Created lazily for callers that need the ConditionUtilsSub interface; its overrides read the
     * shared static flags, not instance fields.
     */
    private static InputContextChecker instance;

    public static InputContextChecker getInstance() {
        if (instance == null) {
            synchronized (InputContextChecker.class) {
                if (instance == null) {
                    instance = new InputContextChecker();
                }
            }
        }
        return instance;
    }

    public static void updateState(Context context, EditorInfo attribute) {
        // A null context or EditorInfo leaves every flag at its previous value rather than
        // clearing it.
        if (context == null || attribute == null) {
            return;
        }
        SubdivideMonitor.updatePackageName(attribute);
        // The locale tag is read once and passed to both locale-based checks, so they judge the
        // same subtype.
        String subtype = SubtypeManager.getCurrentSubtype().getLocaleTag();
        updateSocial(attribute);
        updateWordPrediction(subtype, attribute);
        updateSimejiPackage(attribute);
        updateOwnApp(attribute);
        updateLatinLanguage(subtype, attribute);
        updateTyping(attribute);
        updateChat(attribute);
        updateMessenger(attribute);
        updateMessagingApp(attribute);
        updateBrowser(attribute);
        updateBrowserInput(attribute);
    }

    /**
     * Depends only on the device check and the A/B switch, not on the editor state; both must pass
     * for true.
     */
    public static boolean isFeatureAvailable() {
        if (!SystemUtils.isSamsungDevice()) {
            return false;
        }
        if (!AbTestManager.getInstance().isClipboardSwitchEnabled()) {
            return false;
        }
        return true;
    }

    public static boolean isOwnApp() {
        return ownAppPackage;
    }

    public static boolean isBrowserApp() {
        return browserApp;
    }

    public static boolean isMessagingApp() {
        return messagingApp;
    }

    public static boolean isTypingInput() {
        return typingInput;
    }

    public static boolean isChatInput() {
        return chatInput;
    }

    public static boolean isSocialInput() {
        // The stored flag is also gated at call time: an emoji search editor reports false even
        // when the last update set the flag.
        return socialInputEnabled && !InputViewSwitcher.getInstance().isEmojiSearchEditor();
    }

    private static void updateOwnApp(EditorInfo attribute) {
        String packageName = attribute.packageName;
        // True only for an exact match with this app's own package name; a null package gives
        // false.
        if (packageName != null && packageName.equals(App.requireInstance().getPackageName())) {
            ownAppPackage = true;
        } else {
            ownAppPackage = false;
        }
    }

    private static void updateMessenger(EditorInfo attribute) {
        String packageName = attribute.packageName;
        int inputType = attribute.inputType;
        // Reset first so a later editor that does not match cannot keep a stale true.
        messengerInput = false;
        if ("com.facebook.orca".equals(packageName) && inputType == 147457) {
            messengerInput = true;
        }
    }

    private static void updateBrowser(EditorInfo attribute) {
        int mode = KeyboardLayoutSet.Builder.getKeyboardMode(attribute);
        String packageName = attribute.packageName;
        // Exact equality against a fixed package list decides the flag; a null or empty package
        // gives false before any comparison.
        if (!TextUtils.isEmpty(packageName) && (packageName.equals("com.android.chrome") ||
                packageName.equals("com.sec.android.app.sbrowser") ||
                packageName.equals("com.android.browser") ||
                packageName.equals("com.uc.browser.en") ||
                packageName.equals("com.UCMobile.intl") ||
                packageName.equals("com.opera.mini.native") ||
                packageName.equals("com.android.vending") ||
                packageName.equals("de.androidpit.app"))) {
            browserApp = true;
        } else {
            browserApp = false;
        }
    }

    private static void updateLatinLanguage(String subtype, EditorInfo attribute) {
        // Each locale fragment matches as a substring anywhere in the tag. A tag such as ru_RU
        // turns the flag off, while en_US, which contains none of them, turns it on.
        if (subtype.contains("th") ||
                subtype.contains("uk") ||
                subtype.contains("ru") ||
                subtype.contains("ar") ||
                subtype.contains("mr_IN") ||
                subtype.contains("hi") ||
                subtype.contains("ta_IN") ||
                subtype.contains("bn_IN") ||
                subtype.contains("ml_IN")) {
            latinLanguageEnabled = false;
        } else {
            latinLanguageEnabled = true;
        }
    }

    private static void updateBrowserInput(EditorInfo attribute) {
        int mode = KeyboardLayoutSet.Builder.getKeyboardMode(attribute);
        String packageName = attribute.packageName;
        // only URL (1) and e-mail (2) keyboard modes
        if (mode != 1 && mode != 2) {
            browserInput = false;
        } else if (!TextUtils.isEmpty(packageName) && (packageName.equals("com.android.chrome") ||
                packageName.equals("com.sec.android.app.sbrowser") ||
                packageName.equals("com.android.browser") ||
                packageName.equals("com.opera.mini.native"))) {
            // Only four packages qualify here, and all four are also on the updateBrowser list. So
            // after the same update, browserInput true implies browserApp true.
            browserInput = true;
        } else {
            browserInput = false;
        }
    }

    private static void updateChat(EditorInfo attribute) {
        String packageName = attribute.packageName;
        int inputType = attribute.inputType;
        // Cleared first so that only the two exact package and input-type pairs below set it.
        // inputType is compared as a whole value, so any extra flag bit makes the match fail.
        chatInput = false;
        // multi-line chat editors of these apps
        if ("com.whatsapp".equals(packageName) && inputType == 180225) {
            chatInput = true;
        } else if ("com.facebook.orca".equals(packageName) && inputType == 147457) {
            chatInput = true;
        }
    }

    private static void updateMessagingApp(EditorInfo attribute) {
        String packageName = attribute.packageName;
        // Computed as one expression: an empty or null package short-circuits to false before any
        // equals call; otherwise exact membership in the list decides.
        messagingApp = !TextUtils.isEmpty(packageName) && (packageName.equals("com.whatsapp") ||
                packageName.equals("com.facebook.orca") ||
                packageName.equals("com.facebook.lite") ||
                packageName.equals("com.twitter.android") ||
                packageName.equals("com.facebook.katana") ||
                packageName.equals("com.instagram.android") ||
                packageName.equals("com.android.mms") ||
                packageName.equals("com.snapchat.android") ||
                packageName.equals("com.google.android.youtube") ||
                packageName.equals("com.viber.voip") ||
                packageName.equals("com.gbwhatsapp") ||
                packageName.equals("com.android.vending") ||
                packageName.equals("com.samsung.android.messaging") ||
                packageName.equals("com.bbm") ||
                packageName.equals("com.zing.zalo") ||
                packageName.equals("com.facebook.mlite") ||
                packageName.equals("org.telegram.messenger") ||
                packageName.equals("com.imo.android.imoim") ||
                packageName.equals("jp.naver.line.android") ||
                packageName.equals("kik.android") ||
                packageName.equals("com.zhiliaoapp.musically") ||
                packageName.equals("com.google.android.apps.messaging") ||
                packageName.equals("com.verizon.messaging.vzmsgs") ||
                packageName.equals("com.narvii.amino.master") ||
                packageName.equals("com.bsb.hike") ||
                packageName.equals("com.skype.raider") ||
                packageName.equals("com.soundcloud.android") ||
                packageName.equals("com.tencent.mm") ||
                packageName.equals("com.pinterest") ||
                packageName.equals("com.spotify.music") ||
                packageName.equals("com.facemoji.lite.indian"));
    }

    private static void updateTyping(EditorInfo attribute) {
        int mode = KeyboardLayoutSet.Builder.getKeyboardMode(attribute);
        // Any of the three password variants disqualifies the field whatever the mode.
        boolean isPassword = InputTypeUtils.isPasswordInputType(attribute.inputType) ||
                InputTypeUtils.isVisiblePasswordInputType(attribute.inputType) ||
                InputTypeUtils.isNumberPasswordInputType(attribute.inputType);
        // Beyond the password test, modes 1, 2 and 4 through 8 are excluded, so only mode 0, mode
        // 3 or a value outside that range counts as typing input.
        typingInput = !isPassword
                && mode != 1
                && mode != 6
                && mode != 8
                && mode != 2
                && mode != 5
                && mode != 4
                && mode != 7;
    }

    private static void updateSocial(EditorInfo attribute) {
        int mode = KeyboardLayoutSet.Builder.getKeyboardMode(attribute);
        String packageName = attribute.packageName;
        // Every condition must hold: a non-empty package, mode 0 or 3, none of the InputTypeUtils checks, and
        // a listed package.
        if (!TextUtils.isEmpty(packageName)
                && (mode == 0 || mode == 3)
                && !InputTypeUtils.isNullEditor(attribute)
                && !InputTypeUtils.isPasswordField(attribute)
                && !InputTypeUtils.isNoSuggestionsField(attribute)
                && !InputTypeUtils.isNumberPasswordInputType(attribute.inputType)
                && !InputTypeUtils.isNumberInputType(attribute.inputType)
                && !InputTypeUtils.isDateTimeInputType(attribute.inputType)
                && (packageName.equals("com.facebook.katana") ||
                packageName.equals("com.twitter.android") ||
                packageName.equals("com.pinterest") ||
                packageName.equals("com.linkedin.android") ||
                packageName.equals("com.tinder") ||
                packageName.equals("com.Slack") ||
                packageName.equals("com.zhiliaoapp.musically") ||
                packageName.equals("co.vine.android") ||
                packageName.equals("com.snapchat.android") ||
                packageName.equals("com.facebook.orca") ||
                packageName.equals("com.google.android.apps.messaging") ||
                packageName.equals("com.google.android.talk") ||
                packageName.equals("com.skype.raider") ||
                packageName.equals("com.skype.polaris") ||
                packageName.equals("com.whatsapp") ||
                packageName.equals("kik.android") ||
                packageName.equals("com.samsung.android.messaging") ||
                packageName.equals("com.verizon.messaging.vzmsgs"))) {
            socialInputEnabled = true;
        } else {
            socialInputEnabled = false;
        }
    }

    private static void updateSimejiPackage(EditorInfo attribute) {
        String packageName = attribute.packageName;
        // Uses contains rather than equals, so a package name that includes one of the three
        // strings, for example with a suffix, also matches.
        if (packageName != null && (packageName.contains("com.adamrocker.android.input.simeji.global.sticker") ||
                packageName.contains("com.adamrocker.android.input.simeji.global.emoji") ||
                packageName.contains("com.adamrocker.android.input.simeji.global.theme"))) {
            simejiPackage = true;
        } else {
            simejiPackage = false;
        }
    }

    private static void updateWordPrediction(String subtype, EditorInfo attribute) {
        int mode = KeyboardLayoutSet.Builder.getKeyboardMode(attribute);
        // Uses the same mode rule as updateSocial and the same locale list as updateLatinLanguage,
        // plus three InputTypeUtils checks.
        if ((mode == 0 || mode == 3)
                && !subtype.contains("th")
                && !subtype.contains("uk")
                && !subtype.contains("ru")
                && !subtype.contains("ar")
                && !subtype.contains("mr_IN")
                && !subtype.contains("hi")
                && !subtype.contains("ta_IN")
                && !subtype.contains("bn_IN")
                && !subtype.contains("ml_IN")
                && !InputTypeUtils.isNoSuggestionsField(attribute)
                && !InputTypeUtils.isNullEditor(attribute)
                && !InputTypeUtils.isPasswordField(attribute)) {
            wordPredictionEnabled = true;
        } else {
            wordPredictionEnabled = false;
        }
    }

    @Override
    public boolean isGrowtopiaApp() {
        // Reads the package name from InputViewSwitcher at call time rather than from the stored
        // state, and matches it by prefix.
        return InputViewSwitcher.getInstance().getCurrentPackageName().startsWith("com.rtsoft.growtopia");
    }

    @Override
    public boolean isWordPredictionEnabled() {
        // Returns the value from the last updateState. It is true only in mode 0 or 3, for a
        // locale outside the excluded list, in an editor that allows suggestions and is neither a
        // password field nor a null editor.
        return wordPredictionEnabled;
    }

    @Override
    public boolean isBrowserInput() {
        // Set only for URL or e-mail mode in one of the four listed packages.
        return browserInput;
    }

    /** The cool-font button is offered in social apps' inputs. */
    @Override
    public boolean isCoolFontEnabled() {
        return isSocialInput();
    }
}
