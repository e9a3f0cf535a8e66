/*
 * Pairs one request's RequestInfo with how to decode its reply and whom to tell. HttpClient
 * decodes into responseClass when it is set and falls back to responseType otherwise. When
 * callback is null, HttpClient produces no Response and nothing is delivered.
 */
package net.rentarex;

import java.lang.reflect.Type;

/**
 * 每一次请求，都对应到一个PendingRequest
 */
public class PendingRequest<T> {
    private RequestInfo request;

    private Class<T> responseClass;

    /**
     * Holds the generic target type, used only when responseClass is null.
     */
    private Type responseType;

    private ResponseCallback<T> callback;

    public PendingRequest(RequestInfo requestInfo, Class<T> aClass) {
        this.request = requestInfo;
        this.responseClass = aClass;
    }

    ResponseCallback<T> getCallback() {
        return callback;
    }

    void setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    public Type getResponseType() {
        return responseType;
    }

    public void setResponseType(Type responseType) {
        this.responseType = responseType;
    }


    RequestInfo getRequest() {
        return request;
    }

    Class<T> getResponseClass() {
        return responseClass;
    }
}
