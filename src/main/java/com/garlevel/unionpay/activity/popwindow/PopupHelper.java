package com.garlevel.unionpay.activity.popwindow;

import android.widget.PopupWindow;

import com.garlevel.walletcore.api.service.IBusActionResultListener;

public final class PopupHelper {

    public static IBusActionResultListener<Boolean> resultListener;
    /**
     * Set in PopupInitListener.onInit. Only the most recent popup is held.
     */
    static PopupWindow popupWindow;
}
