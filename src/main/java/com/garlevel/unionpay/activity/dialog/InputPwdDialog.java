/*
 * A bottom-sheet payment dialog: a custom keyboard fills a PwdEditText, and once the keyboard
 * reports the entry complete the characters are joined into one string for passwordListener and
 * the field is cleared. The cancel button reports true to cancelListener. When wallets were
 * supplied, tapping the wallet row opens a WalletListDialog whose choice updates the wallet title
 * and is forwarded to walletListener. updateInfo fills the title, wallet and total texts. The
 * dialog never calls dismiss on itself.
 */
package com.garlevel.unionpay.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.activity.popwindow.PwdEditText;
import com.garlevel.unionpay.activity.popwindow.PwdKeyBoard;
import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.walletcore.api.service.IBusActionResultListener;

import java.util.ArrayList;
import java.util.List;

public final class InputPwdDialog extends Dialog {
    private PwdEditText pwdEditText;
    private PwdKeyBoard pwdKeyBoard;
    /**
     * Replaced by the constructor argument, which may be null or empty; in that case the wallet
     * row gets no click handler.
     */
    private List<WalletInfo> wallets = new ArrayList<>();
    private Activity activity;
    private LinearLayout walletLayout;
    private ImageView cancelButton;
    private IBusActionResultListener<Boolean> cancelListener;
    private IBusActionResultListener<String> passwordListener;
    private IBusActionResultListener<String> walletListener;
    private TextView walletTitleTv, moneyTotalTv, titleTv;

    public InputPwdDialog(Activity context, List<WalletInfo> wallets, IBusActionResultListener<String> passwordListener, IBusActionResultListener<Boolean> cancelListener, IBusActionResultListener<String> walletListener) {
        super(context, R.style.PopupDialog);
        this.activity = context;
        this.cancelListener = cancelListener;
        this.passwordListener = passwordListener;
        this.walletListener = walletListener;
        this.wallets = wallets;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_inputpwd, null);
        pwdKeyBoard = view.findViewById(R.id.kv_keyboard);
        pwdEditText = view.findViewById(R.id.p);
        walletLayout = view.findViewById(R.id.wallet_ll);
        cancelButton = view.findViewById(R.id.cancel_button);
        moneyTotalTv = view.findViewById(R.id.money_total_tv);
        walletTitleTv = view.findViewById(R.id.wallet_title_tv);
        titleTv = view.findViewById(R.id.title_tv);

        setContentView(view);

        pwdKeyBoard.setPwdEditText(pwdEditText);
        // Input comes only from the custom keyboard, never the system one
        pwdEditText.et.setInputType(InputType.TYPE_NULL);
        pwdKeyBoard.setOnInputListener(new PwdKeyBoard.OnPwdCompleteListener() {
            @Override
            public void onPwdComplete(List<String> pwdList) {
                // A null passwordListener or list skips reporting, but the field is still cleared
                // below. For example, ["1","2","3","4","5","6"] is reported as "123456", and an
                // empty list gives "".
                if ((InputPwdDialog.this.passwordListener != null) && (pwdList != null)) {
                    String result = "";
                    for (int i = 0; i < pwdList.size(); i++) {
                        result += pwdList.get(i);
                    }
                    InputPwdDialog.this.passwordListener.onFinish(result);
                }
                pwdEditText.clearData();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InputPwdDialog.this.cancelListener.onFinish(true);
            }
        });
        // With no wallets the wallet row stays inert, so the picker can never open on an empty
        // list.
        if ((this.wallets != null) && (this.wallets.size() != 0)) {
            walletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    new WalletListDialog(InputPwdDialog.this.activity, InputPwdDialog.this.wallets, new IBusActionResultListener() {
                        @Override
                        public final void onFinish(Object result) {
                            String walletId = (String) result;
                            for (int i = 0; i < wallets.size(); i++) {
                                // Scans every wallet. If none matches, the title stays as it was;
                                // if several match, the last one's name wins. The id is forwarded
                                // either way.
                                if (wallets.get(i).acctId.equals(walletId)) {
                                    walletTitleTv.setText(wallets.get(i).acctName);
                                }
                            }
                            if (InputPwdDialog.this.walletListener != null) {
                                InputPwdDialog.this.walletListener.onFinish(walletId);
                            }
                        }
                    }, new IBusActionResultListener() {
                        // Cancelling the picker leaves this dialog's state unchanged.
                        @Override
                        public final void onFinish(Object result) {
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Null or empty arguments leave the matching text unchanged, so callers can update one field
     * by passing null for the others.
     */
    public final void updateInfo(String title, String walletTitle, String moneyTotal) {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(walletTitle)) {
            walletTitleTv.setText(walletTitle);
        }
        if (!TextUtils.isEmpty(moneyTotal)) {
            moneyTotalTv.setText(moneyTotal);
        }
    }

    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Pins the sheet to the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Full display width. The height is 539dp converted to pixels and rounded by adding 0.5
        // before truncating: for example, density 2.75 gives 539 × 2.75 = 1482.25, plus 0.5 is
        // 1482.75, stored as 1482.
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = ((int) (0.5F + getContext().getResources().getDisplayMetrics().density * 539.0F));
        window.setAttributes(layoutParams);
    }
}
