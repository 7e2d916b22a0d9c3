// Stand-in for OkGo (com.lzy.okgo), not served on Maven Central: the outcome handed to callbacks.
package com.lzy.okgo.model;

/**
 * The body of a successful request, or the failure of one. code() is the HTTP status, or -1 when
 * no HTTP answer came (no connection, timeout, cancelled).
 */
public final class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;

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

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return exception == null ? "Response{code=" + code + ", body=" + body + "}"
                : "Response{code=" + code + ", exception=" + exception + "}";
    }
}
