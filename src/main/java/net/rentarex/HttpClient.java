/*
 * Sends HTTP requests through one shared OkHttp client and turns each reply into a Response. A
 * PendingRequest passes through execute. Its RequestInfo supplies the headers, base URL, path,
 * method and params, which become a URL query, a form body or a multipart body. The PendingRequest
 * itself rides along as the OkHttp tag, so parseResponse can read the target type and callback
 * back out of the reply. Bodies are decoded with JsonUtils, and any exception is mapped to a
 * negative code by buildErrorResponse. enqueue runs execute on the calling thread and passes a
 * non-null result to the request's callback.
 */
package net.rentarex;

import android.webkit.MimeTypeMap;

import util.Logger;

import app.network.NetworkUtils;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

class HttpClient {

    private OkHttpClient client;

    /**
     * Keyed by the request info; execute removes the entry for its request in a finally block
     * while holding this map's monitor.
     */
    private Map<RequestInfo, FutureTask> pendingTasks = new HashMap<>();

    private static HttpClient instance;

    private Executor executor = Executors.newCachedThreadPool();

    private HttpClient() {
        client = NetworkUtils.getClient();
    }

    /**
     * Creates the single instance on first call and returns the same one afterwards.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (Request.class) {
                instance = new HttpClient();
            }
        }

        return instance;
    }

    /**
     * 任务执行时的异常捕获
     */
    private Response buildErrorResponse(PendingRequest pendingRequest, Exception e) {
        // With no callback nobody would read the result, so null is returned and enqueue delivers
        // nothing.
        if (pendingRequest == null || pendingRequest.getCallback() == null) {
            return null;
        }

        // Any exception not matched below keeps code -1.
        int code = -1;

        // Host lookup failures and timeouts share code -2.
        if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            code = -2;
        } else if (e instanceof JsonParseException) {
            // Code -3 covers bodies that JsonUtils could not parse; only this case also sends a
            // statistics event carrying the request path.
            code = -3;
            StatisticManager2.sendEvent(200529, pendingRequest.getRequest().getPath());
        }

        Response response = new Response();
        response.setCode(code);
        response.setMessage(e.getMessage());

