/*
 * Collects the keyboard's pending dialogs and shows them one at a time over the input view.
 * onStartInput updates start counters and, when no run is pending, submits scheduleRunnable to a
 * worker thread. That run calls queueDialogs, which tests each dialog's conditions against stored
 * preferences, adds the passing providers to a priority queue and records their classes so that no
 * type is queued twice. queueDialogs then posts message 634, and pollAndShow on the main looper
 * takes the provider with the smallest priority value and either shows it or puts it back.
 * queueDialogs, pollAndShow and cancelAll synchronize on this instance because they share the
 * queue and the type list.
 */
package app.dialog;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.utils.WeakReferenceHandler;

import util.AreaRefresher;
import util.Logger;

import app.util2.DisplayUtils;
import app.util2.TimeUtils;
import app.util2.WorkerThreadPool;

import candidate2.VoiceCandidate;
import app.debug2.DebugSettings;
import app.dialog2.DefaultImePopup;
import ui.emotion.EmotionDialog;
import app.ime.prompt.FeedbackDialogHelper;
import app.ime.prompt.RateDialogHelper;
import app.translate.LanguageSelectDialog;
import locale.LocaleUtils;
import app.input.InputMediator;
import app.network.NetworkUtils;
import update.UpdateInfoParser;
import prefs.AppVersionPreference;
import prefs.MainProcessPrefs;
import prefs.UserPreference;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.ui.color.FinishableRunnable;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.popupwindow.newupdate.NewUpdateInfoBean;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import com.baidu.simeji.voice.VoiceManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogManager {
    private static final String TAG = "i";

    /**
     * Message 634 polls the queue, and 635 carries a DialogProvider in obj. Messages are dropped
     * when getOwner() yields null.
     */
    private static class DialogHandler extends WeakReferenceHandler<DialogManager> {

        /**
         * The field initializer passes the main looper, so messages 634 and 635 are handled on the
         * main thread.
         */
        DialogHandler(DialogManager manager, Looper looper) {
            super(manager, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogManager manager = getOwner();
            if (manager == null) {
                return;
            }
            // Any other message code is ignored.
            switch (msg.what) {
                case 634:
                    manager.pollAndShow();
                    break;
                case 635:
                    manager.handleShowMessage(msg);
                    break;
            }
        }
    }

    /**
     * Supplies the current EditorInfo for the readiness checks, acts as the preference context,
     * and is handed to most dialog providers.
     */
    private InputMethodService inputService;
    /**
     * This is the only dialog the manager tracks. showDialogInternal dismisses it before showing a
     * new one, so at most one tracked dialog is up at a time.
     */
    private Dialog currentDialog;

    /**
     * Set when pollAndShow shows a dialog. Because it starts at 0, the first queueDialogs run
     * passes its 30-minute gap check.
     */
    private long lastDialogTime = 0;
    private DialogHandler handler = new DialogHandler(this, Looper.getMainLooper());
    /**
     * A min-heap built with priorityComparator, so the provider with the smallest getPriority() is
     * polled first. It is guarded by this instance's lock.
     */
    private PriorityQueue<DialogProvider> dialogQueue;
    /**
     * Holds the classes of providers that are queued now. A class is added when its provider is
     * queued, removed when it is polled, and added back if the provider is returned to the queue.
     * queueDialogs and shouldQueueDefaultIme check it to avoid duplicates, and cancelAll clears
     * it.
     */
    private List<Class<? extends DialogProvider>> shownDialogTypes;

    private Comparator<DialogProvider> priorityComparator = new Comparator<DialogProvider>() {
        @Override
        public int compare(DialogProvider lhs, DialogProvider rhs) {
            // A null provider sorts before any non-null one.
            if (lhs == null && rhs == null) {
                return 0;
            }
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            // Example: priorities 0 and 3 give -3, so the priority-0 provider is polled first.
            return lhs.getPriority() - rhs.getPriority();
        }
    };

    /**
     * onStartInput sets this to true before it submits scheduleRunnable, and queueDialogs resets
     * it at the end, so only one submission from onStartInput is pending at a time.
     */
    private boolean scheduled;
    private FinishableRunnable scheduleRunnable = new FinishableRunnable() {
        @Override
        public void run() {
            // Decided before the lock: shouldShowDefaultImePopup waits on the main thread, which
            // takes the lock in pollAndShow and cancelAll.
            queueDialogs(shouldQueueDefaultIme());
        }
    };
    /**
     * onStartInput ignores calls within 2000 ms of this time. The time is updated only after the
     * readiness check passes.
     */
    private long lastShowTime;

    /**
     * Created lazily in showPendingTask.
     */
    private DialogTrigger conditionSource;

    public DialogManager(InputMethodService inputService) {
        this.inputService = inputService;
        // 10 is only the initial capacity; the queue grows as needed.
        dialogQueue = new PriorityQueue<>(10, priorityComparator);
        shownDialogTypes = new ArrayList<>();
    }

    /**
     * Returns true only once: the first time the active skin theme's name is "piano", it writes
     * the stored flag to false, so later calls return false. The check therefore writes as a side
     * effect.
     */
    private boolean shouldShowPianoDialog(Context ctx) {
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme instanceof SkinTheme && "piano".equals(((SkinTheme) theme).getThemeName2())) {
            boolean isFirst = AppVersionPreference.getBoolean(ctx, "key_first_use_piano", true);
            if (isFirst) {
                AppVersionPreference.putBoolean(ctx, "key_first_use_piano", false);
                return true;
            }
        }
        return false;
    }


    /**
     * Runs on a worker thread from scheduleRunnable. Each block skips a type that is already
     * queued, evaluates the type's condition, then adds the provider and records its class.
     * Several conditions write preferences when they pass, so the already-queued check comes first
     * to avoid spending those writes. Most blocks call resetMessageKeyboardCount, which restarts
     * the message-keyboard counter whenever another dialog is queued.
     */
    private synchronized void queueDialogs(boolean queueDefaultIme) {
        // Used only by the IndiaLanguageDialog block further down.
        boolean isPortrait = App.requireInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!shownDialogTypes.contains(EmojiUpdateDialogTask.class) && shouldShowIosEmojiDialog(inputService)) {
            Logger.debugTag(TAG, "add UpdateEmojiDialog");
            resetMessageKeyboardCount(inputService);
            dialogQueue.add(new EmojiUpdateDialogTask(inputService));
            shownDialogTypes.add(EmojiUpdateDialogTask.class);
        }
        // Yields a bean only when the stored show flag is set and the stored content parses.
        UpdateInfoBean updateInfoBean = getUpdateInfoBean(inputService);
        if (updateInfoBean != null && !shownDialogTypes.contains(UpdateDialog.class)) {
            Logger.debugTag(TAG, "add UpdateDialog");
            dialogQueue.add(new UpdateDialog(inputService, updateInfoBean));
            shownDialogTypes.add(UpdateDialog.class);
        }
        // Loaded once because shouldShowNewUpdate checks this list and UpdateIntroDialog is built
        // from the same list.
        List<NewUpdateInfoBean> newUpdateInfoBeans = loadNewUpdateList();

        if (!shownDialogTypes.contains(UpdateIntroDialog.class) && shouldShowNewUpdate(inputService, newUpdateInfoBeans)) {
            Logger.debugTag(TAG, "add NewUpdateDialog");
            resetMessageKeyboardCount(inputService);
            dialogQueue.add(new UpdateIntroDialog(inputService, newUpdateInfoBeans));
            shownDialogTypes.add(UpdateIntroDialog.class);
        }
        if (!shownDialogTypes.contains(SoundOffDialog.class) && shouldShowPianoDialog(inputService)) {
            Logger.debugTag(TAG, "add PianoDialog");
            resetMessageKeyboardCount(inputService);
            dialogQueue.add(new SoundOffDialog(inputService));
            shownDialogTypes.add(SoundOffDialog.class);
        }

        // shouldShowAudioPermission updates its counters and timestamps whenever it returns true,
        // so it is evaluated only after the duplicate check.
        if (!shownDialogTypes.contains(AudioPermissionDialog.class) && shouldShowAudioPermission(inputService)) {
            Logger.debugTag(TAG, "add AudioPermissionDialog");
            resetMessageKeyboardCount(inputService);
            StatisticManager2.onEvent(100481);
            dialogQueue.add(new AudioPermissionDialog(inputService));
            shownDialogTypes.add(AudioPermissionDialog.class);
        }


        if (!shownDialogTypes.contains(LocaleChangedDialog.class) && isLocaleChanged(inputService)) {
            Logger.debugTag(TAG, "add LocaleChangedDialog");
            resetMessageKeyboardCount(inputService);
            dialogQueue.add(new LocaleChangedDialog(inputService));
            shownDialogTypes.add(LocaleChangedDialog.class);
        }
        // Passing false leaves the stored popup JSON in place, so later runs can still read it.
        JSONObject messageKeyboardPopup = readMessageKeyboardPopup(inputService, false);
        // Because && short-circuits, shouldShowMessageKeyboard runs last. Its counter advances
        // only when the type isn't queued and the popup JSON parsed.
        if (!shownDialogTypes.contains(SessionLogDialog.class) && messageKeyboardPopup != null
                && shouldShowMessageKeyboard(inputService)) {
            String packageName = InputViewSwitcher.getInstance().getCurrentPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // The dialog is skipped when the current editor's package name starts with the
                // prefix checked here.
                if (!packageName.startsWith("com.facemoji.lite.indian")) {
                    Logger.debugTag(TAG, "add MessageKeyboardDialog");
                    resetMessageKeyboardCount(inputService);
                    dialogQueue.add(new SessionLogDialog(inputService, messageKeyboardPopup));
                    shownDialogTypes.add(SessionLogDialog.class);
                }
            }
        }

        if (!shownDialogTypes.contains(app.dialog.VoiceUpdateDialog.class) && shouldShowVoiceThemeDialog(inputService)) {
            Logger.debugTag(TAG, "add voiceupdateThemeDialog");
            String packageName = null;
            ThemeConfig theme = ThemeManager.getInstance().getTheme();
            if (theme != null && theme instanceof SkinTheme) {
                packageName = ((SkinTheme) theme).getPackageName2();
            }
            if (!TextUtils.isEmpty(packageName)) {
                // The type is recorded only when the theme has a non-empty package name. Otherwise
                // a later run can pass the duplicate check again.
                VoiceUpdateDialog dialog = new VoiceUpdateDialog();
                shownDialogTypes.add(VoiceUpdateDialog.class);
                dialog.setPackageName(packageName);
                dialogQueue.add(dialog);

                // The per-package count read by shouldShowVoiceThemeDialog is incremented when the
                // dialog is queued, not when it is shown. Once the count reaches 3, none of the
                // branches there match.
                int count = AppVersionPreference.getInt(inputService, "key_theme_voice_update_dialog_count" + packageName, 0);
                AppVersionPreference.putInt(inputService, "key_theme_voice_update_dialog_count" + packageName, ++count);
            }
        }

        if (!shownDialogTypes.contains(IndiaLanguageDialog.class)) {
            // This dialog is queued only in portrait orientation.
            if (isPortrait && IndiaLanguageDialog.shouldShowIndiaDialog()) {
                dialogQueue.add(new IndiaLanguageDialog());
                shownDialogTypes.add(IndiaLanguageDialog.class);
            }
        }

        if (!shownDialogTypes.contains(PrivacyDialog.class)) {
            // A count of 2 or more in gdpr_show_dialog_count suppresses the dialog, as does a
            // stored agreement or a fresh install.
            boolean isEu = UserPreference.getInt(App.requireInstance(), "gdpr_show_dialog_count", 0) >= 2;
            boolean agreePrivacy = UserPreference.getBoolean(App.requireInstance(), "key_use_had_agree_privacy", false);
            if (!App.requireInstance().getVersionInfo().isFreshInstance() && !isEu && !agreePrivacy) {
                dialogQueue.add(new PrivacyDialog(inputService));
                shownDialogTypes.add(PrivacyDialog.class);
            }
        }

        // The caller decided this before taking the lock. shouldQueueDefaultIme already returned
        // false if this type was queued, so no duplicate check is needed here.
        if (queueDefaultIme) {
            resetMessageKeyboardCount(inputService);
            Logger.debugTag(TAG, "add DefaultIMEKeyboardDialog");
            shownDialogTypes.add(DefaultImeDialog.class);
            dialogQueue.add(new app.dialog.DefaultImeDialog(inputService));
        }
        // The hasMessages check stops a second poll message from being posted while one is
        // pending.
        if (!dialogQueue.isEmpty() && !handler.hasMessages(634)) {
            boolean isRemoveDetail = UserPreference.getBoolean(App.requireInstance(), "gdpr_dialog_click_detail", false);
            // When the detail-click flag is set, it is cleared and polling is scheduled regardless
            // of lastDialogTime.
            if (isRemoveDetail) {
                UserPreference.putBoolean(App.requireInstance(), "gdpr_dialog_click_detail", false);
                handler.sendEmptyMessageDelayed(634, 100);

            } else {
                long showInterval = System.currentTimeMillis() - lastDialogTime;
                // Otherwise polling is scheduled only when more than 1,800,000 ms (30 minutes)
                // have passed since a dialog was last shown. If not, the providers stay queued
                // until a later run schedules polling.
                if (showInterval > 1000 * 60 * 30) {
                    handler.sendEmptyMessageDelayed(634, 100);
                }
            }
        }
        // Cleared last, so the next onStartInput can submit another run.
        scheduled = false;
    }

    /**
     * Returns true when there is no version info, or when the version code is below 487 and the
     * stripped version name equals "2.5.6" stripped. Version code 253 is given the name "2.1.5" in
     * place of its own. An empty name returns false.
     */
    private boolean isUpdateNotNeeded() {
        App.VersionInfo versionInfo = App.requireInstance().getVersionInfo();
        if (versionInfo == null) {
            return true;
        }
        String versionName;
        if (App.requireInstance().getVersionInfo().getVersionCode() == 253) {
            versionName = "2.1.5";
        } else {
            versionName = App.requireInstance().getVersionInfo().getVersionName();
        }
        if (TextUtils.isEmpty(versionName)) {
            return false;
        }
        String verCur = stripVersionSuffix(versionName);
        String oldVer = stripVersionSuffix("2.5.6");
        if (App.requireInstance().getVersionInfo().getVersionCode() < 487 && TextUtils.equals(verCur, oldVer)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the stored string is empty or isn't valid JSON. With clear set, the
     * preference is blanked only if it was non-empty, even when parsing failed.
     */
    private JSONObject readMessageKeyboardPopup(Context context, boolean clear) {
        JSONObject json = null;
        String value = UserPreference.getString(context, "key_message_keyboard_popup", "");
        if (!TextUtils.isEmpty(value)) {
            try {
                json = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (clear) {
                UserPreference.putString(context, "key_message_keyboard_popup", "");
            }
        }
        return json;
    }

    private boolean shouldShowIosEmojiDialog(Context context) {
        // True while the stored flag is unset and the version code is below 124.
        return !MainProcessPrefs.getBoolean(context, "key_show_ios_emoji_dialog", false) && App.requireInstance().getVersionInfo().getVersionCode() < 124;
    }

    /**
     * Only on Wi-Fi, and only for a skin theme without voice support, can this return true.
     * Example: a count of 1 with the last time 9 hours ago gives 9 h ≥ 8 h, so the result is true.
     * A count of 2 needs 12 hours, and a count of 3 or more never passes.
     */
    private boolean shouldShowVoiceThemeDialog(Context context) {
        boolean available = false;
        boolean isWifi = NetworkUtils.isWifiConnected(context);
        if (isWifi) {
            ThemeConfig theme = ThemeManager.getInstance().getTheme();
            if (!VoiceCandidate.isVoiceAvailable(theme) && theme instanceof SkinTheme) {
                String packageName = ((SkinTheme) theme).getPackageName2();
                int showCount = AppVersionPreference.getInt(context,
                        "key_theme_voice_update_dialog_count" + packageName, 0);
                long lastTime = AppVersionPreference.getLong(context,
                        "key_theme_voice_update_dialog_last_time" + packageName, 0);
                long currentTimeInterval = System.currentTimeMillis() - lastTime;
                Logger.debugTag(DialogManager.TAG, "checkIfShowVoiceUpdateThemeDialog , pkgName : " + packageName + " , count : " + showCount + ", interval : " + currentTimeInterval);
                // first show OR (count ＝＝ 1 && 8 hours before) OR (count == 2 && 12 hours before)
                available = showCount == 0 || (showCount == 1 && currentTimeInterval >= 8 * 60 * 60 * 1000)
                        || (showCount == 2 && currentTimeInterval >= 12 * 60 * 60 * 1000);

            }
        }
        return available;
    }

    /**
     * Each call below 2 increments the counter and returns false. Trace: 0 becomes 1 (false), 1
     * becomes 2 (false), then 2 returns true without writing. The counter goes back to 0 only
     * through resetMessageKeyboardCount.
     */
    private boolean shouldShowMessageKeyboard(Context context) {
        int count = UserPreference.getInt(context, "key_message_keyboard_show_count", 0);
        if (count >= 2) {
            return true;
        }
        UserPreference.putInt(context, "key_message_keyboard_show_count", count + 1);
        return false;
    }

    /**
     * Returns null unless the show flag is set. Otherwise the result is whatever optUpdateBean
     * makes of the stored content.
     */
    private UpdateInfoBean getUpdateInfoBean(Context context) {
        UpdateInfoBean updateInfoBean = null;
        boolean isShow = UserPreference.getBoolean(context, "key_update_keyboard_show", false);
        if (!isShow) {
            return updateInfoBean;
        }
        String content = UserPreference.getString(context, "key_update_keyboard_dialog", "");
        updateInfoBean = UpdateInfoBean.optUpdateBean(content);
        return updateInfoBean;
    }

    private void resetMessageKeyboardCount(Context context) {
        UserPreference.putInt(context, "key_message_keyboard_show_count", 0);
    }

    /**
     * Returns null for empty content or a JSON parse failure. Otherwise it returns the list parsed
     * from the stored content.
     */
    private List<NewUpdateInfoBean> loadNewUpdateList() {
        String content = UserPreference.getString(App.requireInstance(), "key_new_update_dialog_online_content", "");
        Logger.debugTag(TAG, "newupdate dialog content : " + content);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            return UpdateInfoParser.parseUpdateInfos(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 去掉版本号后缀 如 "2.5.2_beta" 变成 "2.5.2"
     */
    private static String stripVersionSuffix(String version) {
        if (TextUtils.isEmpty(version)) {
            return version;
        }
        int count = 0;
        for (int i = 0; i < version.length(); i++) {
            char ch = version.charAt(i);
            if (ch >= '0' && ch <= '9') {
                continue;
            } else if (ch == '.') {
                count++;
                if (count >= 3) {
                    version = version.substring(0, i);
                    break;
                }
                continue;
            } else {
                version = version.substring(0, i);
                break;
            }
        }
        return version;
    }

    /**
     * 每次启动输入框后会执行此处的逻辑，用户决定是否显示对话框等待队列
     */
    private boolean showPendingTask() {
        if (conditionSource == null) {
            conditionSource = new IdleDialogSource();
        }
        // A provider is requested only when the source is available. handleShowMessage checks
        // availability again when the message arrives 100 ms later.
        DialogProvider dialogProvider = conditionSource.isAvailable() ? conditionSource.getDialogProvider() : null;
        if (dialogProvider != null) {
            Message msg = handler.obtainMessage(635);
            msg.obj = dialogProvider;
            handler.sendMessageDelayed(msg, 100);
            // Returning true makes onStartInput stop here, skipping its counters, throttle and
            // queue scheduling.
            return true;
        }
        return false;
    }

    /**
     * Runs on the worker thread. Preferences are read without the lock, and the lock is held only
     * for the type-list check. secondDayShowCount must be above 2, which takes three qualifying
     * increments in onStartInput.
     */
    private boolean shouldQueueDefaultIme() {
        boolean isPortrait = App.requireInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int secondDayShowCount = UserPreference.getInt(App.requireInstance(), "key_second_day_show_count", 0);
        String packageName = InputViewSwitcher.getInstance().getCurrentPackageName();
        synchronized (this) {
            if (shownDialogTypes.contains(DefaultImeDialog.class)) {
                return false;
            }
        }
        return !TextUtils.isEmpty(packageName) && !packageName.startsWith("com.facemoji.lite.indian")
                && secondDayShowCount > 2 && isPortrait && DefaultImePopup.shouldShowDefaultImePopup(inputService, handler);
    }

    /**
     * 从dialogQueue取出一个dialog，符合条件则显示，不符合的加回队列等待下次显示
     */
    private synchronized void pollAndShow() {
        // Handles one provider per 634 message. Any others stay queued until a later queueDialogs
        // run posts another poll.
        DialogProvider dialogProvider = dialogQueue.poll();
        if (dialogProvider != null) {
            Logger.debugTag(TAG, "handleMessage: " + dialogProvider);
            shownDialogTypes.remove(dialogProvider.getClass());
            SimejiIME simejiIME = InputViewSwitcher.getInstance().getIme();
            // The checks short-circuit, so the dialog is created and shown only when the IME
            // exists and needs no reset, the input is ready, no tracked dialog is showing, and
            // shouldShow passes. A failure at any step, including showDialog returning false, puts
            // the provider back without scheduling another poll.
            if (simejiIME == null || simejiIME.needsInputReset || isInputNotReady() || isDialogShowing()
                    || !dialogProvider.shouldShow() || !showDialog(dialogProvider.createDialog())) {
                shownDialogTypes.add(dialogProvider.getClass());
                dialogQueue.add(dialogProvider);
            } else {
                // This timestamp feeds the 30-minute gap checked in queueDialogs.
                lastDialogTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 调用IdleDialogSource逻辑的类型，检查是否可以显示后显示Dialog
     */
    private void handleShowMessage(Message msg) {
        // Delivery comes 100 ms after posting, so both the IME and the source are checked again
        // before the provider is shown.
        SimejiIME simejiIME = InputViewSwitcher.getInstance().getIme();
        if (simejiIME == null || simejiIME.needsInputReset) {
            return;
        }
        if (conditionSource != null && conditionSource.isAvailable()) {
            if (msg.obj != null && msg.obj instanceof DialogProvider) {
                showTask((DialogProvider) msg.obj);
            }
        }
    }

    /**
     * Attaches the dialog to the input view's window token as an attached dialog, so it appears
     * over the keyboard. The window is sized to the last keyboard width and to the input height
     * plus bottom padding, and anchored to the bottom edge. If there is no window or no input
     * view, the method returns without changing anything.
     */
    public static void adjustDialogWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View inputView = InputViewSwitcher.getInstance().getInputView();
        if (inputView == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.token = inputView.getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance());
        layoutParams.height = KeyboardSizeManager.getSizedInputHeight(App.requireInstance()) +
                KeyboardSizeManager.getBottomPadding(App.requireInstance());

        // With bottom gravity a negative y moves the window down, here by the navigation bar
        // height.
        layoutParams.y = -DisplayUtils.getNavigationBarHeight(App.requireInstance());

        window.setAttributes(layoutParams);
        // FLAG_NOT_FOCUSABLE keeps key focus in the editor rather than the dialog.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * onStartInput increments this counter only while it is below 10, so the counter stops at 10.
     */
    public static boolean hasStartedEnough(Context context) {
        int startCount = AppVersionPreference.getInt(context.getApplicationContext(), "key_start_input_view", 0);
        return startCount >= 10;
    }

    /**
     * Acts only when the showed flag is set and there have been more than one input starts. The
     * flag is cleared at once, so each time it is set gives one attempt. The stored timestamp must
     * be within 300,000 ms (5 minutes), the daily cap is 3 and the total cap is 6. Example:
     * dailyCount 2 today, totalCount 4 and voice available writes 3 and 5 and returns true; the
     * next attempt today sees 3 and returns false.
     */
    private boolean shouldShowAudioPermission(InputMethodService inputService) {
        boolean audioPermissionShowed = MainProcessPrefs.getBoolean(inputService, "key_voice_audio_permission_showed", false);
        int count = AppVersionPreference.getInt(App.requireInstance(), "key_start_input_view", 0);
        if (audioPermissionShowed && count > 1) {
            MainProcessPrefs.putBoolean(inputService, "key_voice_audio_permission_showed", false);
            long timestamp = MainProcessPrefs.getLong(inputService, "key_voice_audio_permission_timestamp", 0);
            long currentTime = System.currentTimeMillis();
            if (currentTime - timestamp > 1000 * 60 * 5) {
                MainProcessPrefs.putLong(inputService, "key_voice_audio_permission_timestamp", 0);
                return false;
            }
            long prevTimestamp = MainProcessPrefs.getLong(inputService, "key_voice_audio_permission_prev_timestamp", 0);
            int dailyCount = MainProcessPrefs.getInt(inputService, "key_voice_audio_permission_showed_count_per_day", 0);
            if (TimeUtils.isToday(prevTimestamp)) {
                if (dailyCount >= 3) {
                    return false;
                }
            } else {
                // A previous timestamp outside today restarts the daily count from 0.
                dailyCount = 0;
            }
            int totalCount = MainProcessPrefs.getInt(inputService, "key_voice_audio_permission_showed_total_count", 0);
            if (totalCount >= 6) {
                return false;
            }
            if (!VoiceInputSwitcher.isVoiceInputAvailable(inputService) && !(VoiceManager.getInstance().isVoiceEnabled() && InputMediator.isInputActive())) {
                return false;
            }
            MainProcessPrefs.putLong(inputService, "key_voice_audio_permission_timestamp", System.currentTimeMillis());
            MainProcessPrefs.putInt(inputService, "key_voice_audio_permission_showed_count_per_day", ++dailyCount);
            MainProcessPrefs.putInt(inputService, "key_voice_audio_permission_showed_total_count", ++totalCount);
            return true;
        }
        return false;
    }

    /**
     * Stores the current locale whenever it differs from the saved one, so each change is reported
     * at most once. The first run, with nothing saved, returns false. The result is true only if a
     * subtype exists for the new locale and the current subtype's locale tag differs from it.
     */
    private boolean isLocaleChanged(Context context) {
        String key_system_locale = UserPreference.getString(context, "key_system_locale", null);
        String currentLocaleStr = LocaleUtils.localeToString(Locale.getDefault());
        if (TextUtils.equals(key_system_locale, currentLocaleStr)) {
            return false;
        }
        UserPreference.putString(App.requireInstance(), "key_system_locale", currentLocaleStr);
        Subtype subtype = SubtypeManager.getSubtypeForLocale(LocaleUtils.parseLocale(currentLocaleStr));
        return key_system_locale != null && subtype != null && !TextUtils.equals(currentLocaleStr, SubtypeManager.getCurrentSubtype().getLocaleTag());
    }

    /**
     * Requires a non-empty list, an install that isn't fresh and isUpdateNotNeeded() returning
     * false. A missing timestamp defaults to now, which gives an interval of about 0, so the first
     * showing depends on the stored version being 0. After that, at least 604,800,000 ms (7 days)
     * must pass. A stored version of 487 blocks the dialog.
     */
    private boolean shouldShowNewUpdate(InputMethodService service, List<NewUpdateInfoBean> newUpdateInfoBeans) {
        if (newUpdateInfoBeans != null && newUpdateInfoBeans.size() != 0) {
            if (App.requireInstance().getVersionInfo() != null && App.requireInstance().getVersionInfo().isFreshInstance()) {
                return false;
            }

            if (isUpdateNotNeeded()) {
                return false;
            }

            int version = MainProcessPrefs.getInt(service, "key_new_update_dialog_showed", 0);
            long timestamp = MainProcessPrefs.getLong(service, "key_new_update_dialog_showed_timestamp", System.currentTimeMillis());
            if (System.currentTimeMillis() - timestamp >= 7 * 24 * 60 * 60 * 1000 || version == 0) {
                if (version == 487) {
                    return false;
                }

                // 记录本次弹出升级dialog的version和时间
                MainProcessPrefs.putInt(service, "key_new_update_dialog_showed", newUpdateInfoBeans.get(0).getVersionCode());
                MainProcessPrefs.putString(service, "key_new_update_dialog_showed_version_name", newUpdateInfoBeans.get(0).getVersionName());
                MainProcessPrefs.putLong(service, "key_new_update_dialog_showed_timestamp", System.currentTimeMillis());
                StatisticManager2.sendEvent(200490,
                        newUpdateInfoBeans.get(0).getVersionCode() + "|" + newUpdateInfoBeans.get(0).getVersionName());
                return true;
            }
        }

        return false;
    }

    /**
     * Not forced, so the emoji-search filter in showDialogInternal applies.
     */
    public boolean showDialog(@NonNull Dialog dialog) {
        return showDialogInternal(dialog, false);
    }

    public boolean showDialogInternal(@NonNull Dialog dialog, boolean forceShow) {
        // While emoji search is active and forceShow is false, only LanguageSelectDialog and
        // EmotionDialog may be shown.
        if (!forceShow && InputViewSwitcher.getInstance().isEmojiSearchActive() && !(dialog instanceof LanguageSelectDialog) &&
                !(dialog instanceof EmotionDialog)) {
            return false;
        }
        // The previous tracked dialog is dismissed first. currentDialog is set before show(), so
        // it keeps the new dialog even when show() throws and false is returned.
        try {
            dismissDialog();
            currentDialog = dialog;
            dialog.show();
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Shows the provider's dialog straight away, bypassing the queue and its shouldShow check.
     */
    public boolean showTask(@NonNull DialogProvider dialogProvider) {
        return showDialog(dialogProvider.createDialog());
    }

    public void onStartInput() {
        // A null debug setting means unset. Only an explicit false turns this method off.
        Boolean shown = DebugSettings.isKeyboardDialogShown();
        if (shown != null && !shown) {
            return;
        }
        if (showPendingTask()) {
            return;
        }

        int count = UserPreference.getInt(App.requireInstance(), "key_show_default_ime_popup_count", 0);
        long timeToDefault = UserPreference.getLong(App.requireInstance(), "key_switch_to_default_ime_time", 0);
        int secondDayShowCount = UserPreference.getInt(App.requireInstance(), "key_second_day_show_count", 0);
        // The counter advances on each input start while the popup count is below 3 and at least
        // 432,000,000 ms (5 days) have passed since the switch time. It runs before the 2-second
        // throttle. The MAX_VALUE guard stops the increment from overflowing.
        if (count < 3 && System.currentTimeMillis() - timeToDefault >= 5 * 24 * 60 * 60 * 1000
                && secondDayShowCount < Integer.MAX_VALUE) {
            UserPreference.putInt(App.requireInstance(), "key_second_day_show_count", ++secondDayShowCount);
        }
        Logger.debugTag(TAG, "secondDayCount: " + secondDayShowCount);

        // Runs on every start that gets this far, even when the throttle below returns early.
        AreaRefresher.requestAreaIfNeeded();

        if (System.currentTimeMillis() - lastShowTime < 2000) {
            return;
        }
        if (isInputNotReady()) {
            return;
        }
        lastShowTime = System.currentTimeMillis();

        if (!hasStartedEnough(inputService)) {
            int startCount = AppVersionPreference.getInt(App.requireInstance(), "key_start_input_view", 0);
            AppVersionPreference.putInt(App.requireInstance(), "key_start_input_view", ++startCount);
        }
        // Not synchronized, so this flag only limits repeated submissions from onStartInput.
        if (!scheduled) {
            scheduled = true;
            WorkerThreadPool.getInstance().executeHighOrBackground(scheduleRunnable, true);
        }
    }

    /**
     * Shown directly, bypassing the queue and any shouldShow check.
     */
    public void showThemeDialog(Context context) {
        showDialog(new FeedbackDialogHelper(context).createDialog());
    }

    public void showKeyboardDialog(Context context) {
        showDialog(new RateDialogHelper(context).getDialog());
    }

    /**
     * Removes pending poll messages and queued providers. A dialog that is already showing and any
     * pending 635 message are left alone.
     */
    public synchronized void cancelAll() {
        handler.removeMessages(634);
        dialogQueue.clear();
        shownDialogTypes.clear();
    }

    public void dismissDialog() {
        if (currentDialog != null) {
            try {
                // An exception from dismiss() is printed and swallowed, and the reference is
                // cleared regardless.
                currentDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentDialog = null;
        }
    }

    public boolean isDialogShowing() {
        return currentDialog != null && currentDialog.isShowing();
    }

    /**
     * Not ready when isNullEditor or isPasswordField match the editor, the keyguard is locked, voice input or emoji
     * search is showing, or the screen is landscape. Any exception counts as ready.
     */
    public boolean isInputNotReady() {
        try {
            EditorInfo ei = inputService.getCurrentInputEditorInfo();
            return InputTypeUtils.isNullEditor(ei)
                    || InputTypeUtils.isPasswordField(ei)
                    || isKeyguardLocked(App.requireInstance())
                    || VoiceManager.getInstance().isVoiceInputShowing()
                    || InputViewSwitcher.getInstance().isEmojiSearchActive()
                    || App.requireInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Does the same as dismissDialog.
     */
    public void dismiss() {
        dismissDialog();
    }
}
