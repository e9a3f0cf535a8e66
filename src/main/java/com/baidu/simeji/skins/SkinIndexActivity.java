/*
 * Main settings and skin screen, opened from the launcher, notifications, web links and other
 * activities, each of which names its purpose through the "extra_entry" int. onCreate decides once
 * whether this is a notification or finish-on-return entry and whether a default theme should be
 * shown; onResume then turns a VIEW Uri into an entry code, handles the entry, and resets the
 * extra to ENTRY_HOME so each entry is acted on once. After that it makes sure
 * SettingsMenuFragment is in fragment_container and, for the special entry, adds a
 * SkinPreviewFragment for a built-in theme. A receiver registered in onCreate and removed in
 * onDestroy reloads emoji data or clears the user id on two app broadcasts.
 */
package com.baidu.simeji.skins;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialog2.DialogManager;
import app.ime.prompt.SettingsMenuFragment;
import app.ime.prompt.SkinPreviewFragment;
import app.permission.PermissionUtils;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticHelper;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.data.BuiltinSkinLoader;
import com.baidu.simeji.skins.data.SkinManager;
import com.facemoji.lite.indian.R;

import emoji.EmojiConvenient;
import floating.FloatingWindow;
import prefs.SkinPreference;
import prefs.UserPreference;
import privacy.consent.CcpaManager;
import process.ProcessChecker;
import rating.RatingPrompt;
import skin.DefaultSkin;
import skin.Skin;
import util.AppUtils;
import util.Logger;
import util.ThreadUtils;
import util.ToastHelper;

import java.util.List;

public class SkinIndexActivity extends BaseActivity {
    private static final String TAG = "SkinIndexActivity";

    private static final String EXTRA_ENTRY = "extra_entry";
    private static final String EXTRA_DEFAULT_THEME_INDEX = "extra_default_theme_index";

    /**
     * Entry codes read from EXTRA_ENTRY; 0 is also the value the extra is reset to once an entry
     * has been handled.
     */
    private static final int ENTRY_HOME = 0;
    private static final int ENTRY_OPEN_IME = 15;
    private static final int ENTRY_ENABLE_IME = 16;
    private static final int ENTRY_OPEN_IME_FROM_SUCCESS = 17;
    private static final int ENTRY_OPEN_CUSTOM_SKIN = 20;
    /**
     * Launching with this entry sets pendingDefaultTheme and skips the notification permission
     * request in onCreate.
     */
    private static final int ENTRY_SPECIAL = 19;

    /**
     * Guards reportDisplayed so the delayed initHelper is scheduled once per activity instance.
     */
    private boolean step2Scheduled;
    /**
     * Set for ENTRY_OPEN_IME_FROM_SUCCESS; the home key then finishes the activity, and
     * reportDisplayed starts the guide helper.
     */
    private boolean finishOnReturn;
    /**
     * Consumed by showDefaultThemeFragment, which clears it on first use so the preview is added
     * at most once.
     */
    private boolean pendingDefaultTheme;
    /**
     * Saved across re-creation so a restored activity does not open CustomSkinActivity a second
     * time for the same entry.
     */
    private boolean customSkinOpened;
    /**
     * Assigned in onCreate from handleEntryIntent; it makes the home key finish the activity and
     * picks 10 instead of 25 for uploadUU.
     */
    public boolean notificationEntry;

    private UpdateReceiver updateReceiver;

    private boolean ready = false;

