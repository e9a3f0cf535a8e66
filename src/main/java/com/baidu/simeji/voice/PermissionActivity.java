/*
 * Asks the user for runtime permissions, and can be started from a non-activity context through
 * FLAG_ACTIVITY_NEW_TASK. start() puts the permission array into the intent. onCreate reads the
 * array and builds the requester, onResume sends the request with code 64, and
 * onRequestPermissionsResult logs the outcome and finishes. Stopping or destroying the activity
 * also finishes it.
 */
package com.baidu.simeji.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.permission.PermissionManager;
import app.permission.PermissionUtils;
import prefs.UserPreference;
import util.ToastHelper;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

public class PermissionActivity extends Activity {

    private PermissionUtils permissionRequester;

    private String[] permissions;

    /**
     * Shows a tip and logs the denial event. It then stores a preference flag saying voice
     * permission was denied, and closes.
     */
    private void onPermissionDenied() {
        ToastHelper.getInstance().show2(getResources().getString(R.string.voice_permission_tip));
        StatisticManager2.onEvent(102039);
        UserPreference.putBoolean(App.requireInstance(), "permission_voice_denied", true);

        finish();
    }

    private void onPermissionCancelled() {
        StatisticManager2.onEvent(102038);

        finish();
    }

    public static void start(@NonNull Context context, @NonNull String[] permissions) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permission_tag", permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra("permission_tag")) {
            setContentView(R.layout.activity_empty_for_permission);

            permissions = getIntent().getStringArrayExtra("permission_tag");
            permissionRequester = new PermissionUtils(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request counts as granted only if the code is 64, every result is granted and the
        // first permission is now held. Any other outcome, including an empty array, goes to the
        // denied path.
        if (permissions!= null && permissions.length > 0 && requestCode == 64 && PermissionManager.getInstance().allGranted(grantResults) && permissionRequester != null && permissionRequester.hasPermission(this, permissions[0])){
            onPermissionCancelled();
        } else {
            onPermissionDenied();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The requester is null when onCreate finished early for a missing extra, so no request is
        // made then.
        if (permissionRequester != null) {
            permissionRequester.requestPermissions(this, permissions, 64);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
