/*
 * Entry screen for share requests: onCreate parses the launching intent into ShareInfo, logs its
 * source, and either forwards to SkinIndexActivity with a matching entry code or finishes at once.
 * onActivityResult handles a picked file by opening the share dialog for it.
 */
package com.baidu.simeji.skins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.BaseActivity;

import java.io.File;

import messenger.ShareContentBuilder;
import messenger.ShareDialogs;
import messenger.ShareInfo;

public class MessengerEntryActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity stays open only while a share dialog was started; every other outcome,
        // including a cancelled result or an OK result with no data, finishes it.
        boolean handled = false;
        if (resultCode == Activity.RESULT_CANCELED) {
            handled = false;
        } else if (data != null) {
            String res = data.getStringExtra("file");
            String type = data.getStringExtra("type");
            // Both "file" (a local path, turned into a file Uri) and "type" must be non-empty to
            // share; the share is always tagged with the source "sticker".
            if (!TextUtils.isEmpty(res) && !TextUtils.isEmpty(type)) {
                ShareDialogs.share(this, ShareContentBuilder.create(Uri.fromFile(new File(res)), type).setSource("sticker").build());
                handled = true;
            }
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareInfo shareInfo = ShareDialogs.parseIntent(getIntent());
        String type = shareInfo == null ? null : shareInfo.source;
        if (shareInfo != null && type != null) {
            // The event is sent with the raw source string before it is mapped, so unknown sources
            // are logged as well.
            StatisticManager2.sendEvent(200305, type);
            // Sources with no case keep -1 and, like "custom_skin", "default_skin", "sticker" and
            // "keyboard_gif", reach the default branch, which logs 100265 and finishes.
            int entryCode = -1;
            switch (type) {
                case "ranking_quiz":
                    entryCode = 1;
                    break;
                case "custom_skin":
                    entryCode = 2;
                    break;
                case "default_skin":
                    entryCode = 3;
                    break;
                case "download_skin":
                    entryCode = 0;
                    break;
                case "sticker":
                    entryCode = 4;
                    break;
                case "keyboard_gif":
                    entryCode = 5;
                    break;
            }
            switch (entryCode) {
                case 0: {
                    // "download_skin" opens the skin screen with entry 10 and "ranking_quiz" with
                    // entry 8; CLEAR_TASK with NEW_TASK replaces that task's stack with a fresh
                    // SkinIndexActivity.
                    Intent intent = new Intent(this, SkinIndexActivity.class);
                    intent.putExtra("extra_entry", 10);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 1: {
                    Intent intent = new Intent(this, SkinIndexActivity.class);
                    intent.putExtra("extra_entry", 8);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                }
                default:
                    StatisticManager2.onEvent(100265);
                    finish();
                    break;
            }
        } else {
            StatisticManager2.onEvent(100265);
            finish();
        }
    }
}
