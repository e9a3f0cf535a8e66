/*
 * Debug screen whose toggles read and write debug flags in UserPreference and DebugPrefs, and
 * whose buttons open dialogs that change the MonkeyBarrier and ServerEnvironment settings.
 * onCreate loads each toggle's stored state before the listeners can react, and the same activity
 * serves as both the checked-change and the click listener, dispatching on view id. It also shows
 * build and user information. It also offers public View handlers that block the thread, run a
 * package clear command, throw a crash or pass three emoji paths to CryptoUtils.encrypt.
 */
package com.baidu.simeji.debug;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.debug.DebugPrefs;
import app.debug.MonkeyBarrier;
import app.debug.ServerEnvironment;
import app.debug2.DebugSettings;
import app.util2.CryptoUtils;
import app3.ApiUrls;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;

import prefs.UserPreference;

import java.io.IOException;

import util.Logger;
import util.ToastHelper;

public class DebugActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private ToggleButton mixedToggle;

    private ToggleButton statisticToggle;

    private ToggleButton miniLoadToggle;

    private ToggleButton developerToggle;

    private ToggleButton monkeySugToggle;

    private View dialogView;

    private Button monkeyBarrierButton;

    private Button serverEnvButton;

    /**
     * Static, so its value is shared by every instance of this activity; onResume copies it into
     * statisticToggle.
     */
    private static boolean statisticEnabled;

    /**
     * Starts the command without waiting for it and returns the Process, or null when exec throws
     * an IOException.
     */
    public static Process execCommand(String cmd) {
        Process process = null;
        try {
            // start a new process and exec a command
            process = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            Logger.logStackTrace(e);
        }
        return process;
    }

    private void showMonkeyBarrierDialog() {
        int checked = MonkeyBarrier.getBarrier();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The currently stored barrier index is preselected, and picking an item stores the new
        // index, refreshes the button label and closes the dialog.
        dialog.setSingleChoiceItems(MonkeyBarrier.NAMES, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MonkeyBarrier.setBarrier(which);
                monkeyBarrierButton.setText(MonkeyBarrier.getBarrierName());
                dialogInterface.dismiss();
            }
        });

        dialog.create().show();

    }

    private void showServerEnvDialog() {
        int checked = ServerEnvironment.getEnvironment();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // labels is a copy of ServerEnvironment.NAMES, so the writes below change only this dialog's
        // labels.
        final String[] labels = ServerEnvironment.NAMES.clone();
        String custom_domain = DebugSettings.getCustomDomain();
        labels[3] = custom_domain != null ? custom_domain : "http://qatest.example/";
        // index 3 is the custom domain entry
        if(checked != 3){
            // Example: if environment 1 is selected, its label becomes the name followed by the
            // current base URL in square brackets; the custom entry is left alone because it
            // already shows the domain.
            labels[checked] += ("[" + ApiUrls.baseUrl + "]");
        }
        dialog.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ServerEnvironment.setEnvironment(DebugActivity.this, which);
                serverEnvButton.setText(ServerEnvironment.getEnvironmentName());
                dialogInterface.dismiss();

            }
        });
        // The neutral button opens a second dialog whose text field starts with the label shown
        // for entry 3.
        dialog.setNeutralButton("编辑自定义域名", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                EditText editText = new EditText(DebugActivity.this);
                editText.setText(labels[3]);
                AlertDialog.Builder dialog = new AlertDialog.Builder(DebugActivity.this);
                dialog.setView(editText);
                dialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving stores the typed domain and then switches to environment 3, the
                        // custom entry, using the application instance as context.
                        DebugSettings.setCustomDomain(editText.getText().toString());
                        ServerEnvironment.setEnvironment(App.requireInstance(), 3);
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });
        dialog.create().show();

    }

    private void setNotificationMode(final int i) {
    }

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);

        setContentView(R.layout.activity_debug);

        mixedToggle = (ToggleButton) findViewById(R.id.tbMixed);

        statisticToggle = (ToggleButton) findViewById(R.id.tbStatistic);

        miniLoadToggle = (ToggleButton) findViewById(R.id.tbMiniLoad);

        developerToggle = (ToggleButton) findViewById(R.id.tbDeveloper);

        monkeySugToggle = (ToggleButton) findViewById(R.id.tbMonkeySug);

        dialogView = findViewById(R.id.tbDialog);

        monkeyBarrierButton = (Button) findViewById(R.id.btn_monkey_barrier);

        serverEnvButton = (Button) findViewById(R.id.btn_server_environment);

        mixedToggle.setOnCheckedChangeListener(this);

        miniLoadToggle.setOnCheckedChangeListener(this);

        statisticToggle.setOnCheckedChangeListener(this);

        developerToggle.setOnCheckedChangeListener(this);

        monkeySugToggle.setOnCheckedChangeListener(this);

        dialogView.setOnClickListener(this);

        monkeyBarrierButton.setOnClickListener(this);

        serverEnvButton.setOnClickListener(this);

        findViewById(R.id.tbNotification).setOnClickListener(this);

        findViewById(R.id.tbNotification_1).setOnClickListener(this);

        findViewById(R.id.tbNotification_2).setOnClickListener(this);

        findViewById(R.id.tbNotification_3).setOnClickListener(this);

        // Compares the stored area code with "IN" (null when unset), and a match forces the mixed
        // toggle on whatever the stored flag says.
        boolean area = TextUtils.equals(UserPreference.getString(this, "key_current_area", null), "IN");

        boolean mixedEnabled = area || UserPreference.getBoolean(this, "debug_switch_mixed", false);

        // The listeners are already registered, so when setChecked changes a toggle's state
        // onCheckedChanged fires. For example, area "IN" with the flag stored false writes
        // debug_switch_mixed as true.
        mixedToggle.setChecked(mixedEnabled);

        boolean developerEnabled = UserPreference.getBoolean(this, "debug_switch_developer", false);
        developerToggle.setChecked(developerEnabled);

        boolean monkeySugBarrier = DebugPrefs.getInstance(this).getMonkeySugBarrier(false);
        monkeySugToggle.setChecked(monkeySugBarrier);

        boolean miniEnabled = UserPreference.getBoolean(this, "key_debug_user_with_mini_dic_in_force", false);
        miniLoadToggle.setChecked(miniEnabled);

        TextView uid = (TextView) findViewById(R.id.tvUid);
        uid.setText(UserPreference.getOrCreateUserId(this));
        uid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the id again from preferences instead of from the TextView, then puts it
                // on the clipboard and shows a toast.
                String uid = UserPreference.getOrCreateUserId(App.requireInstance());
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(uid);
                ToastHelper.getInstance().show2("复制uid成功:" + uid);

            }
        });

        // The null check guards only the two resource lookups; the version line reads the backend
        // and dictionary versions from string resources.
        final Resources resources = App.requireInstance().getResources();
        if (resources != null) {
            TextView versionView = (TextView) findViewById(R.id.tvDicVer);
            versionView.setText("后端: " + resources.getString(R.string.so_version) + "  词典:" + resources.getString(R.string.dic_version));
        }

        TextView versionFWView = (TextView) findViewById(R.id.tvGlFrameworkVer);

        // The version name and code shown here are fixed literals, not read from the package.
        versionFWView.setText(String.format("Ver_Name:%s ,Ver_Code:%s", "1.2.0.11", 12011));

        monkeyBarrierButton.setText(MonkeyBarrier.getBarrierName());

        serverEnvButton.setText(ServerEnvironment.getEnvironmentName());

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle writes to the same key onCreate reads; statisticToggle has no case here, so
        // toggling it stores nothing.
        switch (buttonView.getId()) {
            case R.id.tbMixed:
                UserPreference.putBoolean(this, "debug_switch_mixed", buttonView.isChecked());
                break;
            case R.id.tbMiniLoad:
                UserPreference.putBoolean(this, "key_debug_user_with_mini_dic_in_force", buttonView.isChecked());
                break;
            case R.id.tbDeveloper:
                UserPreference.putBoolean(this, "debug_switch_developer", buttonView.isChecked());
                break;
            case R.id.tbMonkeySug:
                DebugPrefs.getInstance(this).setMonkeySugBarrier(buttonView.isChecked());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_monkey_barrier:
                showMonkeyBarrierDialog();
                break;
            case R.id.btn_server_environment:
                showServerEnvDialog();
                break;
            case R.id.tbNotification:
                setNotificationMode(0);
                break;
            case R.id.tbNotification_1:
                setNotificationMode(1);
                break;
            case R.id.tbNotification_2:
                setNotificationMode(2);
                break;
            case R.id.tbNotification_3:
                setNotificationMode(3);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the statistic toggle shows the static flag's value each time
        // the screen comes back.
        statisticToggle.setChecked(statisticEnabled);
    }

    public void onClickAnr(View view) {
        try {
            // Blocks the calling thread for 120 seconds (1000 ms × 120).
            Thread.sleep(1000 * 120);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void onClickClearData(View view) {
        // Passes "pm clear" plus this app's package name to execCommand and neither waits for the
        // process nor checks its result.
        execCommand("pm clear " + getPackageName());
    }

    public void onClickCrash(View view) {
        throw new RuntimeException("test crash");
    }

    public void onClickEncrpt(View view) {
        // All three paths sit in the same "emoji" subdirectory and are passed one after another to
        // CryptoUtils.encrypt.
        String file = ExternalStrageUtil.getSubDirectory(this, "emoji").toString() + "/com.adamrocker.android.input.simeji.global.emoji.facemoji.android";
        String emojioneDir = ExternalStrageUtil.getSubDirectory(this, "emoji").toString() + "/com.adamrocker.android.input.simeji.global.emoji.facemoji.emojione";
        String twemojiDir = ExternalStrageUtil.getSubDirectory(this, "emoji").toString() + "/com.adamrocker.android.input.simeji.global.emoji.facemoji.twemoji";

        CryptoUtils.encrypt(file);
        CryptoUtils.encrypt(emojioneDir);
        CryptoUtils.encrypt(twemojiDir);

    }
}
