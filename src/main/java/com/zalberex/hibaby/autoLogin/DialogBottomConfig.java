/*
 * Lays out the SDK's one-tap authorization page as a bottom dialog. configAuthPage clears earlier
 * custom views, picks a screen orientation, sizes the dialog from the screen height, and adds a
 * view that opens LoginActivity. It then builds an AuthUIConfig whose number field, login button
 * and custom view are all placed as offsets from one derived value. It relies on mAuthHelper,
 * mActivity and mScreenHeightDp from BaseUIConfig.
 */
package com.zalberex.hibaby.autoLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.widget.ImageView;

import com.zalberex.hibaby.R;
import com.zalberex.hibaby.function.login.LoginActivity;
import com.zalberex.hibaby.utils.APPUtil;
import com.zalberex.hibaby.utils.HiBabyConst;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public class DialogBottomConfig extends BaseUIConfig {

    /**
     * Read once in the constructor through APPUtil and handed to the SDK with setPackageName.
     */
    private String mPackageName;

    public DialogBottomConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
        mPackageName = APPUtil.getPackageName(activity);
    }

    @Override
    public void configAuthPage() {
        // Clears custom XML and view registrations from any earlier call, so repeated calls do not
        // keep views added before.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        int screenOrientation;
        //8.0系统单独设置屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        // Runs before mScreenHeightDp is read below, with the orientation chosen above.
        updateScreenSize(screenOrientation);

        // Two thirds of the screen height, with a floor of 500. For example, 640 gives 426, which
        // is raised to 500; 900 gives 600.
        int dialogHeight = mScreenHeightDp*2/3;
        if (dialogHeight<500){
            dialogHeight = 500;
        }
        // Anchors every vertical position. With offsetY 450, the number field sits at 230, the
        // login button at 280 and the custom view at 330.
        final int offsetY = dialogHeight-50;


        mAuthHelper.addAuthRegistViewConfig(mActivity.getString(R.string.auto_login),
                new AuthRegisterViewConfig.Builder()
                        .setView(initSwitchView(offsetY-120))
                        .setRootViewId(0)
                        .setCustomInterface(new CustomInterface() {
                            @Override
                            public void onClick(Context context) {
                                // Starts LoginActivity as the root of a new task and finishes the
                                // activities already in it.
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mActivity.startActivity(intent);
                            }
                        })
                        .build());
        AuthUIConfig config = new AuthUIConfig.Builder()
                .setPrivacyTextSize(14)
                .setAppPrivacyOne("《隐私协议》",HiBabyConst.INSTANCE.getPrivacyUrl())
                .setAppPrivacyTwo("《用户协议》",HiBabyConst.INSTANCE.getUserProtocol())
                .setAppPrivacyColor(Color.GRAY,Color.parseColor("#FE7FA7"))
                .setProtocolAction("com.aliqin.mytel.protocolWeb")
                .setPackageName(mPackageName)
                .setWebViewStatusBarColor(0)
                .setNavHidden(true)
                .setSwitchAccHidden(true)//隐藏切换账号按钮
                .setPrivacyState(false) //设置隐私条款默认选中状态
                .setCheckboxHidden(false)//设置隐藏一键登录协议前的checkbox
                .setLogoImgPath("auto_round_logo")//logo
                .setLogoOffsetY(20)
                .setLogoScaleType(ImageView.ScaleType.FIT_XY)//ScaleType.FIT_XY
                .setLogoWidth(80)//单位dp
                .setLogoHeight(80)//单位dp
                .setNumFieldOffsetY(offsetY-220)
                .setNumberSizeDp(20)
                .setSloganText("基因科技 造福人类")
                .setSloganOffsetY(120)
                .setSloganTextSizeDp(20)
                .setSloganTextColor(mActivity.getResources().getColor(R.color.text_des))
                .setLogBtnOffsetY(offsetY-170)
                .setLogBtnHeight(40)
                .setLogBtnMarginLeftAndRight(15)
                .setLogBtnTextSizeDp(16)//单位dp
                .setLogBtnBackgroundPath("autologin_bg")
                .setPageBackgroundPath("dialog_bg")

                .setCheckedImgDrawable(mActivity.getResources().getDrawable(R.mipmap.icon_checked))
                .setUncheckedImgDrawable(mActivity.getResources().getDrawable(R.mipmap.icon_unchecked))

                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")

                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogHeight(dialogHeight)
                .setDialogBottom(true)
                .setScreenOrientation(screenOrientation)
                .create();


        // Applied after the custom view is registered, so both take effect on the next
        // getLoginToken call.
        mAuthHelper.setAuthUIConfig(config);

    }

}
