/*
 * A loading dialog with a rotating icon and a message. The constructor stores msg and then builds
 * the view, so the text is fixed at construction. initView inflates dialog_loading, starts the
 * rotate animation on the icon, installs dialg_layout as the content and sets the window
 * animation.
 */
package com.zalberex.hibaby.autoLogin;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalberex.hibaby.R;

public class LoadingDialog extends Dialog {

    private ImageView imageView;
    private TextView tipTextView;// 提示文字
    private String msg;

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.TransDialogStyle);// 设置自定义样式
        this.msg = msg;
        // msg must be assigned before initView, which copies it into the TextView.
        initView();
    }

    void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        // Only dialg_layout becomes the content, while the icon and text are looked up in the
        // whole inflated view, so both must sit inside dialg_layout to be shown.
        RelativeLayout layout = view.findViewById(R.id.dialg_layout);// 加载布局
        imageView = view.findViewById(R.id.img);// 提示图标
        tipTextView = view.findViewById(R.id.tips);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_animation);
        // 使用ImageView显示动画
        imageView.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息
        setContentView(layout);// 设置布局
        setCanceledOnTouchOutside(true);
        // The attributes are read and written back without change; only the window animation style
        // is set.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setWindowAnimations(R.style.PopWindowAnimStyle);
        getWindow().setAttributes(layoutParams);
        // Comes last, so after construction neither the back key nor an outside touch cancels the
        // dialog; AutoLoginUtils.showLoadingDialog sets it back to cancelable.
        setCancelable(false);
    }
}
