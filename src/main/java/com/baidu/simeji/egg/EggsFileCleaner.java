/*
 * Deletes files in the egg cache directory that the given eggs no longer need. run collects the
 * hashed names of each egg's gif and icon URLs, plus each popName as it stands. It then removes
 * every directory entry whose name is not in that set. Nothing happens when the directory does not
 * exist.
 */
package com.baidu.simeji.egg;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import util.Logger;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util2.FileUtils;

public class EggsFileCleaner implements Runnable {
    private List<EggServerData> eggs;

    public EggsFileCleaner(@NonNull List<EggServerData> eggs) {
        this.eggs = eggs;
    }

    @Override
    public void run() {
        File cacheDir = new File(EggFileCache.cacheDir);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            return;
        }
        Set<String> persistedNames = new HashSet<>();
        for (EggServerData egg : eggs) {
            // gif and icon are iterated directly, so both must be non-null for every egg.
            for (String g : egg.gif) {
                persistedNames.add(EggFileCache.hashName(g));
            }
            for (String g : egg.icon) {
                persistedNames.add(EggFileCache.hashName(g));
            }
            if (!TextUtils.isEmpty(egg.popName)) {
                // popName is added as is, not hashed like the URLs.
                persistedNames.add(egg.popName);
            }
        }
        // Entries include subdirectories, which are matched by name and passed to
        // FileUtils.deleteFile like files.
        File[] files = cacheDir.listFiles();
        for (File f : files) {
            String fileName = f.getName();
            if (!persistedNames.contains(fileName)) {
                FileUtils.deleteFile(f);
                Logger.debugTag("EggsFileCleaner", "isDir:" + f.isDirectory() + ":" + f.getName());
            }
        }
    }
}
