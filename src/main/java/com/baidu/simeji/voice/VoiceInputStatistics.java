/*
 * Counts words and inputs for one voice input cycle and sends statistics events through
 * StatisticManager2. recordInput counts words only on the first accepted input of a cycle, and it
 * increments the input count on every accepted call. reportVoiceResult sends both counts, and
 * reset() starts a new cycle. reportVoiceTrigger and reportVoiceCommit send the same event id, and
 * each can mark VoiceManager as reported.
 */
package com.baidu.simeji.voice;

import android.text.TextUtils;

import com.android.inputmethod.latin.RichInputConnection;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.gclub.global.lib.task.bolts.Task;

import java.util.concurrent.Callable;

public class VoiceInputStatistics {

    /**
     * wordCount and inputCount are package-visible and are cleared only by reset().
     */
    int wordCount = 0;
    int inputCount = 0;
    String lastCommittedText; // 当前输入周期内最后上屏的文本

    public void recordInput(CharSequence content, RichInputConnection ic, int startCursor, int endCursor) {
        if (TextUtils.isEmpty(content) || (ic == null)) {
            return;
        }
        int currentCursor = ic.getCursorPosition();
        // Input is counted only while the cursor lies within startCursor..endCursor, inclusive at
        // both ends.
        if ((currentCursor < startCursor) || (currentCursor > endCursor)) {
            return;
        }
        // 统计单词数
        if (wordCount == 0) {
            String input = content.toString();
            String[] words = input.split(" ");
            if ((words != null) && (words.length > 0)) {
                for (int i = 0; i < words.length; i++) {
                    String temp = words[i];
                    if (temp.isEmpty()) {
                        continue;
                    }
                    char lastChar = temp.charAt(temp.length() - 1);
                    if ((lastChar == '!') || (lastChar == ',') || (lastChar == '.') || (lastChar == '?')) {
                        wordCount++;
                    }
                    wordCount++;
                }
            }
        }
        // 统计输入次数
        inputCount++;
    }

    public boolean hasRecordedWords() {
        return (wordCount > 0) && (inputCount >= 0);
    }

    public void reset() {
        wordCount = 0;
        inputCount = 0;
    }

    /**
     * 语音功能触发上报
     *
     * @param ic
     * @param content
     * @param startCursor
     */
    public void reportVoiceTrigger(RichInputConnection ic, String content, int startCursor) {

        boolean isVoiceInputing = VoiceManager.getInstance().isVoiceInputting();

        if ((ic == null) || isVoiceInputing || TextUtils.isEmpty(content)) {
            return;
        }

        int currentCursor = ic.getCursorPosition();

        // A moved cursor marks the trigger as reported without sending an event.
        if (currentCursor != startCursor) {
            VoiceManager.getInstance().setReported(true);
            return;
        }

        if (!isVoiceInputing) {
            VoiceManager.getInstance().setReported(true);
            // Config lookup and sending run off the calling thread. The engine string is
            // model/pid/url of the config for the last used model, or of the cached config when
            // there is no last model, or empty if no config is found.
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    VoiceConfigItem currentConfig;
                    String lastModel = VoiceManager.getInstance().getLastModel();
                    if (TextUtils.isEmpty(lastModel)) {
                        currentConfig = VoiceLanguageEngineUtil.getCachedConfig();
                    } else {
                        currentConfig = VoiceLanguageEngineUtil.findConfigByModel(lastModel);
                    }
                    String engineInfo;
                    if (currentConfig != null) {
                        engineInfo = currentConfig.model + "/" + currentConfig.pid + "/" + currentConfig.url;
                    } else {
                        engineInfo = "";
                    }
                    String params = "&keyboard=" + VoiceLanguageEngineUtil.joinSubtypeLanguages("&") + "&engine=" + engineInfo;
                    StatisticManager2.sendEvent(200640, content + params);
                    return null;
                }
            });
        }
    }

    public void reportVoiceCommit(String commitText, RichInputConnection ic, int startCursor, int endCursor, String kbd, String dict) {
        if (TextUtils.isEmpty(commitText)) {
            return;
        }
        if (ic == null) {
            return;
        }
        int currentCursor = ic.getCursorPosition();

        if ((currentCursor < startCursor) || (currentCursor > endCursor)) {
            return;
        }

        // lastCommittedText is not cleared by reset(), so text equal to the previous commit is not
        // reported twice in a row, even across cycles.
        if (commitText.equals(lastCommittedText)) {
            return;
        }

        lastCommittedText = commitText;
        String params = "&keyboard=" + kbd + "&engine=" + dict;
        StatisticManager2.sendEvent(200640, commitText + params);
        VoiceManager.getInstance().setReported(true);
    }

    public void reportVoiceResult() {
        //上报识别结果
        StatisticManager2.onEventValue(200538, wordCount);
        // The second value is min(inputCount, wordCount); e.g. 4 words over 2 inputs sends 4 and
        // then 2.
        int smaller = inputCount > wordCount ? wordCount : inputCount;
        StatisticManager2.onEventValue(200539, smaller);
    }
}
