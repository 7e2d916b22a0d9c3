// Stand-in for OkGo (com.lzy.okgo), not served on Maven Central: the callback a request reports to.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Receives the outcome of one request on the main thread. convertResponse runs first, on the
 * network thread, and turns a successful HTTP answer into the body handed to onSuccess.
 */
public interface Callback<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
