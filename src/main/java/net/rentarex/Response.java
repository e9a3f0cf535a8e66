package net.rentarex;

import okhttp3.q_2;

public class Response<T> {

    private int code;

    private String message;

    private T data;

    private q_2 rawResponse;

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

    void setRawResponse(q_2 r) {
        this.rawResponse = r;
    }

    public boolean isSuccess() {
        return 0 == code;
    }
}
