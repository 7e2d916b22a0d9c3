/*
 * Drives a one-tap phone-number login. showAutoLogin stores the activity, builds the auth helper
 * and its token listener in sdkInit, applies the bottom-dialog page layout, then asks the SDK for
 * a token. When the listener receives a token, getResultWithToken posts it to the server, saves
 * the returned user info and closes the SDK login page. Failures either open LoginActivity in a
 * fresh task or show a toast. All methods share the singleton's fields, so showAutoLogin must run
 * before getLoginToken, onResume or the loading-dialog methods, which read mActivity,
 * mPhoneNumberAuthHelper and mUIConfig.
 */
package com.zalberex.hibaby.autoLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zalberex.hibaby.function.UserDataUtils;
import com.zalberex.hibaby.function.login.LoginActivity;
import com.zalberex.hibaby.function.login.LoginResultVo;
import com.zalberex.hibaby.utils.BaseResponseModel;
import com.zalberex.hibaby.utils.HiBabyConst;
import com.zalberex.hibaby.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

public class AutoLoginUtils {

    private static final String TAG = AutoLoginUtils.class.getSimpleName();

    /**
     * authSdkInfo
     */
    private static final String AUTH_SECRET = "YOUR_AUTH_SDK_INFO";

    /**
     * Fetched again in oneKeyLogin with the same listener, so sdkInit must have assigned
     * mTokenResultListener first.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;


    private TokenResultListener mTokenResultListener;

    /**
     * Assigned only in showAutoLogin and used as the context for the SDK, the dialogs and
     * LoginActivity launches; null before that.
     */
    private Activity mActivity;
    private BaseUIConfig mUIConfig;

    private LoadingDialog loadingDialog;
    /**
     * Created lazily on the first getInstance call; the field is public, so callers can also
     * replace or clear it.
     */
    public static AutoLoginUtils instance;

    public static AutoLoginUtils getInstance() {
        if (instance == null)
            instance = new AutoLoginUtils();
        return instance;
    }

    /**
     * The order matters: mActivity must be set before sdkInit, which passes it to
     * PhoneNumberAuthHelper.getInstance, and the helper must exist before DialogBottomConfig
     * receives it.
     */
    public void showAutoLogin(Activity activity) {
        mActivity = activity;
        sdkInit(AUTH_SECRET,activity.getBaseContext());
        mUIConfig = new DialogBottomConfig(activity,mPhoneNumberAuthHelper);
        oneKeyLogin();
    }

    /**
     * 配置AuthSDK的Info
     */
    public void sdkInit(String authSdkInfo,Context context) {
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                hideLoadingDialog();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Code 600001 only logs; the loading dialog has already been hidden above for
                    // every success callback.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("TAG", "唤起授权页成功：" + s);
                    }

                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i("TAG", "获取token成功：" + s);
                        // Only the 600000 branch uses the token. After handing it to the server
                        // call, the listener is detached so later SDK callbacks no longer reach
                        // this instance.
                        getResultWithToken(tokenRet.getToken(),context);
                        mPhoneNumberAuthHelper.setAuthListener(null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e(TAG, "获取token失败：" + s);
                hideLoadingDialog();
                TokenRet tokenRet = null;
                try {
                    tokenRet = TokenRet.fromJson(s);
                    Log.e(TAG, "获取token失败：" + tokenRet.getCode());
                    String msg = null;
                    // Each listed code sets msg, but msg is never shown; it only chooses the
                    // branch below. Any listed code opens LoginActivity, and any other code shows
                    // the toast.
                    if ("700000".equals(tokenRet.getCode())) {
                        msg = "用户取消操作";
                    }
                    if ("600002".equals(tokenRet.getCode())) {
                        msg = "唤起授权页失败";
                    }
                    if ("600009".equals(tokenRet.getCode())) {
                        msg = "无法判运营商";
                    }
                    if ("600008".equals(tokenRet.getCode())) {
                        msg = "蜂窝网络未开启";
                    }
                    if ("600004".equals(tokenRet.getCode())) {
                        msg = "获取运营商配置信息失败";
                    }
                    if ("600007".equals(tokenRet.getCode())) {
                        msg = "SIM卡无法检测";
                    }
                    if (msg!=null&&msg.length()>0){
                        // NEW_TASK together with CLEAR_TASK starts LoginActivity as the root of a
                        // new task and finishes the activities already in it.
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mActivity.startActivity(intent);
                    }else {
                        Toast.makeText(context, "获取token失败" + ",请切换账号密码登录", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A result string that TokenRet cannot parse ends here with the generic toast
                    // instead.
                    e.printStackTrace();
                    Toast.makeText(context, "一键登录失败，请切换账号密码登录", Toast.LENGTH_SHORT).show();
                }
                // Runs after both branches and after a caught exception, so the listener is
                // detached on every failure.
                mPhoneNumberAuthHelper.setAuthListener(null);

            }
        };
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mActivity, mTokenResultListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(authSdkInfo);
    }

