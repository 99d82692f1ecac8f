/*
 * A bottom-sheet wallet picker that lists wallets through QRCodeWalletAdapter. Any row tap passes
 * the row's acctId to selectListener, then a background thread waits 400 ms and posts dismiss to
 * the UI thread. The cancel button reports true to cancelListener and dismisses at once. The
 * window is pinned to the bottom at full display width and 539dp tall.
 */
package com.garlevel.unionpay.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.activity.adapter.QRCodeWalletAdapter;
import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.walletcore.api.service.IBusActionResultListener;
import com.garlevel.walletcore.common.ICommonMsgListener;

import java.util.List;

public final class WalletListDialog extends Dialog {
    /**
     * The context must be an Activity, since the delayed dismiss casts it to post back to the UI
     * thread.
     */
    public WalletListDialog(final Context context, List<WalletInfo> wallets, final IBusActionResultListener<String> selectListener, final IBusActionResultListener<Boolean> cancelListener) {
        super(context, R.style.PopupDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_wallet_list, null);
        RecyclerView memberRecyclerView = view.findViewById(R.id.company_rv2);
        QRCodeWalletAdapter authenticationListAdapter = new QRCodeWalletAdapter(getContext(), wallets, new ICommonMsgListener() {
            @Override
            public final void onCommonMsg(String walletId) {
                // The adapter reports taps on disabled wallets too, so this fires, and the dialog
                // closes, even when the selection did not change.
                selectListener.onFinish(walletId);
                // Give the selection a moment to show before closing
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        // An interruption only logs the stack trace; the dismiss is still posted.
                        try {
                            Thread.sleep(400L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                WalletListDialog.this.dismiss();
                            }
                        });
                    }
                }).start();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        memberRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gray_divider));
        memberRecyclerView.addItemDecoration(dividerItemDecoration);
        memberRecyclerView.setAdapter(authenticationListAdapter);
        view.findViewById(R.id.cancel_button_chooseAc).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The listener runs before dismiss, so it sees the dialog still showing.
                cancelListener.onFinish(true);
                WalletListDialog.this.dismiss();
            }
        });
        setContentView(view);
    }

    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        layoutParams.width = displayMetrics.widthPixels;
        // Same sizing as InputPwdDialog, so the picker covers the same area when opened over it;
        // 539dp at density 2.0 is 1078.5, truncated to 1078 px.
        layoutParams.height = ((int) (0.5F + getContext().getResources().getDisplayMetrics().density * 539.0F));
        window.setAttributes(layoutParams);
    }
}
