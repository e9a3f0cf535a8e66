/*
 * Outcome of one request: decoded data plus a code where 0 means success. HttpClient sets -1, -2
 * or -3 on failures and never changes the default 0 after a body parses.
 */
package net.rentarex;

public class Response<T> {

    private int code;

    private String message;

    private T data;

    private okhttp3.Response rawResponse;

    public T getData() {
        return data;
    }

    void setData(T t) {
        data = t;
    }

    public String getMessage() {
        return message;
    }

    void setMessage(String string) {
        message = string;
    }

    void setCode(int c) {
        code = c;
    }

    void setRawResponse(okhttp3.Response r) {
        this.rawResponse = r;
    }

    public boolean isSuccess() {
        return 0 == code;
    }
}
