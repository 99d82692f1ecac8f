package com.garlevel.unionpay.activity.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog shown while a cashier payment is being processed.
 */
public final class ProcessingDialog extends ProgressDialog {

    public ProcessingDialog(Context context) {
        super(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Same theme as LoadingDialog; only the fixed message differs.
        setMessage("支付处理中");
    }
}
