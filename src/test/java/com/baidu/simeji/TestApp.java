package com.baidu.simeji;

import java.io.File;

/**
 * The Application as Robolectric, the host here, creates it (it takes a "Test" class beside the
 * manifest's one): an installed app always has a native library folder, which Robolectric's
 * ApplicationInfo leaves out and the image library's loader reads at start. Here it is the folder the
 * JVM finds the app's native libraries in (java.library.path: target/native, the stubs/native ones).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        if (getApplicationInfo().nativeLibraryDir == null) {
            File dir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]);
            dir.mkdirs();
            getApplicationInfo().nativeLibraryDir = dir.getPath();
        }
        super.onCreate();
    }
}
