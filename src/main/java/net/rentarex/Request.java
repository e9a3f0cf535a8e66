/*
 * Describes one HTTP request and the fluent builders that create and send it. RequestBuilder
 * collects base URL, path, params and response callback. toCall wraps it in a RequestCall, whose
 * enqueue forces GET and only then builds the Request. The Request constructor first copies the
 * shared default config unless ignoreDefaults is set, then lays the builder's values over it. The
 * result is wrapped in a PendingRequest and handed to HttpClient, which runs it and calls the
 * callback on the same thread.
 */
package net.rentarex;

import java.lang.reflect.Type;
import java.util.Map;

import androidx.collection.ArrayMap;

public class Request implements RequestInfo {
    /**
     * Built once when the class loads, from a fresh ConfigBuilder whose baseUrl is null and whose
     * maps are empty.
     */
    private static RequestConfig defaultConfig;

    static {
        defaultConfig = new RequestConfig.ConfigBuilder().build();
    }

    /**
     * Copied from the builder; when true, the default config is skipped entirely.
     */
    private boolean ignoreDefaults;

    private String baseUrl;

    private Map<String, Object> params = new ArrayMap<>();

    private Map<String, String> headers = new ArrayMap<>();

    private HttpMethod method;

    private String path;

    public static RequestBuilder builder() {
        return new RequestBuilder();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public HttpMethod getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Merge order matters: defaults are copied first, then builder entries overwrite matching
     * keys, so a default param lang=en and a builder param lang=hi give lang=hi.
     */
    Request(RequestBuilder builder) {
        this.ignoreDefaults = RequestBuilder.isIgnoreDefaults(builder);

        if (!ignoreDefaults) {
            if (defaultConfig != null) {
                params.putAll(defaultConfig.params);
                headers.putAll(defaultConfig.headers);
                baseUrl = defaultConfig.baseUrl;
            }
        }

        // The builder's maps are null until something is added, hence the checks before putAll.
        if (RequestBuilder.getParams(builder) != null) {
            params.putAll(RequestBuilder.getParams(builder));
        }

        if (RequestBuilder.getHeaders(builder) != null) {
            headers.putAll(RequestBuilder.getHeaders(builder));
        }

        // A null builder base URL keeps the default one rather than clearing it.
        if (RequestBuilder.getBaseUrl(builder) != null) {
            this.baseUrl = RequestBuilder.getBaseUrl(builder);
        }

        // Path and method are always taken from the builder, even when null.
        this.path = RequestBuilder.getPath(builder);
        this.method = RequestBuilder.getMethod(builder);
    }

    /**
     * Defers building the Request until enqueue, so builder changes made after toCall still apply.
     */
    public static class RequestCall {

        RequestBuilder builder;
        Request request;

        RequestCall(RequestBuilder requestBuilder) {
            this.builder = requestBuilder;
        }

        private void dispatch() {
            request = new Request(builder);
            // responseClass and responseType both travel into the PendingRequest; HttpClient picks
            // the class when it is non-null.
            PendingRequest pendingRequest = new PendingRequest(request, builder.responseClass);
            pendingRequest.setCallback(builder.callback);
            pendingRequest.setResponseType(builder.responseType);

            HttpClient.getInstance().enqueue(pendingRequest);
        }

        public void enqueue() {
            // Any method already on the builder is overwritten, so calls dispatched through here
            // are always sent as GET.
            RequestBuilder.setMethod(builder, HttpMethod.GET);
            dispatch();
        }
    }


    /**
     * Default base URL, params and headers that Request merges in unless ignoreDefaults is set.
     */
    public static class RequestConfig {

        String baseUrl;

        Map<String, Object> params = new ArrayMap<>();

        Map<String, String> headers = new ArrayMap<>();

        /**
         * The maps are assigned, not copied, so this config shares its map objects with the
         * builder that made it.
         */
        RequestConfig(ConfigBuilder builder) {
            this.baseUrl = builder.baseUrl;
            this.params = builder.params;
            this.headers = builder.headers;
        }

        public static class ConfigBuilder {
            String baseUrl;

            Map<String, Object> params = new ArrayMap<>();

            Map<String, String> headers = new ArrayMap<>();

            public RequestConfig build() {
                return new RequestConfig(this);
            }

        }
    }

    /**
     * Collects request settings; the static accessors let Request read its private fields.
     */
    public static class RequestBuilder {

        private boolean ignoreDefaults;

        private String baseUrl;

        private String path;

        private HttpMethod method;

        private Map<String, Object> params;

        private Map<String, String> headers;

        Type responseType;

        Class responseClass;

        ResponseCallback callback;

        static Map getHeaders(RequestBuilder builder) {
            return builder.headers;
        }

        static String getBaseUrl(RequestBuilder builder) {
            return builder.baseUrl;
        }

        static HttpMethod getMethod(RequestBuilder builder) {
            return builder.method;
        }

        static Map getParams(RequestBuilder builder) {
            return builder.params;
        }

        static String getPath(RequestBuilder builder) {
            return builder.path;
        }

        static boolean isIgnoreDefaults(RequestBuilder builder) {
            return builder.ignoreDefaults;
        }

        static void setMethod(RequestBuilder builder, HttpMethod method) {
            builder.method = method;
        }

        public RequestBuilder setBaseUrl(String url) {
            this.baseUrl = url;
            return this;
        }

        /**
         * The map is created on first use; the same key replaces the earlier value, and null
         * values are kept here but skipped by HttpClient when sending.
         */
        public RequestBuilder addParam(String key, Object value) {
            if (params == null) {
                params = new ArrayMap<>();
            }

            params.put(key, value);

            return this;
        }

        public RequestBuilder setPath(String apiPath) {
            this.path = apiPath;
            return this;
        }

        public RequestCall toCall() {
            return new RequestCall(this);
        }


        /**
         * Stores the class to decode into and the callback that receives the result.
         */
        public <T> RequestBuilder setResponse(Class<T> tClass, ResponseCallback<T> callback) {
            if (responseType != null && responseClass != null) {
                throw new IllegalArgumentException("only support one reponse, already set type reponse");
            }

            this.responseClass = tClass;
            this.callback = callback;
            return this;
        }
    }

}
