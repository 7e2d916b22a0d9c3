// Stand-in for Tencent push's XGIOperateCallback (com.tencent.android.tpush), not served on Maven Central; the push service is not rebuilt.
package com.tencent.android.tpush;

/** Result of a push operation such as registration: data is the device token on success. */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
