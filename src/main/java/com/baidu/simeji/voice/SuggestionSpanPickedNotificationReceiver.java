/*
 * Handles a broadcast sent when a suggestion span is picked, carrying the text before and after
 * the pick. Every pick is counted. Only picks whose new text starts with an emoji character go on
 * to log the before|after pair and act on the active keyboard. For those picks, the word composer
 * is reset and composing text is finished. In the two listed app packages, the picked text is also
 * deleted before the cursor and committed again.
 */
package com.baidu.simeji.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import emoji.EmojiUtils;
import util.Logger;

public class SuggestionSpanPickedNotificationReceiver extends BroadcastReceiver {
    private final static String logTag = "SuggestionSpanPickedNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String before = intent.getStringExtra("before");
        String after = intent.getStringExtra("after");
        int hashCode = intent.getIntExtra("hashcode", -1);

        Logger.debugTag(logTag, "onReceive : before " + before + ", after : " + after + ", hashCode : " + hashCode);

        StatisticManager2.onEvent(100477);

        // A null or empty new text counts as non-emoji, and handling ends here.
        if (!TextUtils.isEmpty(after) && EmojiUtils.isEmojiCodePoint(after.charAt(0))) {
            StatisticManager2.onEvent(100479);
            StatisticManager2.sendEvent(200341, before + "|" + after);
        } else {
            StatisticManager2.onEvent(100478);
            return;
        }

        SimejiIME simejiIME = InputViewSwitcher.getInstance().getIme();
        if (simejiIME != null) {
            String packageName = simejiIME.getCurrentInputEditorInfo().packageName;
            switch (packageName) {
                case "com.facebook.katana":
                case "com.facebook.orca":
                    if (EmojiUtils.isEmojiCodePoint(after.charAt(0))) {
                        simejiIME.getKeyboardState().getWordComposer().reset();
                        simejiIME.getRichInputConnection().finishComposingText();
                        // Deletes as many chars before the cursor as the picked text holds, then
                        // commits the same text, so it is entered again through the keyboard's own
                        // connection.
                        simejiIME.getRichInputConnection().deleteTextBeforeCursor(after.length());
                        simejiIME.getRichInputConnection().commitText(after, 1);
                    }
                    return;
                default:
            }
            if (EmojiUtils.isEmojiCodePoint(after.charAt(0))) {
                simejiIME.getKeyboardState().getWordComposer().reset();
                simejiIME.getRichInputConnection().finishComposingText();
            }
        }
    }
}
