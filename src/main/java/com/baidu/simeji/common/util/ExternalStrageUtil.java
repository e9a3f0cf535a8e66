/*
 * Resolves and caches the app's storage directories, choosing between shared external storage and
 * private internal storage, and answers mount-state and free-space questions. Directory lookups
 * such as getSubDirectory and getFilesPath first read the cached mediaMounted flag, then try an
 * external location. They fall back to an internal one whenever the external path is missing or
 * unwritable, so callers get a directory back. The cached File fields are filled lazily on first
 * use and reused by later calls without a recheck. The mount flag is refreshed by
 * SdBroadCastReceiver, by the permission-result handler and by scheduleMediaStateUpdate, which
 * reads the state on a worker thread.
 */
package com.baidu.simeji.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app3.CommonApplication;

import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;

import prefs.UserPreference;

import util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于处理 note's file system
 */
public class ExternalStrageUtil {
    /**
     * Filled on the first call of getAppDirParent; only its parent, the app's private data
     * directory, is handed out.
     */
    private static volatile File appDir;//data/data/${pack_name}/app_dir
    /**
     * Internal files directory, cached by getFilesDirectory and used as getFilesPath's last
     * fallback.
     */
    private static volatile File filesDir;

    /**
     * Filled once by getExternalStorageDirectory and never re-read from Environment afterwards,
     * even if storage changes.
     */
    private static volatile File externalStorageDir;

    /**
     * Parent of the external cache directory, set the first time the platform returns one; later
     * calls rebuild "cache" under it instead of asking the platform again.
     */
    private static volatile File externalCacheParent;

    /**
     * Same role as externalCacheParent, but for the external files directory used by
     * getExternalFilesDirectory.
     */
    private static volatile File externalFilesParent;

    /**
     * Appended both to the internal files directory and to the shared-storage root; it carries its
     * own leading separator so it can be concatenated straight onto a path.
     */
    public static final String uidFolderName = File.separator + "._u_i_d_f_k";

    /**
     * Three-state cache of the external mount state: null means not yet known, so the next
     * directory lookup queries Environment and stores the answer; after that the stored value is
     * used until a receiver or update call replaces it.
     */
    private static volatile Boolean mediaMounted = null;

    static void setMediaMounted(Boolean state) {
        mediaMounted = state;
    }

