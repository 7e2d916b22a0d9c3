/*
 * Receives callbacks from the XG push SDK. A pushed text message raises a dialog showing its
 * content. Pressing the dialog's button opens a web page when the message's custom content is JSON
 * with a url field. A tapped notification clears all of the app's notifications, while the
 * register, unregister and tag callbacks only build a status string from their error code, with 0
 * taken as success.
 */
package com.zalberex.hibaby.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalberex.hibaby.common.fragment.BaseDialog;
import com.zalberex.hibaby.function.my.WebActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    public static final String LogTag = "TPushReceiver";

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        show(context, "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString());
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Error code 0 is the success case in this and in each of the other result callbacks here.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }

    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification from the app is cleared on any tap, not just the tapped one.
        nm.cancelAll();
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Only a plain click yields the content; other action types leave the text empty.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            text = message.getContent();
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            text = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Each text message, whatever its payload, is shown through the dialog rather than the
        // system tray.
        showNotification(context, message);
    }

    public void showNotification(final Context context, final XGPushTextMessage message) {

        // The message content becomes the dialog text. The JSON payload is parsed lazily, only
        // when the positive button is pressed.
        BaseDialog dlg = new BaseDialog(context, message.getContent(), "查看详情");
        dlg.setPostiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String customContent = message.getCustomContent();
                // A null or empty custom content means there is nothing to open, so the press
                // opens nothing.
                if (customContent != null && customContent.length() != 0) {
                    try {
                        JSONObject obj = new JSONObject(customContent);
                        // isNull is true both when url is missing and when it is JSON null. For
                        // example, {"url":"x"} opens x, while {} opens nothing.
                        if (!obj.isNull("url")) {
                            String value = obj.getString("url");
                            Intent intent = new Intent(context, WebActivity.class);
                            // The address and the message title travel as the URL and TITLE
                            // extras.
                            intent.putExtra("URL", value);
                            intent.putExtra("TITLE", message.getTitle());
                            // A receiver's context is no activity, so the page needs a task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed as a stack trace, and no page is opened.
                        e.printStackTrace();
                    }
                }
            }
        });
        dlg.show();
    }

    private void show(Context context, String text) {
    }
}
