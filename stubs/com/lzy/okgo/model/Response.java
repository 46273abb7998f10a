// Stand-in for OkGo 3.x com.lzy.okgo.model.Response, written from this app's callers only:
// the converted body and the HTTP status code (-1 when no answer came back).
package com.lzy.okgo.model;

public final class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;
    /** okhttp's answer (its request and tag); null when none came back. */
    private okhttp3.Response rawResponse;

    private Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body, int code) {
        return new Response<>(body, code, null);
    }

    public static <T> Response<T> error(int code, Throwable exception) {
        return new Response<>(null, code, exception);
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(okhttp3.Response rawResponse) {
        this.rawResponse = rawResponse;
    }

    public Throwable getException() {
        return exception;
    }
}
