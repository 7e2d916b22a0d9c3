// Stand-in for OkGo (com.lzy.okgo), not served on Maven Central: the callback for text answers.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Hands the answer's body on as a String. Subclasses implement onSuccess; onError by default only
 * prints what went wrong.
 */
public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        okhttp3.ResponseBody body = response.body();
        return body == null ? null : body.string();
    }

    @Override
    public void onError(Response<String> response) {
        if (response != null && response.getException() != null) {
            response.getException().printStackTrace();
        }
    }
}
