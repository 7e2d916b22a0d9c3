// Stand-in for OkGo (com.lzy.okgo), not served on Maven Central: the members the app calls, written
// over okhttp 3. Requests go out for real; their callbacks run on the Android main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point: {@code OkGo.get<String>(url)} and {@code OkGo.post<String>(url)} build requests that
 * all go through one shared OkHttpClient.
 */
public class OkGo {

    private static final long TIMEOUT_SECONDS = 60;

    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient okHttpClient;
    private Application context;

    private OkGo() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** Keeps the application, whose main looper then receives the callbacks. */
    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** The looper callbacks are delivered on: the application's main looper once init has run. */
    public Looper getMainLooper() {
        return context != null ? context.getMainLooper() : Looper.getMainLooper();
    }

    /** Cancels every queued or running request that was given this tag. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
