// Stand-in for OkGo (com.lzy.okgo), not served on Maven Central: what GET and POST requests share.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * A request being built: its address, parameters and tag. execute sends it on OkGo's client and
 * reports to the callback on the main thread.
 */
public abstract class Request<T, R extends Request<T, R>> {

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /** Marks the request so that OkGo.cancelTag can cancel it. */
    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R params(String key, int value) {
        params.put(key, String.valueOf(value));
        return self();
    }

    public R params(String key, long value) {
        params.put(key, String.valueOf(value));
        return self();
    }

    /** The okhttp request this one stands for. */
    protected abstract okhttp3.Request generateRequest();

    /**
     * This stub reports each request only through onError or onSuccess; unlike OkGo, which also
     * calls the callback's onStart before sending and onFinish after the outcome, it has no such
     * steps.
     */
    public void execute(final Callback<T> callback) {
        final Handler handler = new Handler(OkGo.getInstance().getMainLooper());
        final okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (final RuntimeException e) {
            // A malformed address: reported like a failed connection.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(Response.<T>error(-1, e));
                }
            });
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(Response.<T>error(-1, e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                final int code = rawResponse.code();
                try {
                    if (!rawResponse.isSuccessful()) {
                        final IOException e = new IOException("HTTP " + code + " " + rawResponse.message());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(Response.<T>error(code, e));
                            }
                        });
                        return;
                    }
                    final T body = callback.convertResponse(rawResponse);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(Response.success(body, code));
                        }
                    });
                } catch (final Throwable e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(Response.<T>error(code, e));
                        }
                    });
                } finally {
                    rawResponse.close();
                }
            }
        });
    }
}
