// Stand-in for Tencent push's XGPushRegisterResult (com.tencent.android.tpush), not served on Maven Central; the push service is not rebuilt.
package com.tencent.android.tpush;

/** Outcome of a registration: the device token. */
public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
