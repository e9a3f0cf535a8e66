/*
 * Serves as a dialog fragment base that applies the NoTitleDialog style when constructed and logs
 * its destruction through App. For requests with code 105 or 0 it records a grant or denial event
 * for the first permission, and it ignores empty results.
 */
package com.baidu.simeji.components;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

public class NoTitleDialogFragment extends DialogFragment {
    public NoTitleDialogFragment() {
        // Set in the constructor so the style is already in place when the dialog is later built;
        // subclasses get it without calling setStyle.
        setStyle(STYLE_NORMAL, R.style.NoTitleDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.logDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null || permissions.length <= 0
                || grantResults.length <= 0) {
            return;
        }
        if (requestCode == 105 || requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StatisticManager2.sendEvent(200635,
                        permissions[0]);
            } else {
                StatisticManager2.sendEvent(200651,
                        permissions[0]);
            }
        }
    }
}