        return response;
    }

    private Response parseResponse(okhttp3.Response response) throws IOException {
        // The tag was set to the PendingRequest in execute, which is how the target type and
        // callback are recovered here.
        PendingRequest pendingReqeust = (PendingRequest) response.request().tag();
        if (pendingReqeust == null || pendingReqeust.getCallback() == null) {
            return null;
        }

        // The whole body is read as a string whatever the HTTP status; string() also closes the
        // body.
        String s = response.body().string();

        // setCode is never called on this object, so code stays 0 and isSuccess returns true for
        // any body that parsed.
        Response parsed = new Response();

        // A response class takes precedence; the Type set through setResponseType is used only
        // when no class was given.
        if (pendingReqeust.getResponseClass() != null) {
            parsed.setData(JsonUtils.fromJson(s, pendingReqeust.getResponseClass()));
        } else {
            parsed.setData(JsonUtils.fromJson(s, pendingReqeust.getResponseType()));
        }

        parsed.setRawResponse(response.networkResponse());

        return parsed;
    }

    private static void appendQueryParam(StringBuilder queryBuilder, String key, Object value) {
        try {
            // Only the value is URL-encoded; the key is appended as is, and every pair ends with
            // '&', which buildQueryString later drops.
            queryBuilder.append(key + "=" + URLEncoder.encode(value.toString(), "UTF-8") + "&");
        } catch (UnsupportedEncodingException e) {
            // should never happen
            throw new RuntimeException(e);
        }
    }

    private static String buildQueryString(StringBuilder urlBuilder, Map<String, Object> params) {
        // The starting length marks where the path ends, so the code can tell whether any pair was
        // appended and where '?' belongs.
        int urlLength = urlBuilder.length();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }

            // Each element of a collection repeats the key: tags=[a, b] gives tags=a&tags=b.
            if (entry.getValue() instanceof Collection) {
                Collection coll = (Collection) entry.getValue();
                for (Object value : coll) {
                    appendQueryParam(urlBuilder, entry.getKey(), value);
                }
            } else {
                appendQueryParam(urlBuilder, entry.getKey(), entry.getValue());
            }
        }
        // Nothing appended means the input comes back unchanged, with no '?'. With base
        // "h/api/list" and params {page=2}, '?' is inserted at the old length, giving
        // "h/api/list?page=2" after the trailing '&' is cut.
        if (urlBuilder.length() > urlLength) {
            // An empty starting builder is how execute asks for a bare form body such as
            // "a=1&b=2", so no '?' is inserted in that case.
            if (urlLength > 0) {
                urlBuilder.insert(urlLength, '?');
            }
            // drop the trailing '&'
            return urlBuilder.substring(0, urlBuilder.length() - 1);
        }
        return urlBuilder.toString();
    }

    private void addMultipartPart(MultipartBody.Builder builder, String key, Object value) {
        if (value instanceof File) {
            File file = (File) value;
            String filename = file.getName();
            // The extension after the last dot is lower-cased before lookup, so "photo.JPG" is
            // looked up as "jpg".
            String ext = StringUtils2.substringAfterLast(filename, ".");
            String contentType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(ext.toLowerCase());
            // When the extension is missing or unknown, the lookup yields null and the part is
            // sent as application/octet-stream.
            MediaType mediaType = MediaType.parse(contentType != null ? contentType : "application/octet-stream");
            builder.addFormDataPart(key, filename, RequestBody.create(mediaType, file));
        } else {
            // Any value that is not a File becomes a plain text field holding its toString().
            builder.addFormDataPart(key, value.toString());
        }
    }

    public RequestBody buildMultipartBody(Map<String, Object> params) {
        final MultipartBody.Builder builder =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // Only List values are expanded into repeated parts; other collections reach
            // addMultipartPart whole and are sent through toString.
            if (value instanceof List) {
                List<Object> list = (List<Object>) value;
                for (Object item : list) {
                    addMultipartPart(builder, key, item);
                }
            } else {
                addMultipartPart(builder, key, value);
            }
        }

        return builder.build();
    }

    /**
     * Blocks until the call finishes. Every failure, including network and JSON errors, is caught
     * and returned as an error Response instead of being thrown.
     */
    public <T> Response execute(PendingRequest<T> request) {
        try {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            // The tag lets parseResponse find the PendingRequest from the OkHttp response.
            requestBuilder.tag(request);

            RequestInfo requestInfo = request.getRequest();
            if (requestInfo.getHeaders() != null && !requestInfo.getHeaders().isEmpty()) {
                for (Map.Entry<String, String> headerEntry : requestInfo.getHeaders().entrySet()) {
                    String value = headerEntry.getValue();
                    // Headers with null values are skipped; header() replaces any earlier value
                    // under the same name.
                    if (value == null) {
                        continue;
                    }
                    requestBuilder.header(headerEntry.getKey(), headerEntry.getValue());
                }
            }

            StringBuilder urlBuilder = new StringBuilder(128);
            urlBuilder.append(requestInfo.getBaseUrl());
            // A slash is added only when neither side supplies one: base "h/api" with path "list"
            // gives "h/api/list".
            if (!requestInfo.getBaseUrl().endsWith("/")
                    && requestInfo.getPath() != null
                    && !requestInfo.getPath().startsWith("/")) {
                urlBuilder.append("/");
            }
            urlBuilder.append(requestInfo.getPath());

            if (requestInfo.getMethod() == HttpMethod.GET) {
                // GET sends params in the URL query, with null values left out.
                String url = buildQueryString(urlBuilder, requestInfo.getParams());
                if (Logger.enabled) {
                    if (url.contains("")) {
                        Logger.debugTag("PromiseProcessor", "url:" + url);
                    }
                }
                requestBuilder.url(url);
            } else if (requestInfo.getMethod() == HttpMethod.POST) {
                requestBuilder.url(urlBuilder.toString());
                // POST sends params as a form-urlencoded body; the fresh empty builder keeps '?'
                // out of the body.
                requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), buildQueryString(new StringBuilder(), requestInfo.getParams())));
            } else if (requestInfo.getMethod() == HttpMethod.MULTIPART_POST) {
                requestBuilder.url(urlBuilder.toString());
                // MULTIPART_POST sends params as form-data parts, with File values uploaded as
                // files.
                requestBuilder.post(buildMultipartBody(requestInfo.getParams()));
            }


            okhttp3.Response response = client.newCall(requestBuilder.build()).execute();

            return parseResponse(response);
        } catch (Exception e) {
            return buildErrorResponse(request, e);
        } finally {
            // Runs on success and on failure, so the pending entry for this request is always
            // cleared.
            synchronized (pendingTasks) {
                pendingTasks.remove(request.getRequest());
            }
        }
    }

    /**
     * Despite its name, it runs the request on the calling thread and invokes the callback there,
     * and only when a Response was produced.
     */
    public <T> void enqueue(PendingRequest<T> request) {
        Response response = execute(request);
        if (response != null && request.getCallback() != null) {
            request.getCallback().onResult(response);
        }
    }
}
