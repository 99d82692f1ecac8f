/*
 * Fills a popup's content view with a vertical, divided list of the given wallets and a cancel
 * button, and records the popup in PopupHelper. Choosing a row hands that row's message to the
 * select listener and closes the popup about 400 ms later. Cancel reports true to the cancel
 * listener and closes it at once. Both listeners are called without a check, so the caller must
 * pass non-null ones.
 */
package com.garlevel.unionpay.activity.popwindow;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.activity.adapter.QRCodeWalletAdapter;
import com.garlevel.walletcore.api.service.IBusActionResultListener;
import com.garlevel.walletcore.common.ICommonMsgListener;
import com.garlevel.walletcore.common.utils.PopupWindowUtils;

import java.util.List;

public final class PopupInitListener implements PopupWindowUtils.IPopupWindowInitListener {
    final Activity activity;
    final List wallets;
    final IBusActionResultListener selectListener;
    final IBusActionResultListener cancelListener;
    public PopupInitListener(Activity activity, List wallets, IBusActionResultListener selectListener,IBusActionResultListener cancelListener){
        this.activity = activity;
        this.wallets = wallets;
        this.selectListener = selectListener;
        this.cancelListener = cancelListener;
    }
    @Override
    public void onInit(PopupWindow popupWindow,  View contentView) {
        // Stored statically, where a second popup overwrites it; the delayed close below dismisses
        // the popup passed in here.
        PopupHelper.popupWindow = popupWindow;
        RecyclerView rlv2 = contentView.findViewById(R.id.company_rv2);
        QRCodeWalletAdapter wAdapter = new QRCodeWalletAdapter(activity, wallets, new ICommonMsgListener() {
            @Override
            public void onCommonMsg(String msg) {
                // The listener hears the choice before the popup closes, so it runs while the list
                // is still on screen.
                selectListener.onFinish(msg);
                /*延时dismiss*/
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The wait runs on a separate thread so the UI thread is not blocked
                            // for 400 ms; if the wait is interrupted, the trace is printed and the
                            // dismiss still follows, only sooner.
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The dismiss touches the window, so it is posted back to the activity's
                        // UI thread rather than run on the sleeping thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.dismiss();
                            }
                        });
                    }
                }).start();
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rlv2.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.gray_divider));
        rlv2.addItemDecoration(itemDecoration);
        rlv2.setAdapter(wAdapter);
        TextView cancelButton =  contentView.findViewById(R.id.cancel_button_chooseAc);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike a row choice, cancel closes with no delay, and the listener is told
                // first.
                cancelListener.onFinish(true);
                popupWindow.dismiss();
            }
        });
    }
}
