/*
 * Opens a share dialog for content passed in the launching intent, then closes at once. The dialog
 * appears only when both share_type and share_uri are present. share_from is optional and passed
 * on as the source.
 */
package com.baidu.simeji.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.simeji.components.BaseActivity;

import messenger.ShareContentBuilder;
import messenger.ShareDialogs;

public class MessengerShareActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String shareType = null;
        String shareUri = null;
        String shareMsg = null;
        if (intent != null) {
            shareType = intent.getStringExtra("share_type");
            shareUri = intent.getStringExtra("share_uri");
            shareMsg = intent.getStringExtra("share_from");
        }
        if (shareType != null && shareUri != null) {
            ShareDialogs.show(this, 1, ShareContentBuilder.create(
                    Uri.parse(shareUri), shareType)
                    .setFrom(shareMsg).build());
        }

        // Runs on every path, including a missing intent or missing extras.
        finish();
    }
}