    private void oneKeyLogin() {
        // getInstance is called again with the base context but the same listener set in sdkInit.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mActivity.getBaseContext(), mTokenResultListener);
        mPhoneNumberAuthHelper.checkEnvAvailable();

        mUIConfig.configAuthPage();
        getLoginToken(3000);
    }

    public void getLoginToken(int timeOut) {
        mPhoneNumberAuthHelper.getLoginToken(mActivity, timeOut);
        // The dialog is shown after the request is made; every token and server callback hides it
        // again through hideLoadingDialog.
        showLoadingDialog("正在唤起授权页");
    }

    public void getResultWithToken(String accessToken,Context context){
        // Sends the token as the form parameter accessToken to the URL from
        // HiBabyConst.getAlyToken.
        OkGo.<String>post(HiBabyConst.INSTANCE.getAlyToken())
                .params("accessToken", accessToken)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideLoadingDialog();
                        if (response.body() == null) {
                            ToastUtils.INSTANCE.showToast(context, "登录失败");
                            return;
                        }
                        BaseResponseModel baseResponseModel = JSONObject.parseObject(response.body(), BaseResponseModel.class);
                        // An err of 0 counts as success; data is parsed a second time into
                        // LoginResultVo and saved. A non-zero err or a null body only shows a
                        // failure toast and leaves the SDK page open.
                        if (baseResponseModel.getErr() == 0) {
                            LoginResultVo loginResultVo = JSONObject.parseObject(baseResponseModel.getData(), LoginResultVo.class);
                            UserDataUtils.INSTANCE.saveUserInfo(loginResultVo);
                            // Posts the toast and quitLoginPage to the activity's UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.INSTANCE.showToast(context, "登录成功");
                                    mPhoneNumberAuthHelper.quitLoginPage();
                                }
                            });

                        } else {
                            ToastUtils.INSTANCE.showToast(context, "登录失败");

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideLoadingDialog();

                        ToastUtils.INSTANCE.showToast(context, "登录失败");
                    }

                });
    }

    /**
     * The dialog is created once per activity and reused, so msg only takes effect on the first
     * call for that activity.
     */
    public void showLoadingDialog(String msg) {
        // A new dialog is built when none exists or when the stored one is owned by a different
        // activity than mActivity.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != mActivity) {
            loadingDialog = new LoadingDialog(mActivity, msg);
        }
        // Overrides the setCancelable(false) from LoadingDialog.initView, so the back key can
        // dismiss the dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Tolerates being called before any dialog or helper exists, and also hides the SDK's own
     * login loading indicator.
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.hideLoginLoading();
        }
    }

    /**
     * Requires showAutoLogin to have run first, because mUIConfig is assigned only there.
     */
    public void onResume() {
        mUIConfig.onResume();
    }

}
