/*
 * Shows WalletInfo entries as a single-choice wallet picker. Each row shows the wallet name and
 * its balance as "(￥balance)", and is drawn in one of three states: enabled, enabled and selected,
 * or disabled with its disableReason shown. A tap on an enabled row makes it the only selected
 * wallet and rebinds the list. Every tap, enabled or not, then reports the row's acctId to the
 * listener. Selection is written into the caller's WalletInfo objects.
 */
package com.garlevel.unionpay.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.walletcore.common.ICommonMsgListener;

import java.util.List;

public class QRCodeWalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller by reference; selected flags set here are visible to it.
     */
    private List<WalletInfo> accounts;
    private Context context;
    private ICommonMsgListener listener;

    public QRCodeWalletAdapter(Context context, List<WalletInfo> wallets, ICommonMsgListener listener) {
        this.accounts = wallets;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.accounts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if ((holder instanceof QRCodeViewHolder)) {
            ((QRCodeViewHolder) holder).nameTv.setText(accounts.get(position).acctName);
            ((QRCodeViewHolder) holder).moneyTv.setText("(￥" + accounts.get(position).acctBalance + ")");
            // A row is enabled when acctName is non-null and disableReason is null or empty; the
            // first two branches split enabled rows by selected. For example, acctName "A",
            // disableReason "" and selected true takes the second branch, while any non-empty
            // disableReason falls to the last branch whatever selected holds.
            if ((accounts.get(position).acctName != null) && (TextUtils.isEmpty(accounts.get(position).disableReason)) && (!accounts.get(position).selected)) {
                ((QRCodeViewHolder) holder).logoTv.setBackgroundResource(R.drawable.icon_wallet_selectable);
                ((QRCodeViewHolder) holder).bgTv.setBackgroundResource(R.drawable.white_round_bg2);
                ((QRCodeViewHolder) holder).nameTv.setTextColor(context.getResources().getColor(R.color.x_black_text_color));
                ((QRCodeViewHolder) holder).moneyTv.setTextColor(context.getResources().getColor(R.color.x_black_text_color));
                ((QRCodeViewHolder) holder).describeTv.setVisibility(View.GONE);
            } else if ((accounts.get(position).acctName != null) && (TextUtils.isEmpty(accounts.get(position).disableReason)) && (accounts.get(position).selected)) {
                ((QRCodeViewHolder) holder).bgTv.setBackgroundResource(R.drawable.icon_selected);
                ((QRCodeViewHolder) holder).nameTv.setTextColor(context.getResources().getColor(R.color.x_blue_text_color));
                ((QRCodeViewHolder) holder).moneyTv.setTextColor(context.getResources().getColor(R.color.x_blue_text_color));
                ((QRCodeViewHolder) holder).logoTv.setBackgroundResource(R.drawable.icon_wallet_chosed);
                ((QRCodeViewHolder) holder).describeTv.setVisibility(View.GONE);
            } else {
                ((QRCodeViewHolder) holder).bgTv.setBackgroundResource(R.drawable.white_round_bg2);
                ((QRCodeViewHolder) holder).nameTv.setTextColor(context.getResources().getColor(R.color.x_gray_text_color));
                ((QRCodeViewHolder) holder).moneyTv.setTextColor(context.getResources().getColor(R.color.x_gray_text_color));
                ((QRCodeViewHolder) holder).logoTv.setBackgroundResource(R.drawable.icon_wallet_unselectable);
                ((QRCodeViewHolder) holder).describeTv.setVisibility(View.VISIBLE);
                ((QRCodeViewHolder) holder).describeTv.setText(accounts.get(position).disableReason);
            }
            ((QRCodeViewHolder) holder).loginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Same enabled test as the display branches, so only rows drawn as selectable
                    // can take the selection.
                    if ((accounts.get(position).acctName != null) && TextUtils.isEmpty(accounts.get(position).disableReason)) {
                        for (int i = 0; i < accounts.size(); i++) {
                            accounts.get(i).selected = false;
                        }
                        accounts.get(position).selected = true;
                        // Rebinds every row so the old selection loses its selected styling.
                        notifyDataSetChanged();
                    }
                    // Outside the enabled check, so a tap on a disabled row still reports its
                    // acctId while the selection stays as it was.
                    QRCodeWalletAdapter.this.listener.onCommonMsg(accounts.get(position).acctId);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses item_wallet_qrcode.
        return new QRCodeViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_wallet_qrcode, parent, false));
    }

    /**
     * Caches the six row views, looked up once per inflated row.
     */
    final class QRCodeViewHolder
            extends RecyclerView.ViewHolder {
        TextView bgTv;
        TextView describeTv;
        TextView logoTv;
        LinearLayout loginLayout;
        TextView moneyTv;
        TextView nameTv;

        QRCodeViewHolder(View view) {
            super(view);
            // bgTv is a TextView found under the login_cb id; the selected state draws
            // icon_selected as its background.
            bgTv = view.findViewById(R.id.login_cb);
            moneyTv = view.findViewById(R.id.money_tv);
            nameTv = view.findViewById(R.id.name_tv);
            logoTv = view.findViewById(R.id.logo_tv);
            loginLayout = view.findViewById(R.id.login_ll);
            describeTv = view.findViewById(R.id.describe_tv);
        }
    }
}
