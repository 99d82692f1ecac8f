/*
 * Binds a wallet list in which each row shows name, balance and a state icon, and taps toggle a
 * single selection. Taps on usable rows set or clear selected in the caller's WalletInfo objects,
 * rebind the list and report to the listener: the row position as a decimal string on select, "-1"
 * on clear. Taps on unusable rows change nothing and show a Toast explaining why.
 */
package com.garlevel.unionpay.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.walletcore.common.ICommonMsgListener;

import java.util.List;

/**
 * Wallet list where a wallet is selectable only when both available and selectable are
 * true; tapping the selected wallet deselects it.
 */
public class WalletAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ICommonMsgListener listener;
    /**
     * Held by reference; selected flags written here are seen by the caller.
     */
    private List<WalletInfo> wallets;

    public WalletAdapter(Context context, List<WalletInfo> wallets, ICommonMsgListener listener) {
        this.wallets = wallets;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.wallets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if ((holder instanceof WalletViewHolder)) {
            ((WalletViewHolder) holder).nameTv.setText(wallets.get(position).acctName);
            ((WalletViewHolder) holder).moneyTv.setText(wallets.get(position).acctBalance);
            // Three icons: selected, unselected, and no_white_click for rows failing either flag,
            // whatever selected holds.
            if ((wallets.get(position).available) && (wallets.get(position).selectable)) {
                if (wallets.get(position).selected) {
                    ((WalletViewHolder) holder).walletIv.setBackgroundResource(R.drawable.white_selected);
                } else {
                    ((WalletViewHolder) holder).walletIv.setBackgroundResource(R.drawable.white_not_selected);
                }
            } else {
                ((WalletViewHolder) holder).walletIv.setBackgroundResource(R.drawable.no_white_click);
            }

            ((WalletViewHolder) holder).walletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if ((wallets.get(position).available) && (wallets.get(position).selectable)) {
                        if (wallets.get(position).selected) {
                            // "-1" reports that the selection was cleared
                            listener.onCommonMsg("-1");
                            // The listener has already run, so during that callback the tapped
                            // wallet was still marked selected.
                            for (int i = 0; i < wallets.size(); i++) {
                                wallets.get(i).selected = false;
                            }
                        } else {
                            for (int i = 0; i < wallets.size(); i++) {
                                wallets.get(i).selected = false;
                            }
                            // Reports the adapter position, not acctId; for example, tapping the
                            // third row sends "2". The listener runs after all flags are cleared
                            // but before this row is set, so during the callback no wallet is
                            // marked selected.
                            listener.onCommonMsg(position + "");
                            wallets.get(position).selected = true;
                        }
                        // Rebinds in both branches so the icons match the new flags.
                        notifyDataSetChanged();
                    } else {
                        // available is checked first: a row with both flags false gets the
                        // availability message, never the location one.
                        if (!wallets.get(position).available) {
                            if (TextUtils.isEmpty(wallets.get(position).disableReason)) {
                                // This fallback is used when no disableReason was given.
                                Toast.makeText(context, "该钱包无法使用，请选择其他钱包", Toast.LENGTH_SHORT).show();
                            } else {
                                // Shows the wallet's own reason text when one was supplied.
                                Toast.makeText(context, wallets.get(position).disableReason, Toast.LENGTH_SHORT).show();
                            }
                        } else if (!wallets.get(position).selectable) {
                            // Reached only when available is true and selectable is false.
                            Toast.makeText(context, "目前定位无法使用此钱包，如有异议，请退出重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses item_wallet.
        return new WalletViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_wallet, parent, false));
    }

    final class WalletViewHolder
            extends RecyclerView.ViewHolder {
        TextView moneyTv;
        TextView nameTv;
        ImageView walletIv;
        LinearLayout walletLayout;

        WalletViewHolder(View view) {
            super(view);
            walletIv = view.findViewById(R.id.wallet_normal_iv);
            nameTv = view.findViewById(R.id.name_tv);
            moneyTv = view.findViewById(R.id.money_tv);
            walletLayout = view.findViewById(R.id.wallet_normal_ll);
        }
    }
}
