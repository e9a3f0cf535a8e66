package com.baidu.simeji;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import app3.LoadDexApplication;

/**
 * Runs in the ":preloaddex" process while the main process waits (LoadDexApplication.waitForDexLoad):
 * installs the secondary dex files off the main thread, records the dex digest the waiting process
 * polls for, and closes.
 */
public class LoadDexActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Application app = getApplication();
                MultiDex.install(app);
                if (app instanceof LoadDexApplication) {
                    ((LoadDexApplication) app).saveDexDigest();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, "load-dex").start();
    }

    @Override
    public void onBackPressed() {
        // Startup waits for the dex; leaving early is not offered.
    }
}
