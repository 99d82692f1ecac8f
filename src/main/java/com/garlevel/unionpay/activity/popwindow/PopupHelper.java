package com.garlevel.unionpay.activity.popwindow;

import android.widget.PopupWindow;

import com.garlevel.walletcore.api.service.IBusActionResultListener;

public final class PopupHelper {

    public static IBusActionResultListener<Boolean> resultListener;
    /**
     * Set in PopupInitListener.onInit so the delayed dismiss can reach the popup. Only the most
     * recent one is held.
     */
    static PopupWindow popupWindow;
}
