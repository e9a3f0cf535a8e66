/*
 * Buffers user-action events in local files and uploads them in batches. appendBatchData and
 * recordAction Base64-encode each JSON event and append it, followed by a tab, to a live file
 * whose name ends with the app version name. When that file reaches the size limit, or when a send
 * starts, backupToExternal copies it into an "actions" folder with a millisecond prefix and
 * deletes it. trySendActions throttles sends and runs sendActionFiles on the configured executor,
 * which passes files oldest first to sendFile; sendFile merges counters with mergeActions, gzips
 * one packet and uploads it. File copies, appends and deletes all synchronize on the class.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app3.CommonApplication;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import util.Logger;
import app.network.NetworkUtils;
import app.minovik.MinovikParams;
import app.util2.CryptoUtils;
import app.util2.ErrorReporter;
import app.util2.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionStatistic {

    /**
     * Zero when CommonApplication.enabled is set, otherwise 10 KB (10,240 bytes). getFileSizeLimit
     * takes the larger of this and the configured single-file size, so with the flag set a
     * configured size of 0 gives a limit of 0, and every append backs up the live file first.
     */
    private static final long defaultFileSizeLimit = CommonApplication.enabled ? 0L : 10 * 1024L;
    /**
     * Set by trySendActions before it submits the send task and cleared in that task's finally
     * block, so another call returns at once while a send is queued or running.
     */
    private static volatile boolean isSending = false;
    static void setSending(boolean isSending) {
        ActionStatistic.isSending = isSending;
    }

    static void sendCachedActions(Context context) {
        sendActionFiles(context);
    }

    /**
     * The live file name ends with the value of getVersionName. sendFile reads that suffix back out of
     * backup names and sends it as "version".
     */
    static final String actionFileName = "das_action_file.data__" + com.android.inputmethod.latin.utils.ImeVersionUtils.getVersionName(CommonApplication.requireApplication());

    /**
     * Expects extra to be a JSON array of event objects; optJSONObject yields null for non-object
     * elements and appendAction skips them. A parse failure drops the whole batch, but sendActions
     * still runs afterwards, so a throttled send may start either way.
     */
    public static void appendBatchData(Context context, String extra) {
        try {
            JSONArray jsonArray = new JSONArray(extra);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                appendAction(context, jsonArray.optJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report("ActionStatistic appendBatchData extra=" + extra);
        }
        sendActions(context, false);
    }

    /**
     * Each event becomes one Base64 piece followed by a tab; mergeActions later splits the file on
     * tabs to get the pieces back.
     */
    private static void appendAction(Context context, JSONObject object) {
        if (object == null) {
            return;
        }
        // getBytes uses the platform default charset, which on Android is UTF-8, matching the
        // UTF-8 decode in mergeActions.
        String value = Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT);
        File actionFile = context.getFileStreamPath(actionFileName);
        File externalActionFile = context.getFileStreamPath("actions");
        // Caps the "actions" folder that sendActionFiles reads: once its total size exceeds 10 MB
        // (10,485,760 bytes) it is deleted, dropping every unsent backup in it.
        if (FileUtils.getPathSize(externalActionFile.getAbsolutePath()) > 10 * 1024 * 1024) {
            synchronized (ActionStatistic.class) {
                FileUtils.deleteFile(externalActionFile);
            }
        }
        // Rotation happens before the append, so the new event starts a fresh live file; with the
        // 10 KB default a file already at 10,240 bytes or more is moved aside first.
        if (FileUtils.getPathSize(actionFile.getAbsolutePath()) >= getFileSizeLimit()) {
            if (StatisticManager.statisticCallback.debugMode) {
                Log.d("Statistic", "more than limit");
            }
            backupToExternal(context, actionFile);
        }
        // Same class lock as the copy-then-delete in backupToExternal and the deletes in sendFile,
        // so an append never lands between a copy and the delete of the same file.
        synchronized (ActionStatistic.class) {
            FileUtils.appendLine(actionFile.getAbsolutePath(), value + "\t");
        }
    }

    /**
     * Builds a timed event; mergeActions sends it as its own entry unless its action code is above
     * 400000. Returns null only if put throws, and appendAction skips a null.
     */
    @Nullable
    public static JSONObject createActionJson(int action, String value) {
        JSONObject object = new JSONObject();
        try {
            object.put("i", action);
            object.put("tm", System.currentTimeMillis());
            object.put("v", value);
            return object;
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * With ignoreTime true the event has no tm and carries ignore_time, which makes mergeActions
     * add it to a total instead of sending it alone.
     */
    @Nullable
    /**
     *  构造用户行为json数据
     *
     * @param ignoreTime: true不发送tm字段，false发送
     */
    public static JSONObject createActionJsonWithIgnoreTime(int action, String value, boolean ignoreTime) {
        JSONObject object = new JSONObject();
        try {
            if (!ignoreTime) {
                object.put("tm", System.currentTimeMillis());
            }
            object.put("i", action);
            object.put("ignore_time", ignoreTime);
            object.put("v", value);
            return object;
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Always stamps tm but still honours ignoreTime; c sets how much mergeActions adds for this
     * entry. A null count makes org.json drop the c key, so mergeActions then counts 1.
     */
    @Nullable
    public static JSONObject createActionJsonWithCount(int action, String value, boolean ignoreTime, Long count) {
        JSONObject object = new JSONObject();
        try {
            object.put("tm", System.currentTimeMillis());
            object.put("i", action);
            object.put("ignore_time", ignoreTime);
            object.put("v", value);
            object.put("c", count);
            return object;
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Turns a file body back into the upload array. Undecodable or non-JSON pieces are skipped.
     * Events with ignore_time or an action above 400000 are aggregated; the rest are copied one by
     * one. The output holds the single events in file order, then plain totals, then nested maps,
     * the last two in ascending action order because Sparse arrays keep keys sorted.
     */
    @NonNull
    static JSONArray mergeActions(String body) {
        String[] actions = body.split("\t");
        final SparseIntArray mergeMaps = new SparseIntArray();
        final SparseArray<JSONObject> nestPutMaps = new SparseArray<>();
        JSONArray jsonActionArray = new JSONArray();

        for (String piece : actions) {
            try {
                byte[] out = Base64.decode(piece, Base64.DEFAULT);
                String actionStr = new String(out,"UTF-8");
                if (!TextUtils.isEmpty(actionStr)) {
                    JSONObject jsonObject = new JSONObject(actionStr);
                    int action = jsonObject.optInt("i");
                    // The test is strict: action 400000 without ignore_time is copied as a single
                    // event, while 400000 with ignore_time goes to the nested path below.
                    if (jsonObject.optBoolean("ignore_time", false) || action > 400000) {
                        long count = jsonObject.optLong("c", 1);
                        // Codes from 200000 up get a per-value tally in one JSON object; lower
                        // codes get one total. Example: two entries {i:150000, ignore_time:true}
                        // with no c give {"i":150000,"v":"2"}.
                        if (action >= 200000) {
                            JSONObject putObj = nestPutMaps.get(action);
                            if (putObj == null) {
                                putObj = new JSONObject();
                                nestPutMaps.put(action, putObj);
                            }
                            String value = jsonObject.optString("v");
                            // For codes 400000 and up, a value of the form key=count supplies both
                            // the map key and the amount. Example: "a=3" then "a=2" for action
                            // 410000 end as {"i":410000,"v":"{\"a\":5}"}. A value with no '=' or
                            // with more than one keeps the whole string as key and adds c (default
                            // 1).
                            if (action >= 400000 && value != null) {
                                String[] values = value.split("=");
                                if (values.length == 2) {
                                    value = values[0];
                                    count = parseLongOrDefault(values[1]);
                                }
                            }
                            putObj.put(value, putObj.optLong(value, 0) + count);
                        } else {
                            // The running sum is cast to int because SparseIntArray stores ints,
                            // so totals are limited to int range.
                            mergeMaps.put(action, (int) (mergeMaps.get(action) + count));
                        }
                    } else {
                        // Only i, tm and v are copied; ignore_time and c are not sent for single
                        // events.
                        JSONObject nJson = new JSONObject();
                        nJson.put("i", jsonObject.optInt("i"));
                        nJson.put("tm", jsonObject.optLong("tm"));
                        nJson.put("v", jsonObject.optString("v"));
                        jsonActionArray.put(nJson);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int size = mergeMaps.size();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject json = new JSONObject();
                json.put("i", mergeMaps.keyAt(i));
                json.put("v", String.valueOf(mergeMaps.valueAt(i)));
                jsonActionArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each nested map is sent as its JSON text in v, not as a nested object.
        size = nestPutMaps.size();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject json = new JSONObject();
                int key = nestPutMaps.keyAt(i);
                JSONObject mergeObj = nestPutMaps.valueAt(i);
                json.put("i", key);
                json.put("v", mergeObj.toString());
                jsonActionArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonActionArray;
    }

    /**
     * Builds the same envelope that sendFile sends, but with the caller's uuid and config.version
     * rather than a version parsed from a file name. Returns null for an empty uuid, for a null or
     * empty array, or when no config is installed; a put failure returns a partly filled object.
     */
    public static JSONObject buildPacket(JSONArray act, String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        StatisticConfig config = StatisticManager.statisticCallback;
        // The time is formatted in the fixed Asia/Shanghai zone, not the device zone; sendFile
        // does the same.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String timeStr = dateFormat.format(new Date());
        JSONObject jsonObject = null;
        if (act != null && act.length() > 0 && config != null) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("time", timeStr);
                jsonObject.put("uuid", uuid);
                jsonObject.put("production", config.production);
                jsonObject.put("packet", config.packet);
                jsonObject.put("version", config.version);
                jsonObject.put("channel", config.channel);
                jsonObject.put("action", act);
            } catch (JSONException e) {
                Logger.logStackTrace(e);
            }
        }
        return jsonObject;
    }

    /**
     * Any parse failure, including null or a number outside long range, counts as 1; for example
     * "a=x" adds 1 under key a.
     */
    private static long parseLongOrDefault(String value) {
        try {
            return Long.valueOf(value);
        } catch (Exception ignored) {
        }
        return 1;
    }

    /**
     * Example: a configured 50,000 with the flag unset gives 50,000; a configured 0 gives 10,240.
     */
    private static long getFileSizeLimit() {
        long logFileSize = CommonApplication.getAppConfig().getLogSingleFileSize();
        return logFileSize > defaultFileSizeLimit ? logFileSize : defaultFileSizeLimit;
    }

    /**
     * Same strict threshold as mergeActions: 400001 and up count, 400000 does not.
     */
    public static boolean isCountAction(int i) {
        return i > 400000;
    }

    /**
     * Names the copy <millis><original name> inside an "actions" folder under
     * ExternalStrageUtil.getFilesDirectory. sendFile later splits that name on the marker to
     * recover the version suffix. The live file is deleted after the copy, so the next append
     * creates a new one.
     */
    private static void backupToExternal(Context context, File actionFile) {
        String current = String.valueOf(ExternalStrageUtil.getFilesDirectory(context));
        String name = current + File.separator + "actions" + File.separator + System.currentTimeMillis() + actionFile.getName();
        synchronized (ActionStatistic.class) {
            FileUtils.copyFile(actionFile.getAbsolutePath(), name);
            FileUtils.deleteFile(actionFile);
        }
    }

    /**
     * Moves each local file whose name contains the marker but does not end with the current
     * actionFileName, such as one named with a different version name, so that sendFile can later
     * read its own suffix. backupToExternal takes the class lock again inside; Java monitors are
     * reentrant, so this does not block.
     */
    public static void backupOtherFiles(Context context) {
        synchronized (ActionStatistic.class) {
            File localDir = context.getFileStreamPath(actionFileName).getParentFile();
            if (localDir != null && localDir.isDirectory() && localDir.listFiles() != null) {
                for (File file : localDir.listFiles()) {
                    if (file.getName() != null) {
                        if (!file.getName().endsWith(actionFileName) && file.getName().contains("das_action_file.data")) {
                            backupToExternal(context, file);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only appends the event; it never starts a send.
     */
    public static void recordAction(Context context, int action, String value, boolean ignoreTime) {
        appendAction(context, createActionJsonWithIgnoreTime(action, value, ignoreTime));
    }

    /**
     * Keeps the event when currentTimeMillis() % 100 is below the configured rate. A rate of 20
     * keeps calls landing on residues 0 to 19, and a rate of 100 or more keeps every call.
     */
    private static void recordActionSampled(Context context, int action, String value, boolean ignoreTime) {
        if (System.currentTimeMillis() % 100 < CommonApplication.getAppConfig().getLogRate()) {
            recordAction(context, action, value, ignoreTime);
        }
    }

    /**
     * Always has trySendActions rotate the live file before sending.
     */
    public static void sendActions(Context context, boolean force) {
        trySendActions(context, force, true);
    }

    /**
     * Unless forced, runs only when more than duration has passed since the stored last-upload
     * time. The duration is 8 hours normally, 60 seconds in debug mode, and 30 minutes while
     * charging; charging overrides debug.
     */
    public static void trySendActions(Context context, boolean force, boolean backupTime) {
        if (isSending) {
            return;
        }
        StatisticConfig config = StatisticManager.statisticCallback;
        long duration = config.debugMode?60 * 1000L:8 * 60 * 60 * 1000L;
        if (CommonApplication.charging) {
            duration = 30 * 60 * 1000L;
        }
        if (force || System.currentTimeMillis() - StatisticManager.getLastUploadTime(context) > duration) {
            if (config.debugMode) {
                Log.d("Statistic", "forceSend");
            }
            // Stores now minus (duration - 5 min), so a later unforced call passes once 5 minutes
            // have elapsed, whatever the duration. Example: with 8 h the stored time is now - 7 h
            // 55 min, and 5 minutes later the gap exceeds 8 h. A successful sendFile overwrites it
            // with the real time, which restores the full wait.
            StatisticManager.setLastUploadTime(context, System.currentTimeMillis() - (duration - 5 * 60 * 1000));
        } else {
            return;
        }
        // Rotating first puts every event recorded so far into a backup file before the task runs;
        // new appends go to a fresh live file.
        if (backupTime) {
            File actionFile = context.getFileStreamPath(actionFileName);
            backupToExternal(context, actionFile);
        }
        // The throttle time is already updated at this point, so an attempt that finds no network
        // still waits 5 minutes before the next try.
        isSending = true;
        config.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        return;
                    }
                    ActionStatistic.sendCachedActions(context);
                } finally {
                    setSending(false);
                }
            }
        });
    }

    /**
     * Works on getFileStreamPath("actions"); if that path is a plain file rather than a folder it
     * is deleted and nothing is sent.
     */
    private static void sendActionFiles(Context context) {
        StatisticConfig config = StatisticManager.statisticCallback;
        File actionFile = context.getFileStreamPath("actions");
        if (actionFile != null && actionFile.exists()) {
            if (!actionFile.isDirectory()) {
                Log.d("Statistic", "not Dir:" + actionFile);
                FileUtils.deleteFile(actionFile);
                return;
            }
            File[] files = actionFile.listFiles();
            if (files != null && files.length != 0) {
                synchronized (ActionStatistic.class) {
                    // Sorts oldest lastModified first, so the backlog goes out in the order it was
                    // written.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            long diff = lhs.lastModified() - rhs.lastModified();
                            if (diff > 0) {
                                return 1;
                            }
                            if (diff == 0) {
                                return 0;
                            }
                            return -1;
                        }

                    });
                }
                // Files are attempted only while the stored byte total and attempt count stay
                // within the configured maxima, checked after resetLogLimitIfNewDay. Once either
                // is exceeded, the loop passes the whole "actions" folder to FileUtils.deleteFile
                // and stops.
                StatisticManager.resetLogLimitIfNewDay(context);
                int failCount = 0;
                for (File file : files) {
                    if (StatisticManager.getActSize(context) <= CommonApplication.getAppConfig().getLogMaxActSize() && StatisticManager.getActTime(context) <= CommonApplication.getAppConfig().getLogMaxActTimes()) {
                        // Failures are counted, not retried: the sixth failed file ends the pass
                        // and the rest wait for a later send. Each outcome is also recorded,
                        // sampled, as 290002 or 290001 with the current size limit as value; these
                        // go to the live file, not to this pass.
                        if (!sendFile(context, file)) {
                            recordActionSampled(context, 290002, String.valueOf(getFileSizeLimit()), true);
                            if (++failCount > 5) {
                                break;
                            }
                        } else {
                            recordActionSampled(context, 290001, String.valueOf(getFileSizeLimit()), true);
                        }
                    } else {
                        if (Logger.enabled) {
                            Logger.debugTag("ActionStatistic", "Size=" + StatisticManager.getActSize(context) + "&maxSize=" + CommonApplication.getAppConfig().getLogMaxActSize() + "&Times=" + StatisticManager.getActTime(context) + "&maxTimes=" + CommonApplication.getAppConfig().getLogMaxActTimes());
                        }
                        FileUtils.deleteFile(actionFile);
                        break;
                    }
                }
            } else {
                if (config.debugMode) {
                    Log.d("Statistic", "no file:" + actionFile);
                }
            }
        } else {
            if (config.debugMode) {
                Log.d("Statistic", "not Exist:" + actionFile);
            }
        }
    }

    /**
     * Returns false only when the upload itself fails, which leaves the file for a later pass. A
     * missing file returns true before any counter changes. A null gzip result returns true after
     * the attempt count rises. Every other path deletes the file and adds its length to the stored
     * byte total.
     */
    static boolean sendFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        long fileSize = file.length();
        String body = FileUtils.readFile(file.getAbsolutePath());
        String journal = null;
        String filePath = file.getName();
        if (filePath != null) {
            // Expected name: "<millis>das_action_file.data__<suffix>". A suffix that starts with
            // this build's getVersionName value is cut down to exactly that value. A name without the
            // marker leaves journal null, and the file is deleted unsent.
            String[] list = filePath.split("das_action_file.data__");
            if (list.length == 2) {
                journal = list[1];
                if (journal != null && journal.startsWith(com.android.inputmethod.latin.utils.ImeVersionUtils.getVersionName(CommonApplication.requireApplication()))){
                    journal = com.android.inputmethod.latin.utils.ImeVersionUtils.getVersionName(CommonApplication.requireApplication());
                }
            }
        }
        // The attempt count rises before any other check, so empty or unnamed files also count
        // toward the maximum attempts.
        StatisticManager.setActTime(context, StatisticManager.getActTime(context) + 1);
        // An empty body, or a name from which no version could be recovered, sends the file to the
        // else branch, which deletes it unsent.
        if (!TextUtils.isEmpty(body) && journal != null){
            StatisticConfig config = StatisticManager.statisticCallback;
            JSONArray jsonActionArray = mergeActions(body);
            JSONObject jsonObject = new JSONObject();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            String timeStr = dateFormat.format(new Date());
            try {
                jsonObject.put("time", timeStr);
                jsonObject.put("uuid", config.uuid);
                jsonObject.put("production", config.production);
                jsonObject.put("packet", config.packet);
                jsonObject.put("version", journal);
                jsonObject.put("channel", config.channel);
                jsonObject.put("action", jsonActionArray);
            }
            catch (JSONException e2) {
                e2.printStackTrace();
            }
            // A null gzip result returns true and keeps the file, so it stays in the folder for
            // the next pass.
            byte[] content = CryptoUtils.gzip(jsonObject.toString());
            if (content == null) {
                return true;
            }
            // The upload URL goes through MinovikParams.withOrderParams before the gzip bytes are
            // posted.
            if (!NetworkUtils.uploadGzip(MinovikParams.withOrderParams(config.uploadUrl), content)) {
                if (config.debugMode) {
                    Log.d("Statistic", "send file failed:" + file);
                }
                return false;
            }
            if (config.debugMode) {
                Log.d("Statistic", "send file success:" + file);
                Log.d("Statistic", "send content:" + jsonObject.toString().length());
            }

            // The delete and the last-upload stamp happen together under the class lock; the stamp
            // restarts the full throttle window in trySendActions.
            synchronized (ActionStatistic.class) {
                FileUtils.deleteFile(file);
                StatisticManager.setLastUploadTime(context, System.currentTimeMillis());
            }

        } else {
            synchronized (ActionStatistic.class) {
                FileUtils.deleteFile(file);
            }
        }
        // Adds the file's length on disk, not the gzip size, to the total that sendActionFiles
        // compares with the configured maximum.
        StatisticManager.setActSize(context, fileSize + StatisticManager.getActSize(context));
        return true;
    }
}
