package com.garlevel.unionpay.activity.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog shown while a pay code is confirmed or its result is awaited.
 */
public final class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        // The device-default light theme; ProcessingDialog uses the same one.
        super(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        setMessage("加载中");
    }
}
