/*
 * OkHttp interceptor that logs one event per tracked request, with status, request body size,
 * network type and duration. Requests whose URL type is over its limit are answered locally with
 * an empty 200 response. Network exceptions are held back until logging is done, then rethrown
 * unchanged.
 */
package util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.simeji.common.statistic.StatisticLog;
import com.baidu.simeji.common.statistic.StatisticManager2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class StatisticInterceptor implements Interceptor {

    private final Application application;

    public StatisticInterceptor(Application application) {
        this.application = application;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        int errorCode = -1;
        Response response = null;
        RuntimeException ure = null;
        IOException ioe = null;

        final Request request = chain.request();

        String url = request.url().toString();
        // A positive type brings a per-type limit check, and either a positive type or a non-empty
        // matched path makes the call loggable.
        String path = StatisticLog.findMatchingUrl(url);
        int type = StatisticLog.getUrlType(url);

        if (type > 0 && StatisticLog.isOverLimit(type)) {
            Logger.debugTag("loglimit", "max size or times:" + url);
            // Short-circuit: the request never reaches the network and the caller sees an empty
            // successful body.
            return new Response.Builder().request(request).protocol(Protocol.HTTP_2).body(new ResponseBody() {
                @Override
                public long contentLength() {
                    return 0;
                }

                @Override
                public MediaType contentType() {
                    return null;
                }

                @Override
                public BufferedSource source() {
                    return new Buffer();
                }
            }).code(200).message("OK").build();
        }

        long startTime = System.currentTimeMillis();

        try {
            // Exceptions are caught so the call can still be logged; three kinds map to their own
            // error codes, while other IOExceptions and runtime exceptions keep -1.
            response = chain.proceed(request);
        } catch (UnknownHostException e) {
            ioe = e;
            errorCode = -1002;
        } catch (SocketTimeoutException e) {
            ioe = e;
            errorCode = -1001;
        } catch (MalformedURLException e) {
            ioe = e;
            errorCode = -1003;
        } catch (IOException e) {
            ioe = e;
        } catch (RuntimeException re) {
            ure = re;
        }

        if (type > 0 || !TextUtils.isEmpty(path)) {
            RequestBody body = request.body();
            long length = 0;
            if (body != null) {
                length = body.contentLength();
            }

            // The event is skipped when the type-0 limit is exceeded, but recordSent below still
            // counts the request.
            if (!StatisticLog.isOverLimit(0)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                String typeName = "unknown";
                if (info != null && info.isAvailable() && info.isConnected()) {
                    typeName = info.getTypeName();
                }

                // The logged code is the HTTP status, or the error code when no response arrived,
                // e.g. -1001 for a timeout; typed URLs are logged in full, others by their matched
                // path.
                StatisticManager2.sendEvent(400004,
                        StatisticLog.buildLogJson(type > 0 ? url : path,
                        response != null ? response.code() : errorCode, length, typeName,
                        System.currentTimeMillis() - startTime));
            }

            StatisticLog.recordSent(type, length);
        }

        if (ioe != null) {
            // TLS handshake failures get two extra events, one carrying the URL and the exception
            // text.
            if (ioe instanceof SSLHandshakeException) {
                StatisticManager2.onEvent(100767);
                StatisticManager2.sendEvent(200618, url + "|" + ioe.toString());
            }
            // Rethrown after logging so callers see the original failure.
            throw ioe;
        }

        if (ure != null) {
            throw ure;
        }

        return response;
    }
}