    private void parseViewIntentEntry() {
        Intent intent = getIntent();
        // Only a VIEW intent that carries data is parsed; its "entry" query value is copied into
        // EXTRA_ENTRY for handleEntry, for example "?entry=15" gives 15.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (null != uri) {
                String entryKey = uri.getQueryParameter("entry");
                int entryCode = 0;
                if (!TextUtils.isEmpty(entryKey)) {
                    try {
                        // A value that is not an integer is logged and leaves entryCode at 0, so
                        // the extra is still written, as ENTRY_HOME.
                        entryCode = Integer.valueOf(entryKey);
                    } catch (NumberFormatException e) {
                        Logger.debugTag("scheme format error", e.toString());
                    }
                    intent.putExtra(EXTRA_ENTRY, entryCode);
                    Logger.debugTag(TAG, "entry into skinindex from h5, entrycode=" + entryCode);
                }
                // Clearing the data makes the Uri parse once; later resumes keep the EXTRA_ENTRY
                // value until handleEntry resets it.
                intent.setData(null);
            }
        }
    }

    private boolean handleEntryIntent() {
        BlockGuideManager.getInstance().resume();
        Intent intent = getIntent();
        int entryCode = intent.getIntExtra(EXTRA_ENTRY, 0);
        Logger.debugTag("notification entry","entry is "+entryCode);
        // Codes 16, 15 and 3 count as notification entries; this local is returned, and onCreate
        // stores it in the field.
        boolean notificationEntry = entryCode == ENTRY_ENABLE_IME
                || entryCode == ENTRY_OPEN_IME
                || entryCode == 3;
        if (notificationEntry) {
            // The guide views are shown, and the guide itself 100 ms later, only when hideIfNeeded
            // reports it did not hide them.
            if(!BlockGuideManager.getInstance().hideIfNeeded()){
                BlockGuideManager.getInstance().showViews();
                ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BlockGuideManager.getInstance().showGuide(SkinIndexActivity.this);
                    }
                }, 100);
                StatisticManager2.onEvent(100507);
            }
        } else {
            if (entryCode == ENTRY_OPEN_IME_FROM_SUCCESS) {
                finishOnReturn = true;
            }
        }
        // True for a notification entry or for ENTRY_OPEN_IME_FROM_SUCCESS, which sets
        // finishOnReturn as a side effect.
        return notificationEntry || finishOnReturn;
    }

    private boolean isSpecialEntry() {
        int entryCode = getIntent().getIntExtra(EXTRA_ENTRY, 0);
        boolean specialEntry = entryCode == ENTRY_SPECIAL;
        return specialEntry;
    }

    @Override
    protected boolean shouldInitActionBar() {
        return false;
    }

    @Override
    protected void reportDisplayed() {
        super.reportDisplayed();
        RatingPrompt.reset();

        isNotNotificationEntry();

        // The 250 ms delay lets the display finish before the guide helper starts.
        if (finishOnReturn && !step2Scheduled) {
            step2Scheduled = true;
            ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    BlockGuideManager.getInstance().initHelper();
                }
            }, 250);
        }
    }

    private boolean isNotNotificationEntry() {
        return !notificationEntry;
    }

    static boolean isFinishOnReturn(SkinIndexActivity activity) {
        return activity.finishOnReturn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            // On a cancelled result, only extra_out 14 brings this screen back on top with
            // CLEAR_TOP; it also finishes this instance when the input type is "keyboard_type".
            // Every cancelled result returns before the forwarding below.
            if (null != data && 14 == data.getIntExtra("extra_out", 0)) {
                Intent intent = new Intent(this, SkinIndexActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                String inputType = data.getStringExtra("extra_input_type");
                if (!TextUtils.isEmpty(inputType) && inputType.equals("keyboard_type")) {
                    finish();
                }
            }
            return;
        }

        // Results for 34322 and 34323 are started from this activity, so they are passed by hand
        // to SettingsMenuFragment, if it is attached.
        if (requestCode == 34322 || requestCode == 34323) {
            SettingsMenuFragment fragment = (SettingsMenuFragment) getSupportFragmentManager().findFragmentByTag(SettingsMenuFragment.TAG);
            if (null != fragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onIndexReset() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling; the fragment removal itself is delayed by 50 ms.
        resetFragmentOnBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_skin_index);
        dispatchIntent(intent);
        setHomeKeyListener(new HomeKeyListener() {
            @Override
            public void onHomeKey(Context context, Intent intent) {
                if (notificationEntry || isFinishOnReturn(SkinIndexActivity.this)) {
                    finish();
                }
            }
        });

        // On re-creation the menu fragment is restored at once and the custom-skin flag is read
        // back from onSaveInstanceState.
        if (savedInstanceState != null) {
            showIndexFragment();
            if (savedInstanceState.containsKey("had_open_custom_skin_page")) {
                customSkinOpened = savedInstanceState.getBoolean("had_open_custom_skin_page");
            }
        }
        // These two flags are taken from the launch intent here, before onResume resets
        // EXTRA_ENTRY to ENTRY_HOME.
        notificationEntry = handleEntryIntent();
        pendingDefaultTheme = isSpecialEntry();
        setupViews();
        registerUpdateReceiver();

        if (!pendingDefaultTheme) {
            requestNotificationPermission();
        }
    }

    private void dispatchIntent(Intent intent) {
        CcpaManager.getInstance().handleIntent(intent);
        DialogManager.getInstance().setActivity(this);

    }

    @Override
    protected void onDestroy() {
        // DialogManager drops its activity before super.onDestroy, undoing the setActivity from
        // dispatchIntent.
        DialogManager.getInstance().detachActivity();
        super.onDestroy();
        BlockGuideManager.getInstance().release();
        unregisterUpdateReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent in handleEntry and in the onResume that
        // follows.
        setIntent(intent);

        handleEntry(intent.getIntExtra(EXTRA_ENTRY, ENTRY_HOME));
        // Resetting to ENTRY_HOME keeps the onResume after onNewIntent from handling the same
        // entry again.
        intent.putExtra(EXTRA_ENTRY, ENTRY_HOME);
    }

    private void handleEntry(int entryCode) {

        // Every code except the two custom-skin entries goes through onEntryHandled.
        if (entryCode != 6 && entryCode != ENTRY_OPEN_CUSTOM_SKIN) {
            onEntryHandled();
        }

        switch (entryCode) {
            case 7:
                showIndexFragment();
                getIntent().putExtra(EXTRA_ENTRY, "");
                break;
            case ENTRY_OPEN_IME:
                int notificationIndex;
                Intent valueIntent = getIntent();
                if (valueIntent != null) {
                    // notification_index picks the event: for example 2 sends 200339 with value 2,
                    // while a missing or 0 index sends 100214.
                    notificationIndex = valueIntent.getIntExtra("notification_index", 0);
                } else {
                    notificationIndex = 0;
                }
                if (notificationIndex > 0) {
                    StatisticManager2.onEventValue(200339, notificationIndex);
                } else {
                    StatisticManager2.onEvent(100214);
                }
                break;
            case ENTRY_ENABLE_IME:
                StatisticManager2.onEvent(100215);
                break;
            case ENTRY_OPEN_IME_FROM_SUCCESS:
                // Also set here because this entry can arrive through onNewIntent, after onCreate
                // has already run handleEntryIntent.
                finishOnReturn = true;
                Intent intent = getIntent();
                int  index;
                if (intent != null) {
                    index = intent.getIntExtra("notification_index", 0);
                } else {
                    index = 0;
                }
                if (index > 0) {
                    StatisticManager2.onEventValue(200473, index);
                }
                break;
            case ENTRY_OPEN_CUSTOM_SKIN: {
                // customSkinOpened makes each activity instance, including a restored one, launch
                // CustomSkinActivity for these entries at most once; its result comes back under
                // 34323.
                if (!customSkinOpened) {
                    String inputType = getIntent().getStringExtra("extra_input_type");
                    Intent customSkinIntent = new Intent(this, CustomSkinActivity.class);
                    if (!TextUtils.isEmpty(inputType)) {
                        customSkinIntent.putExtra("extra_input_type", inputType);
                    }
                    customSkinIntent.putExtra("extra_from", 20);
                    customSkinIntent.putExtra("extra_entry", 1);
                    startActivityForResult(customSkinIntent, 34323);
                    customSkinOpened = true;
                }
                break;
            }
            case 6: {
                if (!customSkinOpened) {
                    Intent launchIntent = getIntent();
                    String inputType = launchIntent.getStringExtra("extra_input_type");
                    // Unlike ENTRY_OPEN_CUSTOM_SKIN, which always passes extra_from 20, this entry
                    // forwards the extra_from of the launching intent, 0 when absent.
                    int from = launchIntent.getIntExtra("extra_from", 0);
                    Intent openIntent = new Intent(this, CustomSkinActivity.class);
                    if (!TextUtils.isEmpty(inputType)) {
                        openIntent.putExtra("extra_input_type", inputType);
                    }
                    openIntent.putExtra("extra_from", from);
                    openIntent.putExtra("extra_entry", 1);
                    startActivityForResult(openIntent, 34323);
                    customSkinOpened = true;
                }
                break;
            }
            case 4:
                StatisticManager2.onEvent(100107);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("had_open_custom_skin_page", customSkinOpened);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The floating window is dismissed only when the screen is stopped without finishing and
        // ProcessChecker reports running.
        if (ProcessChecker.isRunning() && !isFinishing()) {
            FloatingWindow.getInstance(this).dismiss();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL can show the low-memory toast; other levels just reach
        // super.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            String date = SkinPreference.getString(App.requireInstance(), "key_low_memory_show_date", "");
            String curDate = AppUtils.getDateString();

            long lastTime = SkinPreference.getLong(App.requireInstance(), "key_low_memory_show_time", 0);
            long curTime = System.currentTimeMillis();

            // A new date string resets the stored count to 0, so the three-toast limit starts
            // again each day.
            if (!TextUtils.equals(date, curDate)) {
                SkinPreference.putInt(App.requireInstance(), "key_low_memory_show_count", 0);
            }
            int count = SkinPreference.getInt(App.requireInstance(), "key_low_memory_show_count", 0);

            // at most three low-memory toasts a day, five minutes apart
            if (curTime - lastTime > 5 * 60 * 1000 && count < 3) {
                // Example: count 2 and the last toast six minutes ago shows a toast and stores
                // count 3; no more toasts appear until the date changes.
                ToastHelper.getInstance().showResource(R.string.low_memory);
                SkinPreference.putString(App.requireInstance(), "key_low_memory_show_date", curDate);
                SkinPreference.putLong(App.requireInstance(), "key_low_memory_show_time", curTime);
                SkinPreference.putInt(App.requireInstance(), "key_low_memory_show_count", ++count);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            BlockGuideManager.getInstance().resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (RatingPrompt.shouldShow()) {
            RatingPrompt.createDialog(this).show();
        }

        // parseViewIntentEntry runs before handleEntry below, so a Uri entry is handled in this
        // same resume.
        ExternalStrageUtil.scheduleMediaStateUpdate();
        parseViewIntentEntry();
        handleImeStepTwo();

        Intent intent = getIntent();
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The skin reload is delayed by 250 ms after the resume.
                SkinManager.getInstance().reload();
            }
        }, 250);
        DialogManager.getInstance().scheduleCheck();
        if (intent != null) {
            // The entry is handled, then reset to ENTRY_HOME, so a later resume does not repeat
            // launches or events.
            handleEntry(intent.getIntExtra(EXTRA_ENTRY, ENTRY_HOME));
            intent.putExtra(EXTRA_ENTRY, ENTRY_HOME);
        }
        // The menu fragment is checked on every resume; the default theme preview is added only
        // while pendingDefaultTheme is set.
        showIndexFragment();
        showDefaultThemeFragment();

        if (notificationEntry) {
            StatisticHelper.uploadUU(10);
        } else {
            StatisticHelper.uploadUU(25);
        }
    }

    public void onFragmentChanged() {

    }

    private void handleImeStepTwo() {
        // Hides the guide views if needed; the step-two helper starts only when the intent has
        // "open_ime_step2".
        BlockGuideManager.getInstance().hideIfNeeded();
        final Intent intent = getIntent();
        if(intent != null && intent.getBooleanExtra("open_ime_step2",false)){
            ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    BlockGuideManager.getInstance().initHelper();
                    // The flag is cleared inside the delayed run, so a later resume of the same
                    // intent does not start the helper again.
                    intent.putExtra("open_ime_step2",false);
                }
            }, 200);
        }
    }

    private void showDefaultThemeFragment() {
        // The flag is cleared before the enabled check, so when the keyboard is not enabled the
        // preview is skipped for good, not retried.
        if (pendingDefaultTheme) {
            pendingDefaultTheme = false;
            if (InputMethodUtils.isEnabled()) {
                int themeIndex = getIntent().getIntExtra(EXTRA_DEFAULT_THEME_INDEX, 0);
                // An index past the end of the built-in arrays falls back to 0; the same index is
                // used in all five parallel arrays.
                if (themeIndex >= BuiltinSkinLoader.skinThemeIds.length) {
                    themeIndex = 0;
                }
                final Skin skin = new DefaultSkin(BuiltinSkinLoader.skinThemeIds[themeIndex],
                        BuiltinSkinLoader.skinPreviewIds[themeIndex],
                        BuiltinSkinLoader.skinBoxIds[themeIndex],
                        BuiltinSkinLoader.skinIconIds[themeIndex],
                        BuiltinSkinLoader.skinNames[themeIndex]);
                // The theme is applied with mode 5 before the preview fragment is shown, which is
                // why the fragment is marked as already applied.
                skin.applySkin(this, 5);
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    SkinPreviewFragment fragment = (SkinPreviewFragment) fm.findFragmentByTag(SkinPreviewFragment.TAG);
                    if (fragment == null) {
                        fragment = new SkinPreviewFragment();
                    }
                    if (!fragment.isAdded()) {
                        onFragmentChanged();
                        fragment.setShareItem(skin);
                        fragment.setCustomerMode(false);
                        fragment.setDownloadMode(true);
                        fragment.setSkinApplied(true);
                        fragment.setAutoStart(true);

                        // The preview is added over android.R.id.content, above the menu fragment
                        // in fragment_container; exceptions from the transaction are printed and
                        // ignored.
                        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, SkinPreviewFragment.TAG).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void resetFragmentOnBack() {
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 50 ms after back handling: drops any preview fragment still attached and
                // keeps the soft keyboard hidden.
                SkinPreviewFragment skinFragment =
                        (SkinPreviewFragment) getSupportFragmentManager().findFragmentByTag(SkinPreviewFragment.TAG);
                if (skinFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(skinFragment).commit();
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }, 50);

    }

    private void onEntryHandled() {
    }

    /**
     * The menu and the skin grid go into fragment_container; showIndexFragment fills it once the
     * activity resumes, so here the screen is only marked set up.
     */
    private void setupViews() {
        ready = true;
    }

    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.simeji.skins.UPDATE_EMOJI");//表情更新
        intentFilter.addAction("com.facemoji.lite.indian.action.REBUILD_UUID");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, intentFilter);
        }
    }

    private void unregisterUpdateReceiver() {
        if (updateReceiver != null) {
            // Nulled after unregistering, so a second call does nothing.
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    private static class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.baidu.simeji.skins.UPDATE_EMOJI")) {
                // The download cache is cleared before the reload, so the reload sees freshly
                // downloaded emoji.
                EmojiConvenient.getInstance().resetHasDownloadCache();
                EmojiConvenient.getInstance().resetAllAndReload(App.requireInstance(), false);

                if (Logger.enabled) {
                    Logger.debugTag("UPDATE_EMOJI", "skinIndexActivity");
                }
            } else if (TextUtils.equals(action, "com.facemoji.lite.indian.action.REBUILD_UUID")) {
                UserPreference.clearUserId();
            }
        }
    }

    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The prompt is shown only when notifications are off; results come back under request
        // code 107.
        boolean enabled = notificationManager.areNotificationsEnabled();
        if (enabled) {
            return;
        }
        PermissionUtils permissionUtils = new PermissionUtils(this);
        permissionUtils.requestPermissions(this, PermissionUtils.notificationPermissions, 107);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null) {
            return;
        }
        if (permissions.length <= 0 || grantResults.length <= 0) {
            return;
        }
        // Records the denial only when the first permission was refused and the system will no
        // longer show a rationale for it, which is how a refusal that will not be asked about
        // again shows up.
        if (requestCode == 107 && grantResults[0] != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            UserPreference.putBoolean(App.requireInstance(), "permission_notification_denied", true);
        }
    }

    private void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment != null) {
            // Runs a show transaction for the fragment; a null fragment is ignored.
            fragmentManager.beginTransaction().show(fragment).commit();
        }
    }

    private void showIndexFragment() {
        StatisticManager2.onEvent(100038);

        FragmentManager fm = getSupportFragmentManager();
        // Pending commits are run first so findFragmentByTag sees a fragment added earlier, which
        // keeps the menu fragment from being added twice.
        fm.executePendingTransactions();
        List<Fragment> list = fm.getFragments();

        SettingsMenuFragment fragment = (SettingsMenuFragment) fm.findFragmentByTag(SettingsMenuFragment.TAG);
        if (null == fragment) {
            fragment = new SettingsMenuFragment();
        }

        if (!fragment.isAdded()) {
            fm.beginTransaction().add(R.id.fragment_container, fragment, SettingsMenuFragment.TAG).commit();
        }
        // The list was captured before the add above, so only SettingsMenuFragment instances
        // already in the manager are shown here.
        if (list != null) {
            for (Fragment f : list) {
                if (f != null && f instanceof SettingsMenuFragment) {
                    removeFragment(fm, f);
                }
            }
        }
    }
}
