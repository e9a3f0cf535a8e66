/*
 * Defines the voice feature's fixed endpoints, supported locales and recording directories as
 * static constants, picking the test or production value from ServerEnvironment when the class
 * loads; the directory fields need App.requireInstance() to work at that moment.
 */
package com.baidu.simeji.voice;

import android.os.Environment;

import app.debug.ServerEnvironment;
import app3.ApiUrls;

import com.baidu.simeji.App;

public class VoiceConstants {

    public static final String serverUrl;
    static {
        if (ServerEnvironment.isTest()) {
            serverUrl = "http://10.242.90.32:8087/v2";
        } else {
            serverUrl = "https://speech.voice-service.example/v2";
        }
    }



    public static final String voicePredictUrl = ApiUrls.BASE_URL + "voice/predict?text=";

    public static final String[] supportedLocales = {"en_US", "en_CA", "en_GB"};

    public static final String recordDir     = App.requireInstance().getFilesDir().getAbsolutePath()
            + "/record/";
    public static final String snAndVoiceDir = recordDir + "snandvoice";
    /**
     * In the test environment voice recordings go under external storage; otherwise they share the
     * private files directory with recordDir.
     */
    public static final String voiceRecordDir = (ServerEnvironment.isTest() ?
                    Environment.getExternalStorageDirectory()
            : App.requireInstance().getFilesDir().getAbsolutePath())
            + "/record/voice";
}
