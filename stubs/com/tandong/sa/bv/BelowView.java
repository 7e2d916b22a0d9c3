// Stand-in for SmartAndroid's BelowView (com.tandong.sa.bv), not served on Maven Central: a layout shown in a PopupWindow below an anchor view.
package com.tandong.sa.bv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Inflates a layout at construction (getBelowView gives it, so callers can find its views) and
 * shows it in a PopupWindow under an anchor.
 */
public class BelowView {
    private final View belowView;
    private PopupWindow popupWindow;

    public BelowView(Context context, int layoutId) {
        belowView = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View getBelowView() {
        return belowView;
    }

    /**
     * Shows the view below anchor, moved by offsetY vertically (negative raises it) and offsetX
     * horizontally. With cancelable a touch outside the popup or the back key closes it.
     */
    public void showBelowView(View anchor, boolean cancelable, int offsetY, int offsetX) {
        popupWindow = new PopupWindow(belowView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(cancelable);
        popupWindow.setFocusable(cancelable);
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }
}