    /**
     * Only request codes 105 and 0 are handled, and only the first grant result is read. On a
     * grant the mount flag is refreshed in the background, and a broadcast limited to this package
     * announces that storage is available. Any exception while doing so is logged, not rethrown.
     */
    public static void onStoragePermissionResult(Context context, int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        if (context == null || permissions == null || grantResults == null) {
            return;
        }
        boolean store = requestCode == 105 || requestCode == 0;
        if (store && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                scheduleMediaStateUpdate();
                Intent intent = new Intent("sdcard.available.action");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Logger.errorTag("ExternalStrageUtil", e.getMessage());
            }
        }
    }

    /**
     * Reports false instead of throwing when Environment fails.
     */
    public static boolean isExternalStorageMounted() {
        try {
            return "mounted".equals((Environment.getExternalStorageState()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the external or fallback cache directory, the internal cache directory and five
     * named working directories. Resolving each name through getSubDirectory may itself create
     * that directory before it is deleted. Return values are ignored, so a failure only stops the
     * rest of the tree where it happened.
     */
    public static void clearCaches(Context context) {

        List<String> list = new ArrayList<String>();

        deleteRecursively(ExternalStrageUtil.getCacheDirectory(context));
        deleteRecursively(context.getCacheDir());

        list.add("gif");
        list.add("gif_send");
        list.add("tmp");
        list.add("fresco_main");
        list.add("okhttp_cache");

        File file = null;
        for (String child : list) {
            file = ExternalStrageUtil.getSubDirectory(context, child);
            deleteRecursively(file);
        }

    }

    //not allow to delete "dict" dir.
    private static boolean deleteRecursively(File file) {
        // Depth-first delete that returns false as soon as one entry cannot be removed, leaving
        // that entry's later siblings in place. A directory named "dict" is never descended into,
        // so it is removed only when already empty. If it has contents its delete fails, and the
        // false travels up and halts the remaining deletions in every enclosing directory.
        if (file == null) {
            return false;
        }

        if (file.isDirectory()) {
            if (!file.getName().equals("dict")) {
                String[] children = file.list();
                // A null from list(), as for an unreadable directory, skips the loop and goes
                // straight to delete.
                for (int i = 0; children != null && i < children.length; i++) {
                    boolean success = deleteRecursively(new File(file, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Unlike isExternalStorageMounted, any exception from Environment reaches the caller.
     */
    public static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private static long getAvailableBytes(String path) {
        StatFs stat = new StatFs(path);
        stat.restat(path);
        // The block count is widened to long before multiplying so large volumes don't overflow
        // int: 2,000,000 free blocks of 4096 bytes is 8,192,000,000 bytes, beyond
        // Integer.MAX_VALUE.
        long availableBytes = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
        return availableBytes;
    }

    /**
     * Returns the parent of the directory Context.getDir gives, which createDirectory uses as the
     * base for its "app_" folders; null only when getDir returned null.
     */
    public static File getAppDirParent(Context context) {
        if (appDir == null) {
            appDir = context.getDir(null, Context.MODE_PRIVATE);//data/data/${pack_name}/app_dir
        }
        if (appDir != null && Logger.enabled) {
            Logger.debugTag("ExternalStrageUtil", "Dir Path:" + appDir.getAbsolutePath());
        }
        if (appDir != null) {
            return appDir.getParentFile();
        }
        return null;
    }

    /**
     * The first successful call returns the platform's external cache directory directly and
     * remembers its parent. Later calls rebuild "<parent>/cache" and recreate it if it was
     * removed, for example by clearCaches. While the platform keeps returning null, nothing is
     * cached, each call asks again, and null is returned.
     */
    public static File getExternalCacheDirectory() {
        File cacheDir = null;
        if (externalCacheParent == null) {
            cacheDir = CommonApplication.requireApplication().getExternalCacheDir();
            if (cacheDir != null) {
                externalCacheParent = cacheDir.getParentFile();
            }
        } else {
            cacheDir = new File(externalCacheParent, "cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

        if (externalCacheParent != null && Logger.enabled) {
            Logger.debugTag("ExternalStrageUtil", "ExternalCacheDir Path:" + externalCacheParent.getAbsolutePath());
        }

        return cacheDir;
    }

    /**
     * Tries up to three locations, each only when the previous one gave null: the external cache
     * directory, a cache folder under shared storage when that is mounted, and finally an internal
     * app_cache directory from createDirectory. An exception in the first step is printed and
     * treated as null.
     */
    @NonNull
    public static File getCacheDirectory(Context context) {
        File file = null;
        try {
            file = getExternalCacheDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getExternalCacheDirectory() may return null instead of throwing an exception
        if (file == null && isExternalStorageMounted()) {
            file = new File(getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + "cache");
            FileUtils.ensureDir(file.getAbsolutePath());
        }

        //external cache dir also return null.
        if (file == null) {
            file = createDirectory(context, "cache");
        }

        return file;
    }

    public static File getExternalFilesDirectory(@NonNull Context context) {
        File filesDir = null;
        if (externalFilesParent == null) {
            filesDir = context.getExternalFilesDir(null);
            if (filesDir != null) {
                externalFilesParent = filesDir.getParentFile();
            }
        } else {
            filesDir = new File(externalFilesParent, "files");
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
        }

        if (externalFilesParent != null && Logger.enabled) {
            Logger.debugTag("ExternalStrageUtil", "ExternalFilesDir Path:" + externalFilesParent.getAbsolutePath());
        }

        return filesDir;
    }

    /**
     * Resolves a named working directory. When the cached flag says storage is mounted, a fixed
     * package's files folder on shared storage is used if that package's data directory exists and
     * the key_use_own_cache_dir preference is off. Otherwise the app's own external files
     * directory is used, or a hand-built path if that lookup throws. The choice is created, and if
     * it still doesn't exist or isn't writable the internal fallback wins. Example: "gif" while
     * unmounted gives <data dir>/app_gif.
     */
    @NonNull
    public static File getSubDirectory(Context context, String childDirName) {
        File file = null;
        // The volatile is read once into a local so the whole call works on one value, and an
        // unknown state is resolved and stored for later callers.
        boolean mounted = mediaMounted == null ? isExternalStorageMounted() : mediaMounted;
        mediaMounted = mounted;

        if (mounted) {
            if (new File(getExternalStorageDirectory() + "/Android/data/facemoji.keyboard").exists()
                    && !useOwnCacheDir(context)) {
                file = new File(getExternalStorageDirectory() + "/Android/data/facemoji.keyboard/files/"
                        + childDirName);
            } else {
                try {
                    // If getExternalFilesDirectory returns null, File treats the child name as a
                    // relative path; the existence and writability check below then decides
                    // whether the internal fallback is used.
                    file = new File(getExternalFilesDirectory(context), childDirName);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                if (file == null) {
                    file = new File(getExternalStorageDirectory() + "/Android/data/"
                            + context.getPackageName() + "/files/" + childDirName);
                }
            }
            FileUtils.ensureDir(file.getAbsolutePath());
        }

        if (file == null || !file.exists() || !file.canWrite()) {
            file = createDirectory(context, childDirName);
        }
        return file;
    }

    /**
     * Same selection as getSubDirectory, but for the files root itself, returning an absolute path
     * and falling back to the internal files directory. A null from getExternalFilesDirectory
     * makes getAbsolutePath throw; the catch reports it and the hand-built path is used.
     */
    @NonNull
    public static String getFilesPath(Context context) {
        File file = null;
        boolean mounted = mediaMounted == null ? isExternalStorageMounted() : mediaMounted;
        mediaMounted = mounted;

        if (mounted) {
            if (new File(getExternalStorageDirectory() + "/Android/data/facemoji.keyboard").exists()
                    && !useOwnCacheDir(context)) {
                file = new File(getExternalStorageDirectory() + "/Android/data/facemoji.keyboard/files/");
            } else {
                try {
                    file = new File(getExternalFilesDirectory(context).getAbsolutePath());
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                if (file == null) {
                    file = new File(getExternalStorageDirectory() + "/Android/data/"
                            + context.getPackageName() + "/files/");
                }
            }
            FileUtils.ensureDir(file.getAbsolutePath());
        }

        if (file == null || !file.exists() || !file.canWrite()) {
            file = getFilesDirectory(context);
        }

        return file.getAbsolutePath();
    }

    public static final File getExternalStorageDirectory() {
        if (externalStorageDir == null) {
            externalStorageDir = Environment.getExternalStorageDirectory();
        }
        if (externalStorageDir != null && Logger.enabled) {
            Logger.debugTag("ExternalStrageUtil", "ExternalStorageDir Path:" + externalStorageDir.getAbsolutePath());
        }
        return externalStorageDir;
    }

    /**
     * Total bytes of shared storage, or 0 when it isn't mounted or StatFs rejects the path with
     * IllegalArgumentException.
     */
    public static long getTotalStorageSize() {
        boolean sdCardExist = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
        long result = 0;
        if (sdCardExist) {
            try {
                result = getTotalBytes(Environment.getExternalStorageDirectory().getPath());
            } catch (IllegalArgumentException e) {
                Logger.errorTag("ExternalStrageUtil", e.getMessage());
            }
        }
        return result;
    }

    @NonNull
    public static File getFilesDirectory(Context context) {
        //note, 此函数永远不会返回 null
        if (filesDir == null) {
            filesDir = context.getFilesDir();
        }
        if (filesDir != null && Logger.enabled) {
            Logger.debugTag("ExternalStrageUtil", "FilesDir Path:" + filesDir.getAbsolutePath());
        }
        return filesDir;
    }

    /**
     * For a plain name, builds "<data dir>/app_<name>", the same naming Context.getDir uses, and
     * falls back to getDir itself when the data directory is unknown. Example: "cache" gives <data
     * dir>/app_cache. The mkdirs result is not checked.
     */
    public static File createDirectory(Context context, String newDirName) {
        File dir;
        if (newDirName.contains(File.separator)) {
            File parent = new File(getFilesDirectory(context), newDirName);
            dir = new File(parent.getAbsolutePath(), newDirName);
        } else {
            File parent = getAppDirParent(context);
            if (parent != null) {
                dir = new File(parent, "app_" + newDirName);
            } else {
                dir = context.getDir(newDirName, Context.MODE_PRIVATE);//data/data/${pack_name}/app_dir
            }
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Free bytes on shared storage, or 0 when it is unmounted or the path is rejected.
     */
    public static long getExternalAvailableSize() {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        long result = 0L;
        if (sdCardExist) {
            try {
                result = getAvailableBytes(Environment.getExternalStorageDirectory().toString());
            } catch (IllegalArgumentException e) {
                Logger.debugTag("ExternalStrageUtil", e.toString());
            }
        }
        return result;
    }

    private static long getTotalBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        StatFs stat = new StatFs(path);

        long totalBytes = ((long) stat.getBlockCount()) * stat.getBlockSize();
        return totalBytes;
    }

    /**
     * Checks the internal data partition, not shared storage, and needs strictly more free bytes
     * than requested: asking for exactly the free amount returns false.
     */
    public static boolean hasEnoughSpace(long space) {
        return getAvailableBytes(Environment.getDataDirectory().getPath()) > space;
    }

    /**
     * When true, directory lookups skip the other package's folder and use this app's own external
     * files directory.
     */
    private static boolean useOwnCacheDir(Context context) {
        return UserPreference.getBoolean(context, "key_use_own_cache_dir", false);
    }


    /**
     * Returns the uid text: the internal copy first, and the shared-storage copy only when the
     * internal one reads as empty; null for a null context.
     */
    public static String getUidFilePath(Context context) {
        if(context != null) {
            String content = FileUtils.readFile(String.valueOf(context.getFilesDir()) + File.separator + uidFolderName);
            return TextUtils.isEmpty(content) ? FileUtils.readFile(getExternalStorageDirectory().getAbsolutePath() + uidFolderName) : content;
        }
        return null;
    }

    public static void updateMediaMounted() {
        mediaMounted = isExternalStorageMounted();
    }

    /**
     * Re-reads the mount state on the worker pool instead of the caller's thread; the cached flag
     * changes only when that task runs.
     */
    public static void scheduleMediaStateUpdate() {
        WorkerThreadPool.getInstance().executeInHigh(new Runnable() {
            @Override
            public void run() {
                updateMediaMounted ();
            }
        }, 10);
    }

    /**
     * Writes the same uid internally and at the shared-storage root. Any exception is reported,
     * and a failure in the first write also skips the second.
     */
    public static void writeUidFile(Context context, String uid) {
        try {
            FileUtils.writeFile(String.valueOf(context.getFilesDir()) + File.separator + uidFolderName, uid);
            FileUtils.writeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + uidFolderName, uid);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Sets the flag to false on eject and to true on mount, and leaves it unchanged for any other
     * action.
     */
    public static class SdBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                setMediaMounted(false);
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                setMediaMounted(true);
            }
        }
    }
}
