/*
 * Wraps a shared OkHttp client for form posts, uploads and GETs, caches connectivity state, and
 * runs file downloads with resume, MD5 checking and retries. init stores the NetworkConfig, builds
 * the response cache and the client, and releases the latch that getClient waits on; the request
 * helpers read client and config directly, so init must run before any of them. Every request URL,
 * downloads included, passes through appendQueryParams, which adds config.commonParams to the
 * query. Connectivity flags live in static fields that refreshNetworkState recomputes on a worker
 * thread, and the readers query the system live while a flag is still null. Downloads run as
 * DownloadWorker runnables that are tracked in the tasks list under listLock and report state to a
 * public listener and an internal listener.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import util.Logger;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import app3.CommonApplication;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import app.util2.ProcessUtils;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;
import app.util2.FileMd5;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;

public class NetworkUtils {

    /**
     * Null until init assigns it; executeSync and the post helpers use it without waiting, while
     * getClient blocks on clientReady first.
     */
    private static OkHttpClient client;
    /**
     * Created only on the first init and reused by later init calls, so re-initializing builds a
     * new client over the same cache directory and size.
     */
    private static Cache cache;
    /**
     * Guards tasks; every add and remove in this class takes the write lock, including
     * removeFromTasks when it runs on the main thread.
     */
    private static final ReentrantReadWriteLock listLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock statusLock = new ReentrantReadWriteLock();
    /**
     * Workers currently registered; contains and remove go through DownloadWorker.equals, which
     * compares task paths, so two tasks writing to the same path count as the same entry.
     */
    private static final List<DownloadWorker> tasks = new ArrayList<DownloadWorker>();
    /**
     * Internal download listener callbacks are posted here so that they run on the main looper.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 15728640 bytes is 15 * 1024 * 1024; getCacheSize returns it unless the isCurrentProcess
     * check selects the 2 MiB size.
     */
    private static long maxCacheSize = 15728640L;
    /**
     * The value -2 marks "not computed": getNetworkType recomputes whenever it sees -2, and
     * refreshNetworkState resets to -2 before it recomputes; computed values are -1, 1, 2, 3 or 4.
     */
    private static int networkType = -2;
    /**
     * Tri-state: null means no refresh has stored a value (or the last refresh threw), which makes
     * isNetworkAvailable query the system live.
     */
    private static Boolean networkAvailable = null;
    private static Boolean wifiConnected = null;
    private static NetworkConfig config;
    /**
     * Count of one, released by init; await returns at once after the first init, and later
     * countDown calls have no effect.
     */
    private static CountDownLatch clientReady = new CountDownLatch(1);

    /**
     * Prefers the flag stored by refreshNetworkState; while it is null each call queries the
     * system live and does not store the result, and it returns false when requireApplication
     * yields null.
     */
    public static boolean isWifi() {
        boolean value = false;
        Boolean cached = wifiConnected;
        if (cached == null) {
            if (Logger.enabled) {
                Logger.debugTag("NetworkUtils", "\u9996\u6b21\u4ece\u7f13\u5b58\u83b7\u53d6\u5f53\u524d\u662f\u5426wifi\u72b6\u6001");
            }
            if (CommonApplication.requireApplication() != null) {
                value = isWifiConnected(CommonApplication.requireApplication());
            }
        } else {
            value = cached;
        }
        return value;
    }

    /**
     * True only when the active network is available, connected and of TYPE_WIFI, so ethernet
     * counts as false here although computeNetworkType maps it to 1; a SecurityException or any
     * other exception also yields false.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if ((info != null) && info.isAvailable() && info.isConnected() && (info
                    .getType() == ConnectivityManager.TYPE_WIFI)) {
                return true;
            }
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends params form-encoded in a blocking POST on the shared client and returns the body text
     * on a 2xx status, or null on another status or an IOException. params must be non-null
     * because its entries are iterated directly.
     */
    public static String postParams(String url, Map<String, String> params) {
        url = appendQueryParams(url);

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
            if (config.debug) {
                android.util.Log.d("NetworkUtils", "POST_PARAMS:" + entry.getKey() + "," + entry
                        .getValue());
            }
        }

        FormBody body = builder.build();

        Request request = new Request.Builder().post(body).url(url).build();
        Response response = null;

        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }

            if (config.debug) {
                Log.e("NetworkUtils", response.message());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return null;
    }

    /**
     * Same flow as postParams; a timeout above zero makes HttpClientFactory build a separate
     * client with no cache for this one call, while zero or a negative value reuses the shared
     * client and its settings.
     */
    public static String postParamsWithTimeout(String url, Map<String, String> params, int timeout) {
        url = appendQueryParams(url);

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
            if (config.debug) {
                android.util.Log.d("NetworkUtils", "POST_PARAMS:" + entry.getKey() + "," + entry
                        .getValue());
            }
        }

        FormBody body = builder.build();

        Request request = new Request.Builder().post(body).url(url).build();
        Response response = null;

        try {
            final OkHttpClient localClient = timeout <= 0 ? client :
                    HttpClientFactory.createClientWithTimeout(config.context, null, timeout);
            response = localClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }

            if (config.debug) {
                Log.e("NetworkUtils", response.message());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return null;
    }

    /**
     * Posts the file's bytes as the request body with a markdown text media type and returns true
     * only on a 2xx status; the response text is only logged, and any exception raised while the
     * file is read or sent gives false.
     */
    public static boolean uploadFile(String url, File file) {
        boolean result = false;
        url = appendQueryParams(url);
        RequestBody payload = RequestBody
                .create(MediaType.parse("text/x-markdown; charset=utf-8"), file);
        Request request = new Request.Builder().url(url).post(payload).build();
        Response response = null;
        try {
            response = executeSync(request);
            if (response.isSuccessful()) {
                String json = response.body().string();
                if (config.debug) {
                    Log.d("NetworkUtils", json);
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return result;
    }

    /**
     * Same as uploadFile but for an in-memory array; the null media type leaves the body without a
     * content type.
     */
    public static boolean uploadBytes(String url, byte[] bytes) {
        url = appendQueryParams(url);

        boolean result = false;
        Response response = null;
        RequestBody payload = RequestBody.create(null, bytes);
        Request request = new Request.Builder().url(url).post(payload).build();

        try {
            response = executeSync(request);
            if (response.isSuccessful()) {
                String json = response.body().string();
                if (config.debug) {
                    Log.d("NetworkUtils", json);
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return result;
    }

    /**
     * Gzips bytes in memory, posts the compressed result with a Content-Encoding: gzip header, and
     * returns true only on a 2xx status. Unlike the other upload helpers it logs the error body on
     * a non-2xx status even when debug is off.
     */
    public static boolean uploadGzip(String url, byte[] bytes) {
        url = appendQueryParams(url);

        boolean result = false;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(output);
            gzip.write(bytes);
            // close writes the gzip trailer into output, so it must come before toByteArray; if
            // compression throws, the request is still built from whatever bytes reached the
            // buffer.
            gzip.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        RequestBody payload = RequestBody.create(MediaType.parse("multipart/form-data"), output.toByteArray());
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder().url(url).post(payload).header("Content-Encoding", "gzip").build();
        Response response = null;
        try {
            response = executeSync(request);
            if (response.isSuccessful()) {
                String json = response.body().string();
                if (config.debug) {
                    Log.d("NetworkUtils", json);
                }
                result = true;
            } else {
                String error = response.body().string();
                Log.d("NetworkUtils", error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return result;
    }

    /**
     * Recomputes the cached connectivity fields on WorkerThreadPool and returns at once. With a
     * null ctx only the type reset happens, leaving networkType at -2 so the next getNetworkType
     * computes it itself.
     */
    public static void refreshNetworkState(final Context ctx) {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Resetting first means a getNetworkType call made while this refresh runs
                // computes a fresh value rather than returning the stale one.
                setNetworkType(-2);
                if (ctx != null) {
                    try {
                        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                                .getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                            if ((info != null) && info.isAvailable() && info.isConnected()) {
                                setNetworkAvailable(true);
                                setWifiConnected((info
                                        .getType() == ConnectivityManager.TYPE_WIFI));
                            } else {
                                // If getSystemService returns null, neither flag is touched and
                                // the previous values stay, but the type is still recomputed below
                                // and becomes -1.
                                setNetworkAvailable(false);
                                setWifiConnected(false);
                            }
                        }
                        setNetworkType(computeNetworkType(ctx));
                        if (Logger.enabled) {
                            Logger.debugTag("NetworkUtils",
                                    ("isNetworkAvailable = " + getNetworkAvailable()) + ", isWifi = " + getWifiConnected());
                        }
                    } catch (Throwable e) {
                        // Any failure puts both flags back to null so isWifi and
                        // isNetworkAvailable fall back to live queries instead of trusting a
                        // half-updated state.
                        Logger.debugTag("NetworkUtils", e.getMessage());
                        setNetworkAvailable(null);
                        setWifiConnected(null);
                    }
                }
            }
        });
    }

    /**
     * Runs the download on the caller's thread and blocks until the worker finishes, retries
     * included. It returns false for a null task, an empty url or path, or a path already
     * registered by a non-resumable task, and otherwise returns true only if the worker's final
     * state is STATE_SUC.
     */
    public static boolean downloadSync(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.path)) {
            return false;
        }
        DownloadWorker worker = new DownloadWorker(task);
        listLock.writeLock().lock();
        try {
            // Resumable tasks skip the duplicate check, so several workers with the same path can
            // be registered at once.
            if (!tasks.contains(worker) || task.resumable) {
                tasks.add(worker);
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            listLock.writeLock().unlock();
        }

        // The worker is still STATE_IDLE here, so this fires onStart: the public listener
        // synchronously on this thread, the internal one later on the main thread.
        DownloadWorker.notifyStateChanged(worker);
        worker.run();

        listLock.writeLock().lock();
        try {
            tasks.remove(worker);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            listLock.writeLock().unlock();
        }

        return DownloadWorker.getState(worker) == DownloadWorker.STATE_SUC;
    }

    /**
     * Registers the worker and hands it to WorkerThreadPool, returning without waiting for the
     * download. It returns false for invalid input or a duplicate non-resumable path, and true
     * otherwise, including when scheduling throws and the catch swallows it.
     */
    public static boolean enqueueDownload(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.path)) {
            return false;
        }
        DownloadWorker worker = new DownloadWorker(task);
        listLock.writeLock().lock();
        try {
            if (!tasks.contains(worker) || task.resumable) {
                DownloadWorker.notifyStateChanged(worker);
                // A positive weight selects the weighted queue; zero or less selects
                // executeHighOrBackground, driven by the boolean priority flag instead.
                if (DownloadWorker.getTask(worker).weight > 0) {
                    WorkerThreadPool.getInstance().executeWithPriority(worker, DownloadWorker.getTask(worker).weight);
                } else {
                    WorkerThreadPool.getInstance().executeHighOrBackground(worker, DownloadWorker.getTask(worker).priority);
                }
                // The add happens after scheduling but still under the write lock, and the
                // worker's own removal also needs that lock, so it cannot remove itself before
                // this add finishes.
                tasks.add(worker);
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            listLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Cancels and unregisters the first worker whose task has the same path and the same locale;
     * TextUtils.equals treats two null locales as equal. It returns true whether or not a match
     * was found and false only for invalid input.
     */
    public static boolean cancelDownload(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.path)) {
            return false;
        }
        listLock.writeLock().lock();
        try {
            DownloadWorker target = null;
            for (DownloadWorker worker : tasks) {
                if (DownloadWorker.getTask(worker).equals(task) && TextUtils
                        .equals(DownloadWorker.getTask(worker).locale, task.locale)) {
                    target = worker;
                    // cancel calls the public listener's onCanceled right here, on this thread and
                    // while the write lock is held; the running worker sees STATE_CANCELED at its
                    // next loop check and stops writing.
                    target.cancel();
                    break;
                }
            }
            if (target != null) {
                tasks.remove(target);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            listLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * A plain GET with no extra headers; returns the body on a 2xx status, otherwise null.
     */
    public static String getString(String url) {
        return getStringWithParams(url, null);
    }

    /**
     * The entries in params are sent as request headers, not as query parameters; a null or empty
     * map sends none. The body is returned on a 2xx status, and null on any other status or any
     * exception, including a header name or value that OkHttp rejects.
     */
    public static String getStringWithParams(String url, Map<String, String> params) {
        url = appendQueryParams(url);

        Response response = null;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if ((null != params) && (0 < params.size())) {
                Headers.Builder headerBuilder = new Headers.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    headerBuilder.add(entry.getKey(), entry.getValue());
                }
                builder.headers(headerBuilder.build());
            }
            response = executeSync(builder.build());
            if (response.isSuccessful()) {
                String string = response.body().string();
                if (config.debug) {
                    Log.d("NetworkUtils", string);
                }
                return string;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return null;
    }

    /**
     * Walks interfaces and their addresses in the order the platform enumerates them and returns
     * the first IPv4 address that is not loopback, as dotted text; with none found or on
     * SocketException it returns an empty string.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration enNetI = NetworkInterface
                    .getNetworkInterfaces();
            while ((enNetI != null) && enNetI.hasMoreElements()) {
                NetworkInterface netI = (NetworkInterface) enNetI.nextElement();
                Enumeration enumIpAddr = netI
                        .getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if ((inetAddress instanceof Inet4Address) && !inetAddress
                            .isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Memoizes computeNetworkType; any computed value, -1 included, stays cached until
     * refreshNetworkState resets it to -2.
     */
    public static int getNetworkType(Context context) {
        if (networkType != -2) {
            return networkType;
        }
        networkType = computeNetworkType(context);
        return networkType;
    }

    /**
     * Maps the active network to a code: -1 for no manager, no ACCESS_NETWORK_STATE permission, no
     * active network or a SecurityException; 1 for wifi, WiMAX or ethernet; 3, 4 or 2 for mobile
     * by subtype; 2 for any other type. For example TYPE_MOBILE with NETWORK_TYPE_LTE gives 4, and
     * TYPE_MOBILE with NETWORK_TYPE_EDGE falls through to 2.
     */
    public static int computeNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        }
        // Checking the permission first returns -1 without calling getActiveNetworkInfo, which
        // would otherwise throw SecurityException.
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE",
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int type = info.getType();
                int stype = info.getSubtype();
                Logger.debugTag("NetworkUtils", "network type = " + type + " : " + stype);
                if ((type == ConnectivityManager.TYPE_WIFI) || (type == ConnectivityManager.TYPE_WIMAX) || (type == ConnectivityManager.TYPE_ETHERNET)) {
                    return 1;
                }
                // Bluetooth is classified like mobile only when it reports a positive subtype;
                // with subtype zero or below it reaches the -1 branch further down.
                if ((type == ConnectivityManager.TYPE_MOBILE) || ((type == ConnectivityManager.TYPE_BLUETOOTH) && (stype > 0))) {
                    if (stype == TelephonyManager.NETWORK_TYPE_UMTS || stype == TelephonyManager.NETWORK_TYPE_HSDPA ||
                            stype == TelephonyManager.NETWORK_TYPE_HSUPA || stype == TelephonyManager.NETWORK_TYPE_HSPA ||
                            stype == TelephonyManager.NETWORK_TYPE_EVDO_0 || stype == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                            stype == TelephonyManager.NETWORK_TYPE_EVDO_B || stype == TelephonyManager.NETWORK_TYPE_HSPAP ||
                            stype == TelephonyManager.NETWORK_TYPE_EHRPD) {
                        return 3;
                    }

                    if (stype == TelephonyManager.NETWORK_TYPE_LTE) {
                        return 4;
                    }
                    return 2;
                }

                if ((type == ConnectivityManager.TYPE_MOBILE_MMS) || (type == ConnectivityManager.TYPE_BLUETOOTH)) {
                    return -1;
                }
                // Types not matched above, such as a VPN, are reported as 2, the same code as a
                // mobile network with an unlisted subtype.
                return 2;
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        return -1;
    }

    public static class DownloadBatch {
        public ArrayList items;
        public int count;

        public DownloadBatch() {
        }
    }

    /**
     * Diagnostic snapshot the worker fills in only when the MD5 check fails, and stores in
     * DownloadTask.fileInfo.
     */
    public static class DownloadInfo {
        public String url;
        public String actualMd5;
        public String expectedMd5;
        public long contentLength;
        public long fileSize;
        public int httpCode;
        public int networkType;
        public long offset;

        public DownloadInfo() {
        }
    }

    /**
     * Describes one download. Identity for duplicate checks and cancellation is path alone, so url
     * and locale do not affect tasks.contains; the worker also writes status, errorMessage,
     * fileInfo and startTime back into it.
     */
    public static class DownloadTask {
        public String url;
        public String locale;
        public boolean priority;
        public DownloadListener listener;
        /**
         * Set only by the two-argument constructor; its callbacks are posted to the main thread,
         * and on success or failure they also unregister the worker from tasks.
         */
        private DownloadListener internalListener;
        public int weight;
        public String path;
        public String md5;
        public boolean checkMd5;
        public boolean resumable;
        public DownloadBatch resultSet;
        public long startTime;
        public Object tag;
        /**
         * Written by the worker: 1 for MD5 mismatch, 2 for HTTP 416, 3 when retries run out with a
         * resumable temp file still present, and 4 to 12 by exception type in the order of the
         * catch blocks.
         */
        public int status;
        public String errorMessage;
        public DownloadInfo fileInfo;
        public Object payload;
        /**
         * On success it receives the temp path the bytes were written to, the target path and the
         * locale; the worker itself only writes to the temp path.
         */
        public EventLogger callback = new DefaultEventLogger();

        public DownloadTask() {
        }

        public DownloadTask(Object payload, DownloadListener listener) {
            this.payload = payload;
            this.internalListener = listener;
        }

        static DownloadListener getInternalListener(DownloadTask task) {
            return task.internalListener;
        }

        public static Object getPayload(DownloadTask task) {
            return task == null ? null : task.payload;
        }

        /**
         * Equal only when this path is non-null and matches the other task's path, so a task with
         * a null path equals nothing, not even itself.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) other;
                return (path != null) && (path.equals(task.path));
            }
            return false;
        }

        @Override
        public String toString() {
            return "local :" + locale + "\uFF0C link :" + url +
                ", path :" + path + ", md5 :" + md5 +
                ", priority : " + priority;
        }
    }

    public interface DownloadListener {

        void onStart(NetworkUtils.DownloadTask task);

        void onFailure(NetworkUtils.DownloadTask task);

        void onSuccess(NetworkUtils.DownloadTask task);

        /**
         * progress is a percentage from 0 to 100, with 100 set on success, or -1 while the server
         * sends no content length.
         */
        void onProgress(NetworkUtils.DownloadTask task, double progress);

        void onCanceled(NetworkUtils.DownloadTask task);

    }

    /**
     * No-op implementation to subclass when only some callbacks are needed.
     */
    public static class EmptyDownloadListener
            implements DownloadListener {

        @Override
        public void onStart(NetworkUtils.DownloadTask task) {
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
        }

        @Override
        public void onProgress(NetworkUtils.DownloadTask task, double progress) {
        }

        @Override
        public void onCanceled(NetworkUtils.DownloadTask task) {
        }

    }

    /**
     * Runs one DownloadTask with up to three attempts, moving state from STATE_IDLE through
     * STATE_DOWNLOADING to success, failure or cancellation, and reports each change through
     * dispatchState.
     */
    private static class DownloadWorker implements Runnable {

        public static final int STATE_IDLE = 0;
        public static final int STATE_DOWNLOADING = 1;
        public static final int STATE_SUC = 2;
        public static final int STATE_FAILED = 3;
        public static final int STATE_CANCELED = 4;
        /**
         * Written by the downloading thread and by cancel from whichever thread cancels; run
         * checks it for STATE_CANCELED before it starts, in the read loop and in the catch blocks.
         */
        private int state;
        private DownloadTask task;
        private double progress = 0.0D;
        /**
         * Counts failed attempts; run calls itself again while the count after incrementing is
         * below 3.
         */
        private int retryCount = 0;

        public DownloadWorker(DownloadTask task) {
            this.task = task;
            this.state = STATE_IDLE;
        }

        static DownloadTask getTask(DownloadWorker worker) {
            return worker.task;
        }

        static int getState(DownloadWorker worker) {
            return worker.state;
        }

        static void notifyStateChanged(DownloadWorker worker) {
            worker.dispatchState();
        }

        static void removeTask(DownloadWorker worker) {
            worker.removeFromTasks();
        }

        /**
         * Reports the current state to both listeners. state and progress are copied into finals
         * before posting, so the main-thread callback reports the values at dispatch time. The
         * public listener runs immediately on the calling thread, while the internal one runs
         * whenever the main looper handles the post, so their relative order is not fixed.
         */
        private void dispatchState() {
            final NetworkUtils.DownloadListener l = DownloadTask.getInternalListener(task);
            if (l != null) {
                final int finalState = this.state;
                final double finalProgress = this.progress;
                NetworkUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switch (finalState) {
                            case STATE_IDLE: {
                                if (getTask(DownloadWorker.this) != null) {
                                    l.onStart(getTask(DownloadWorker.this));
                                }
                                break;
                            }
                            case STATE_DOWNLOADING: {
                                if (getTask(DownloadWorker.this) != null) {
                                    l.onProgress(getTask(DownloadWorker.this), finalProgress);
                                }
                                break;
                            }
                            case STATE_SUC: {
                                if (getTask(DownloadWorker.this) != null) {
                                    if (Logger.enabled) {
                                        Logger.debugTag("NetworkUtils",
                                                "download suc, locale[" + getTask(DownloadWorker.this).locale + "], path["
                                                        + getTask(DownloadWorker.this).path + "]");
                                    }
                                    l.onSuccess(getTask(DownloadWorker.this));
                                    // Removing after onSuccess or onFailure keeps the worker
                                    // registered while the internal listener runs; cancellation is
                                    // not removed here because cancelDownload already removes it.
                                    removeTask(DownloadWorker.this);
                                }
                                break;
                            }
                            case STATE_FAILED: {
                                if (getTask(DownloadWorker.this) != null) {
                                    if (Logger.enabled) {
                                        Logger.debugTag("NetworkUtils",
                                                "download failed, locale[" + getTask(DownloadWorker.this).locale + "], path["
                                                        + getTask(DownloadWorker.this).path + "]");
                                    }
                                    l.onFailure(getTask(DownloadWorker.this));
                                    removeTask(DownloadWorker.this);
                                }
                                break;
                            }
                            case STATE_CANCELED: {
                                if (getTask(DownloadWorker.this) != null) {
                                    if (Logger.enabled) {
                                        Logger.debugTag("NetworkUtils",
                                                "download canceled, locale[" + getTask(DownloadWorker.this).locale + "], path["
                                                        + getTask(DownloadWorker.this).path + "]");
                                    }
                                    l.onCanceled(getTask(DownloadWorker.this));
                                }
                                break;
                            }
                        }
                    }
                });
            }
            // Unlike the internal listener, the public one is called on the worker's own thread,
            // once for every dispatch, progress updates included.
            DownloadListener listener = task.listener;
            if (listener != null) {
                final int finalState = state;
                final double finalProgress = progress;
                switch (finalState) {
                    case STATE_IDLE: {
                        listener.onStart(task);
                        break;
                    }
                    case STATE_DOWNLOADING: {
                        listener.onProgress(task, finalProgress);
                        break;
                    }
                    case STATE_SUC: {
                        listener.onSuccess(task);
                        break;
                    }
                    case STATE_FAILED: {
                        listener.onFailure(task);
                        break;
                    }
                    case STATE_CANCELED: {
                        listener.onCanceled(task);
                        break;
                    }
                }
            }
        }

        /**
         * Asks for the whole file. Accept-Encoding identity stops OkHttp from requesting gzip and
         * decompressing it, so contentLength and the bytes read are raw file bytes that line up
         * with on-disk offsets.
         */
        private Response requestFull() throws IOException {
            Headers.Builder builder = new Headers.Builder();
            builder.add("Accept-Encoding", "identity");
            return executeRequest(new Request.Builder().url(buildUrl(task.url)).headers(builder
                    .build()).build());
        }

        /**
         * Asks for the rest of the file from offset, for example "bytes=4096-" when 4096 bytes are
         * already on disk; an IOException becomes null, so run falls back to a full request.
         */
        private Response requestRange(long offset) {
            Headers.Builder builder = new Headers.Builder();
            builder.add("Range", "bytes=" + offset + "-");
            builder.add("Accept-Encoding", "identity");
            Request req = new Request.Builder().url(buildUrl(task.url)).headers(builder
                    .build()).build();
            try {
                return executeRequest(req);
            } catch (IOException ex) {
                return null;
            }
        }

        /**
         * Runs from the main-thread post in dispatchState, so it takes the same write lock as the
         * registering methods.
         */
        private void removeFromTasks() {
            NetworkUtils.getListLock().writeLock().lock();
            try {
                getTasks().remove(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                NetworkUtils.getListLock().writeLock().unlock();
            }
        }

        /**
         * A URL ending in ".dic" with no query gets ?tm=<current millis>, so each request URL is
         * unique; the common params are then joined with "&", since the URL now has a query. For
         * example "a.dic" becomes "a.dic?tm=<millis>&k=v".
         */
        private String buildUrl(String url) {
            if ((url != null) && !url.contains("?") && url.endsWith(".dic")) {
                url = url + "?tm=" + System.currentTimeMillis();
            }
            return withCommonParams(url);
        }

        /**
         * Delegates to DownloadTask.equals, so workers compare by task path; this is what lets
         * tasks.contains and tasks.remove match a newly built worker.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof DownloadWorker) {
                DownloadWorker worker = (DownloadWorker) other;
                return task.equals(worker.task);
            }
            return false;
        }

        /**
         * Sets the state before dispatching, so onCanceled fires from the caller's thread; a
         * worker not yet started returns at its first check, and a running one leaves its read
         * loop.
         */
        public void cancel() {
            state = STATE_CANCELED;
            dispatchState();
        }

        @Override
        public void run() {
            // A worker cancelled while still queued exits here, with no callback other than the
            // onCanceled already sent by cancel.
            if (state == STATE_CANCELED) {
                return;
            }
            state = STATE_DOWNLOADING;
            // Progress is reset only on the first attempt, so a retry keeps the last value until
            // new bytes arrive.
            if (retryCount == 0) {
                progress = 0.0D;
            }
            task.startTime = System.currentTimeMillis();
            dispatchState();
            Response response = null;
            FileOutputStream output = null;
            File tmpFile = null;
            InputStream inputStream = null;
            try {
                String targetPath = task.path;
                // Non-resumable tasks reuse path + ".temp" across attempts and across runs, so
                // bytes left by an earlier failure are resumed by the range request. Resumable
                // tasks get a new timestamped name on each attempt.
                String outputPath = targetPath + (task.resumable ? "." + System.currentTimeMillis() : ".temp");
                FileUtils.createFile(outputPath);
                tmpFile = new File(outputPath);
                // The on-disk length becomes the Range offset, and it also feeds the progress
                // formula and DownloadInfo.offset.
                long downloadOffset = tmpFile.length();
                // Resume from the bytes already on disk; fall back to a full download if the server ignores the range
                response = requestRange(downloadOffset);
                boolean appendMode = false;
                // Only 206 Partial Content allows appending. A 200 that ignored the range, a 416
                // or a null response triggers a full request, and appendMode stays false, so the
                // stream below truncates the stale bytes.
                if ((response != null) && (response.code() == 206)) {
                    appendMode = true;
                } else {
                    if (response != null) {
                        response.body().close();
                    }
                    response = requestFull();
                }
                output = new FileOutputStream(outputPath, appendMode);
                // A null or non-2xx response skips the loop, leaving state at STATE_DOWNLOADING,
                // so the attempt ends without success and goes to the retry logic below.
                if ((response != null) && response.isSuccessful()) {
                    // -1 when the server sends no length; progress then stays at -1 instead of a
                    // percentage.
                    long fileSize = response.body().contentLength();
                    inputStream = response.body().byteStream();
                    byte[] buffer = new byte[1024 * 16];
                    int length;
                    long readBytes = 0L;
                    while (state != STATE_CANCELED) {
                        length = inputStream.read(buffer);
                        if (length == -1) {
                            // The hash covers the whole temp file, bytes appended from earlier
                            // runs included. A mismatch deletes the file, reports failure once and
                            // returns; that return also skips the retry block, so an MD5 failure
                            // is never retried.
                            if (task.checkMd5) {
                                final String oldMd5 = FileMd5.hashFile(tmpFile);
                                if (!oldMd5.equals(task.md5)) {
                                    state = STATE_FAILED;
                                    DownloadInfo info = new DownloadInfo();
                                    info.expectedMd5 = task.md5;
                                    info.url = response.request().url().toString();
                                    info.actualMd5 = oldMd5;
                                    info.fileSize = tmpFile.length();
                                    info.offset = downloadOffset;
                                    info.contentLength = fileSize;
                                    info.httpCode = response.code();
                                    info.networkType = NetworkUtils.getNetworkType(
                                            CommonApplication.requireApplication());
                                    task.fileInfo = info;
                                    task.status = 1;
                                    tmpFile.delete();
                                    dispatchState();
                                    if (CommonApplication.enabled) {
                                        String message = "MD5 ERROR! oldMd5 : " + oldMd5 + ", info md5 : " + task.md5;
                                        Logger.errorTagThrowable("NetworkUtils", message, new Throwable(new RuntimeException(message)));
                                    }
                                    return;
                                }
                            }

                            // Success returns from inside try, so the finally block still closes
                            // the streams, and the retry block after it is skipped.
                            if ((task != null) && (task.callback != null)) {
                                task.callback.log(outputPath, targetPath, task.locale);
                            }
                            state = STATE_SUC;
                            progress = 100.0D;
                            dispatchState();
                            return;
                        }
                        double cprogress = -1.0D;
                        // Progress counts the bytes already on disk on both sides: with offset
                        // 1000, a remaining length of 9000 and 4500 bytes read, (4500 + 1000) *
                        // 100 / (9000 + 1000) = 55.
                        if (fileSize != -1L) {
                            readBytes += length;
                            cprogress = (readBytes + downloadOffset) * 100.0D / (fileSize + downloadOffset);
                        }
                        // With an unknown length the value stays at -1, so only the first chunk
                        // triggers a dispatch.
                        if (progress != cprogress) {
                            if (state != STATE_CANCELED) {
                                progress = cprogress;
                                dispatchState();
                            }
                        }
                        // A cancel that lands between the read and this check drops the chunk, so
                        // no bytes are written after cancellation is seen.
                        if (state != STATE_CANCELED) {
                            output.write(buffer, 0, length);
                        }
                    }
                }
            } catch (ConnectException ce) {
                // Subclasses such as ConnectException, EOFException, SocketException and
                // FileNotFoundException must be caught before IOException to get their own status
                // codes. A worker already cancelled keeps STATE_CANCELED and gets no status or
                // message.
                Logger.errorTag("NetworkUtils", ce.toString());
                if (state != STATE_CANCELED) {
                    state = STATE_FAILED;
                    task.status = 4;
                    task.errorMessage = ce.toString();
                }
            } catch (EOFException eof) {
                Logger.errorTag("NetworkUtils", eof.toString());
                if (state != STATE_CANCELED) {
                    state = STATE_FAILED;
                    task.status = 5;
                    task.errorMessage = eof.toString();
                }
            } catch (SocketException se) {
                Logger.errorTag("NetworkUtils", se.toString());
                if (state != STATE_CANCELED) {
                    state = STATE_FAILED;
                    task.status = 6;
                    task.errorMessage = se.toString();
                }
            } catch (SecurityException e) {
                Logger.errorTag("NetworkUtils", e.toString());
                if (state != STATE_CANCELED) {
                    state = STATE_FAILED;
                    task.status = 7;
                    task.errorMessage = e.toString();
                }
            } catch (FileNotFoundException fe) {
                Logger.errorTag("NetworkUtils", fe.toString());
                if (state != STATE_CANCELED) {
                    state = STATE_FAILED;
                    task.status = 8;
                    task.errorMessage = fe.toString();
                }
            } catch (IOException io) {
                Logger.errorTag("NetworkUtils", io.toString());
                if (state != STATE_CANCELED) {
                    state = STATE_FAILED;
                    task.status = 9;
                    task.errorMessage = io.toString();
                }
            } catch (ThreadDeath td) {
                Logger.errorTag("NetworkUtils", td.toString());
                if (state != STATE_CANCELED) {
                    state = STATE_FAILED;
                    task.status = 10;
                    task.errorMessage = td.toString();
                }
            } catch (RuntimeException rte) {
                Logger.errorTag("NetworkUtils", rte.toString());
                if (state != STATE_CANCELED) {
                    state = STATE_FAILED;
                    task.status = 11;
                    task.errorMessage = rte.toString();
                }
            } catch (Exception ex) {
                Logger.errorTag("NetworkUtils", ex.toString());
                if (state != STATE_CANCELED) {
                    state = STATE_FAILED;
                    task.status = 12;
                    task.errorMessage = ex.toString();
                }
            } finally {
                if (response != null) {
                    // A 416 on the response still held here means the server found the range
                    // invalid; the temp file is deleted so the next attempt at the same path
                    // starts from zero bytes.
                    if ((response.code() == 416) && (tmpFile != null)) {
                        task.status = 2;
                        tmpFile.delete();
                    }
                    response.body().close();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // A resumable attempt that did not succeed deletes its timestamped file, because the
            // next attempt writes to a new name and would never pick it up.
            if ((state != STATE_SUC) && task.resumable) {
                if ((tmpFile != null) && tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
            // Failed attempts recurse: retryCount reaches 1 and then 2 with a rerun each time, and
            // at 3 the worker stops. onFailure is dispatched once, here, after the third failure,
            // while earlier failures report nothing.
            if ((state != STATE_SUC) && (state != STATE_CANCELED)) {
                if (++retryCount < 3) {
                    run();
                } else {
                    state = STATE_FAILED;
                    if ((tmpFile != null) && tmpFile.exists() && task.resumable) {
                        task.status = 3;
                        tmpFile.delete();
                    }
                    dispatchState();
                }
            }
        }
    }

    /**
     * Passed to init: context is used for the cache directory and timeout clients, debug turns on
     * the request and response logging, and commonParams is appended to every request URL.
     */
    public static class NetworkConfig {
        public Context context;
        public String appVersion;

        public String appName;

        public boolean debug;
        public int timeout;
        public HashMap<String, Object> commonParams;
    }

    /**
     * Package-level accessors through which the nested DownloadWorker reaches the shared lock,
     * task list, handler, cached flags and request path.
     */
    static ReentrantReadWriteLock getListLock() {
        return listLock;
    }

    static List getTasks() {
        return tasks;
    }

    static Handler getMainHandler() {
        return mainHandler;
    }

    static Boolean getNetworkAvailable() {
        return networkAvailable;
    }

    static Boolean getWifiConnected() {
        return wifiConnected;
    }

    static void setNetworkAvailable(Boolean value) {
        networkAvailable = value;
    }

    static void setWifiConnected(Boolean value) {
        wifiConnected = value;
    }

    static void setNetworkType(int type) {
        networkType = type;
    }

    static String withCommonParams(String url) {
        return appendQueryParams(url);
    }

    static Response executeRequest(Request request) throws IOException {
        return executeSync(request);
    }

    /**
     * Appends each common param whose name is not already in the URL's query. The first one joins
     * with "?" only when the URL has no query yet, the rest with "&". Values are appended as text
     * without URL encoding, and a null config or empty params leave the URL unchanged. For example
     * "a?x=1" with {x=9, v=2} becomes "a?x=1&v=2"; the existing x is kept.
     */
    private static String appendQueryParams(String uri) {
        if (uri == null) {
            return uri;
        }
        if (config != null && config.commonParams != null && !config.commonParams.isEmpty()) {
            boolean isAppend = false;
            Set<String> paramNames = parseParamNames(uri);
            // Even when the query part parses to no names, a "?" in the URL means a query already
            // exists, so the join must use "&".
            if ((paramNames != null && !paramNames.isEmpty()) || uri.contains("?")) {
                isAppend = true;
            }

            Iterator<Map.Entry<String, Object>> it = config.commonParams.entrySet().iterator();
            StringBuilder stringBuilder = new StringBuilder(uri);
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                // With no query, paramNames is null and every common param is appended, in the
                // HashMap's iteration order.
                if (paramNames == null || !paramNames.contains(key)) {
                    if (isAppend) {
                        stringBuilder.append("&").append(key).append("=").append(value);
                    } else {
                        stringBuilder.append("?").append(key).append("=").append(value);
                        isAppend = true;
                    }
                }
            }
            String temp = stringBuilder.toString();
            if (temp.contains(uri)) {
                return temp;
            }
            return uri;
        }
        return uri;
    }

    /**
     * Blocking call on the shared client, without waiting for clientReady; the caller owns the
     * response and must close its body.
     */
    private static Response executeSync(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * Collects parameter names from the text after the first "?", splitting on "&" and then "=",
     * so "h?x=1&y" gives {x, y}. It returns null when there is no "?".
     */
    private static Set<String> parseParamNames(String uri) {
        if (uri == null) {
            return null;
        }
        if (!uri.contains("?")) {
            return null;
        }
        String[] split = uri.split("\\?", 2);
        if (split.length < 2) {
            return null;
        }
        String params = split[1];
        if (params == null) {
            return null;
        }
        Set<String> paramNames = new HashSet<>();
        String[] entries = params.split("&");
        for (String item : entries) {
            if (item != null) {
                String[] pairs = item.split("=");
                if (pairs.length > 0) {
                    paramNames.add(pairs[0]);
                }
            }
        }
        return paramNames;
    }


    /**
     * Must run before any request helper. The cache is created once in a directory named from the
     * hash of the process name, so each process gets its own directory. The client is rebuilt on
     * every call with the given interceptors, and the latch is released last so getClient waiters
     * see the assigned client.
     */
    public static void init(final NetworkConfig config, Interceptor interceptor, Interceptor... interceptors) {
        NetworkUtils.config = config;

        if (cache == null) {
            final String cacheName = "okhttp_cache" + ProcessUtils.getProcessNameOrPackage(NetworkUtils.config.context)
                    .hashCode();
            final File cacheDir = ExternalStrageUtil.getSubDirectory(config.context, cacheName);
            cache = new Cache(cacheDir, getCacheSize());
        }
        client = HttpClientFactory.createClientWithInterceptors(NetworkUtils.config.context, cache, interceptor, interceptors);
        // Happens after client is assigned, so any thread released from getClient gets the new
        // client.
        clientReady.countDown();
    }

    /**
     * True as soon as init has assigned the client; it does not wait on the latch.
     */
    public static boolean isInitialized() {
        return client != null;
    }

    /**
     * 2097152 bytes is 2 * 1024 * 1024, returned when ProcessUtils.isCurrentProcess(application,
     * null) is true, otherwise the 15 MiB maxCacheSize.
     */
    private static long getCacheSize() {
        return ProcessUtils.isCurrentProcess(CommonApplication.requireApplication(), null) ? 2097152L : maxCacheSize;
    }

    /**
     * Blocks until the first init releases the latch; if the wait is interrupted it prints the
     * trace and returns the current field, which may still be null.
     */
    public static OkHttpClient getClient() {
        try {
            clientReady.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Same caching rule as isWifi: it uses the flag stored by refreshNetworkState, or queries live
     * without storing while the flag is null.
     */
    public static boolean isNetworkAvailable() {
        boolean value = false;
        Boolean cached = networkAvailable;
        if (cached == null) {
            if (Logger.enabled) {
                Logger.debugTag("NetworkUtils", "\u9996\u6b21\u4ece\u7f13\u5b58\u83b7\u53d6\u7f51\u7edc\u662f\u5426\u53ef\u7528");
            }
            if (CommonApplication.requireApplication() != null) {
                value = isNetworkConnected(CommonApplication.requireApplication());
            }
        } else {
            value = cached;
        }
        return value;
    }

    /**
     * True when the active network of any type is available and connected; any Throwable, a
     * missing permission included, leaves the result false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            NetworkInfo info = ((ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            result = (info != null) && info.isAvailable() && info.isConnected();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
