/*
 * Buffers log entries in a doubly linked queue and writes them out on flush. tag, log and string
 * each add a node whose type code tells flush how to read it: code 1 goes to the args list, 3 to
 * the message parts, and 5 sets the tag. flush drains the queue, joins the message parts with
 * spaces and prints them through Logcat. When a tag was queued, it also writes to a log file and
 * can upload that file over Wi-Fi once it is large or the last upload is old enough.
 */
package com.baidu.simeji.logsaver;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.network.NetworkUtils;

import app.util2.FileUtils;

import com.baidu.simeji.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prefs.AppVersionPreference;

import util.Logger;

final class LogcatLogger extends LogChain {
    private final LogLevel level;

    LogcatLogger(LogLevel level) {
        this.level = level;
    }

    static final class LogNode {
        int type;
        Object data;

        LogNode prev;
        LogNode next;
    }

    /**
     * count tracks queued nodes and is reset to zero by flush.
     */
    int count;
    LogNode head;
    LogNode tail;

    //log tag
    @Override
    public LogChain tag() {
        // The tag is always empty, so flush still sees a non-null tag and writes to file. The file
        // name falls back to Logcat.getDefaultLogName() because TextUtils.isEmpty("") is true.
        addEntry(5, "");
        return this;
    }

    @Override
    public LogChain log(@NonNull Object msg) {
        addEntry(3, msg);
        return this;
    }

    //输出到控制台
    @Override
    public LogChain flush(boolean upload) {
        // When Logcat is off or not ready, nothing is printed and the queue is kept, so entries
        // pile up until a later flush gets past this check.
        if (!Logcat.isEnabled() || !Logcat.isReady()) {
            return this;
        }

        LogNode node = head;
        List<Object> msg = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String tag = null;
        while (node != null) {
            switch (node.type) {
                case 1:
                    args.add((String) node.data);
                    break;
                // Codes 2, 4, 6 and 7 are not made by this class's methods; they are read only for
                // nodes passed to enqueue directly.
                case 2:
                    args.addAll(Arrays.asList((String[]) node.data));
                    break;
                case 3:
                    msg.add(node.data);
                    break;
                case 4:
                    msg.addAll(Arrays.asList((Object[]) node.data));
                    break;
                // A later tag node replaces an earlier one.
                case 5:
                    tag = (String) node.data;
                    break;
                case 6:
                    msg.add((String) node.data);
                    break;
                case 7:
                    Pair<?, ?> pair = (Pair<?, ?>) node.data;
                    // Code 7 holds a Pair of a format string and a List of arguments; e.g.
                    // ("%s=%d", [a, 3]) gives "a=3".
                    msg.add(String.format((String) pair.first, ((List<?>) pair.second).toArray()));
                    break;
                default:
                    break;
            }
            // Each node is unlinked as it is read, so after the loop head is null and the queue is
            // empty.
            head = head.next;
            if (head != null) {
                head.prev = null;
            }
            node = head;
        }
        tail = null;
        count = 0;
        msg.isEmpty();
        args.isEmpty();
        // Output goes to a file only when a tag node was queued; without tag() the chain only
        // prints to the console.
        boolean isTag = tag != null;
        StringBuffer buffer = new StringBuffer();
        // Each part is followed by a space, so the parts "a" and 1 give "a 1 " with a trailing
        // space.
        for (Object m : msg) {
            buffer.append(m.toString());
            buffer.append(" ");
        }
        String[] arr = new String[args.size()];
        args.toArray(arr);
        String message = buffer.toString();
        Logcat.printToConsole(level.value, message, arr);
        if (isTag) {
            Logcat.writeToFile(level.value, message, tag, arr);
            if (upload) {
                // Upload mode first writes this fixed string into the same log file, right after
                // the message.
                Logcat.writeToFile(level.value, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", tag, arr);
                // With tag "", the path is getLogDir() + "/" + getDefaultLogName() + ".log"; with
                // tag "voice" it would end in "/voice.log".
                String path = Logcat.getLogDir() + "/" + (TextUtils.isEmpty(tag) ? Logcat.getDefaultLogName() : tag) + ".log";
                uploadLogFile(path, Logcat.getLogDir() + "/");
            }
        }
        return this;
    }

    @Override
    public LogChain string(@NonNull String msg) {
        addEntry(1, msg);
        return this;
    }

    void enqueue(LogNode node) {
        // An empty queue makes the node both head and tail; otherwise it is linked after the
        // current tail.
        if (head == null) {
            tail = node;
            head = node;
        } else {
            tail.next = node;
            node.prev = tail;
            tail = node;
        }
        ++count;
    }

    private void uploadLogFile(String path, String logPath) {
        boolean wifiEnable = NetworkUtils.isWifiConnected(App.requireInstance());
        File file = new File(path);
        // A file over 100,000 bytes (100 * 1000) counts as large.
        boolean enough = file.length() > 100 * 1000;
        Logger.debugTag("Logcat", "check file length : " + file.length());
        // Without Wi-Fi nothing is uploaded, and a large file is deleted instead of kept; a small
        // one stays for a later flush.
        if (!wifiEnable) {
            if (enough) {
                boolean result = FileUtils.deletePath(path);
                Logger.debugTag("Logcat", "wifi disabled delete file : " + result);
            }
            return;
        }
        long thisTime = System.currentTimeMillis();
        // The last upload time is read from preferences only while the field is still -1; later
        // calls use the field.
        if (lastUploadTime == -1) {
            lastUploadTime = AppVersionPreference.getLong(App.requireInstance().getApplicationContext(), "voice_log_last_upload_time", -1);
        }
        // Uploads when the file is large or the gap from the last upload exceeds 12 hours
        // (43,200,000 ms). With no stored time, the -1 default makes the gap huge, so the first
        // check uploads. Math.abs also triggers an upload if the clock moved back by over 12
        // hours.
        if (enough || Math.abs(thisTime - lastUploadTime) > 12 * 60 * 60 * 1000) {
            //执行上传
            Logcat.uploadFile(file, logPath,
                    "https://api.logs.example/appui/wordlog/report?device=android&product=keyboard&type=speech");
            // The time is saved in memory and preferences right after the upload call, without
            // checking the upload's outcome.
            lastUploadTime = thisTime;
            AppVersionPreference.putLong(App.requireInstance().getApplicationContext(), "voice_log_last_upload_time", lastUploadTime);
        }
    }

    /**
     * -1 means the time has not yet been loaded from preferences.
     */
    private long lastUploadTime = -1;

    private void addEntry(int level, Object o) {
        // A null message is stored as the string "null", so it prints as null instead of failing
        // on toString in flush.
        if (o == null) {
            o = "null";
        }
        LogNode node = new LogNode();
        node.type = level;
        node.data = o;
        enqueue(node);
    }
}
