/*
 * When logging is enabled, tags the current thread's network traffic with a fixed TrafficStats tag
 * before proceeding with the request. A RealResponseBody of unknown length is read fully into
 * memory and swapped into a rebuilt response, so later readers get a body with known content.
 */
package net.elteren;

import android.net.TrafficStats;

import java.io.IOException;

import util.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.network.BufferedRequestBody;

import okhttp3.internal.http.RealResponseBody;

/**
 * Tags network traffic using {@link TrafficStats} and buffers response bodies of unknown length.
 */
public class TrafficStatsInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (Logger.enabled)
            TrafficStats.setThreadStatsTag(0xf00d); // 61453
        Request req = chain.request();
        Response res = chain.proceed(req);
        RequestBody reqBody = req.body();
        if (reqBody != null) reqBody.contentLength();

        ResponseBody body = res.body();
        if (body instanceof RealResponseBody) {
            // A negative length means unknown, as with chunked responses. body.bytes() consumes
            // the original body, so the response must carry the buffered copy afterwards.
            if (res.body().contentLength() < 0) {
                body = new BufferedRequestBody(body, body.bytes());
                res = res.newBuilder()
                        .body(body)
                        .build();
            }
        }
        return res;
    }
}
