/*
 * A static logger: init stores the application context and options, and newEntry hands out an
 * Entry over an Info-level LogcatLogger. The package helpers read those options without null
 * checks, so they need init first; each tests a level against a bit mask, then prints to the
 * console or appends to a .log file named by tag.
 */
package com.baidu.simeji.logsaver;

import android.content.Context;
import android.util.Log;

import app.network.NetworkUtils;

import app3.ApiUrls;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The log saver's entry point: init with LogOptions (file = log directory, message = default log
 * name, startChar = mask of LogLevel values printed to the console, endChar = mask of LogLevel
 * values written to file), then log through get().newEntry().
 */
public final class Logcat {
    private static final Logcat INSTANCE = new Logcat();
    private static volatile LogOptions options;
    private static volatile Context context;

    private Logcat() {
    }

    public static LogOptionsBuilder newOptions() {
        return new LogOptionsBuilder();
    }

    public static void init(Context ctx, LogOptions opts) {
        // The application context is kept when there is one, so the static field does not hold on
        // to the caller's context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        options = opts;
    }

    public static Logcat get() {
        return INSTANCE;
    }

    public Entry newEntry() {
        return new Entry(new LogcatLogger(LogLevel.Info));
    }

    static boolean isEnabled() {
        return options != null;
    }

    static boolean isReady() {
        return context != null && options.file != null && !options.file.isEmpty();
    }

    static String getLogDir() {
        return options.file;
    }

    static String getDefaultLogName() {
        return options.message;
    }

    /**
     * A level passes when its bits meet the mask: a mask of 6 takes level 2 (6 & 2 = 2) but not
     * level 1, and a null mask takes none.
     */
    private static boolean accepts(Character mask, int level) {
        return mask != null && (mask & level) != 0;
    }

    static void printToConsole(int level, String message, String[] args) {
        if (!accepts(options.startChar, level)) {
            return;
        }
        String tag = args.length > 0 ? args[0] : getDefaultLogName();
        // A level that matches none of the four named ones, Info included, prints at Log.INFO.
        int priority = level == LogLevel.Verbose.value ? Log.VERBOSE : level == LogLevel.Debug.value ? Log.DEBUG
                : level == LogLevel.Warn.value ? Log.WARN : level == LogLevel.Error.value ? Log.ERROR : Log.INFO;
        Log.println(priority, String.valueOf(tag), message);
    }

    static void writeToFile(int level, String message, String tag, String[] args) {
        if (!accepts(options.endChar, level)) {
            return;
        }
        // An empty or null tag falls back to the default name, so each tag gets its own file,
        // which is appended to, not replaced.
        String name = tag == null || tag.isEmpty() ? getDefaultLogName() : tag;
        File dir = new File(getLogDir());
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, name + ".log"), true)) {
            // Each extra argument is written before the message, followed by a space.
            for (String arg : args) {
                writer.write(arg);
                writer.write(' ');
            }
            writer.write(message);
            writer.write('\n');
        } catch (IOException e) {
            Log.w("Logcat", "write failed: " + e);
        }
    }

    /** Posts the file to url (re-pointed at ApiUrls' base) off the caller's thread; deletes it once sent. */
    static void uploadFile(final File file, String logPath, String url) {
        // The scheme and host are cut off the given url and only its path is joined to the base; a
        // url not starting with a lower-case scheme is appended whole.
        final String target = ApiUrls.getBaseUrl() + url.replaceFirst("^[a-z]+://[^/]+/", "");
        new Thread(() -> {
            // The file is deleted only after a successful upload, so a failed one stays on disk.
            if (file.exists() && NetworkUtils.uploadFile(target, file)) {
                file.delete();
            }
        }, "Logcat-upload").start();
    }

    /** One log entry: tag, message, then print. */
    public static final class Entry {
        private final LogChain chain;

        Entry(LogChain chain) {
            this.chain = chain;
        }

        public Entry tag(String tag) {
            chain.tag();
            chain.string(tag);
            return this;
        }

        public Entry message(String message) {
            chain.log(message);
            return this;
        }

        public void print(boolean upload) {
            chain.flush(upload);
        }
    }
}
