/*
 * Shows Credential entries as a single-choice list: each row's name is the credential's secret,
 * its logo text is the first two characters of that secret, and its checkbox mirrors verified.
 * Tapping a row makes it the only verified entry in the list, rebinds every row, then hands that
 * row's account string to the listener. The caller's Credential objects are changed in place.
 */
package com.garlevel.unionpay.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.credential.Credential;
import com.garlevel.walletcore.common.ICommonMsgListener;

import java.util.List;

public class LoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference; the click handler writes verified straight into these objects.
     */
    private List<Credential> accounts;
    private Context context;
    private ICommonMsgListener listener;

    public LoginAdapter(Context context, List<Credential> accounts, ICommonMsgListener listener) {
        this.accounts = accounts;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if ((holder instanceof LoginViewHolder)) {
            ((LoginViewHolder) holder).nameTv.setText(accounts.get(position).secret);
            // The logo needs at least two characters: "AB" or longer sets it, while a null or
            // one-character secret leaves logoTv as it is.
            if ((accounts.get(position).secret != null) && (accounts.get(position).secret.length() >= 2)) {
                ((LoginViewHolder) holder).logoTv.setText(accounts.get(position).secret.substring(0, 2));
            }
            ((LoginViewHolder) holder).checkBox.setChecked(accounts.get(position).verified);
            ((LoginViewHolder) holder).loginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting this one keeps at most one entry
                    // verified.
                    for (int i = 0; i < accounts.size(); i++) {
                        accounts.get(i).verified = false;
                    }
                    accounts.get(position).verified = true;
                    // Full rebind, because the previously checked row also needs its checkbox
                    // redrawn.
                    notifyDataSetChanged();
                    listener.onCommonMsg(accounts.get(position).account);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; all rows use item_login.
        return new LoginViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login, parent, false));
    }

    final class LoginViewHolder
            extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView logoTv;
        LinearLayout loginLayout;
        TextView nameTv;

        LoginViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.login_cb);
            nameTv = view.findViewById(R.id.name_tv);
            logoTv = view.findViewById(R.id.logo_tv);
            loginLayout = view.findViewById(R.id.login_ll);
        }
    }
}
