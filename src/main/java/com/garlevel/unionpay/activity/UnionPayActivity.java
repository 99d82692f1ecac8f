/*
 * Runs a bottom-sheet cashier that parses an encoded order string, shows the amount due, lets the
 * user pick a wallet and pays through a password dialog, adding a third-party method when one
 * wallet's balance falls short. onCreate builds orderParams and posts the first action. Each
 * PayView callback then reads the fields set by the step before it (totalAmount, selectedIndex,
 * overLimit, payAmount, sessionToken, smsCode) and posts the next action. Picking a wallet in the
 * list or in the dialog recomputes payAmount, overLimit and the outstanding amount in moneyView.
 * The back key, the close button and the home item all open one exit confirmation.
 */
package com.garlevel.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.actions.WalletStore.AcctQueryNewAction;
import com.garlevel.unionpay.actions.WalletStore.CashierPayConfirmAction;
import com.garlevel.unionpay.actions.WalletStore.PayApplyAction;
import com.garlevel.unionpay.actions.WalletStore.PayByPwdAction;
import com.garlevel.unionpay.actions.WalletStore.PayQueryAction;
import com.garlevel.unionpay.activity.adapter.WalletAdapter;
import com.garlevel.unionpay.activity.dialog.InputPwdDialog;
import com.garlevel.unionpay.activity.dialog.ProcessingDialog;
import com.garlevel.unionpay.activity.view.PayView;
import com.garlevel.unionpay.credential.OrderInfo;
import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.unionpay.presenter.PayPresenter;
import com.garlevel.unionpay.service.request.PayApplyParams;
import com.garlevel.unionpay.service.response.PayApplyResponse;
import com.garlevel.unionpay.service.response.PayQueryResponse;
import com.garlevel.unionpay.utils.ClickUtils;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.walletcore.api.service.IBusActionResultListener;
import com.garlevel.walletcore.common.ICommonMsgListener;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom-sheet cashier screen. The presenter drives a chain of steps: onCashierPayConfirm loads
 * the merchant, onAccountList loads the wallets, the pay button or a fallback opens the password
 * dialog, and onPayApply leads to onPayQuery. onPayQuery ends the screen and reports the final
 * status through resultCallback.
 */
public class UnionPayActivity extends Activity implements View.OnClickListener, PayView {
    CheckBox wechatCheckBox;

    CheckBox alipayCheckBox;

    TextView moneyView;
    /**
     * The adapter and each password dialog are given this same list instance, so onAccountList
     * refills it in place and then notifies the adapter.
     */
    List<WalletInfo> wallets = new ArrayList<>();
    /**
     * Receives CANCEL with null data on a confirmed exit, or the queried txn_status with a
     * buildResult object; every call site checks it for null first.
     */
    PayResultListener resultCallback;
    private ProcessingDialog processingDialog;
    /**
     * Read from the TXN_SEQ extra, sent inside PayApplyParams and reported back as txn_seqno.
     */
    private String txnSeq = "";
    /**
     * Read from the ACCT_ID extra; onAccountList preselects the wallet whose acctId equals it.
     */
    private String acctId = "";
    private String walletNo = "";
    //logic data
    private PayPresenter presenter;
    private String payInfo = "";
    /**
     * Built in onCreate from payInfo. onCashierPayConfirm adds the merchant keys, and its whole
     * JSON text is sent with each pay apply.
     */
    private JSONObject orderParams;
    /**
     * True when no wallet is selected or the selected balance is below totalAmount; it makes the
     * pay button refuse and makes the callbacks attach a third-party payMethod.
     */
    boolean overLimit = false;
    private String sessionToken = "";
    private String smsCode = "";
    private String currencyCode = "";
    private String orderDesc = "";
    private String payType = "SCAN_PAY";
    /**
     * The wallet's share of the order, as a two-decimal string; totalAmount below is the order
     * amount from onCashierPayConfirm. Both are parsed with BigDecimal, so both must stay numeric
     * strings.
     */
    String payAmount = "0.00";
    String totalAmount = "0.00";
    /**
     * Index into wallets, or -1 when nothing is selected.
     */
    int selectedIndex = -1;
    private WalletAdapter walletAdapter;
    private InputPwdDialog walletDialog;
    private OrderInfo merchantInfo;
    private String merchantName = "";
    private String platformTxno = "";
    private String mchId = "";
    private String selectedWalletId = "";

    /**
     * ret_msg from the pay-apply step, echoed as apply_ret_msg in the final result.
     */
    private String retMsg = "";

    /**
     * Empty for wallet-only payment, otherwise WECHAT_APPLET or ALIPAY_NATIVE; onPayCreate posts
     * no PayApplyAction when it is WECHAT_APPLET.
     */
    private String payMethod = "";

    private Button payButton;
    private Button closeButton;
    private TextView moneyTotalView;

    private TextView goodsNameView;
    private TextView titleView;

    private LinearLayout wechatLayout;
    private LinearLayout alipayLayout;
    private LinearLayout walletNormalLayout;
    private LinearLayout walletOthersLayout;
    private RecyclerView walletRecyclerView;

    private ProgressDialog progressDialog;

    /**
     * Packs the query outcome and the earlier apply message into the object passed to
     * resultCallback. retMsg + "" turns a null retMsg into the text "null". A JSONException is
     * printed, and the partly filled object is still returned.
     */
    private JSONObject buildResult(String ret_code, String ret_msg, String txn_seqno, String txn_status) {
        JSONObject result = new JSONObject();
        try {
            result.put("apply_ret_msg", retMsg + "");
            result.put("ret_msg", ret_msg);
            result.put("ret_code", ret_code);
            result.put("txn_seqno", txn_seqno);
            result.put("txn_status", txn_status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Hides the loading dialog shown in onCreate. Most callbacks call it, and calls after the
     * first do nothing.
     */
    private void dismissLoading() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * onCreate reads these three extras back. CLEAR_TOP with SINGLE_TOP reuses an instance already
     * on top instead of stacking a second cashier, and bottom_in pairs with the bottom_out used in
     * finish.
     */
    public static void start(Activity activity, String payinfo, String acctId, String txnSeq) {
        Intent starter = new Intent();
        starter.setClass(activity, UnionPayActivity.class);
        starter.putExtra("PAY_INFO", payinfo);
        starter.putExtra("ACCT_ID", acctId);
        starter.putExtra("TXN_SEQ", txnSeq);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    /**
     * Creates a new InputPwdDialog on every call, with three listeners: password entered, close
     * pressed and wallet switched.
     */
    private void showWalletDialog() {
        walletDialog = new InputPwdDialog(this, wallets, new IBusActionResultListener<String>() {
            @Override
            public void onFinish(String s) {
                //支付按钮成功调用
                if (null == processingDialog) {
                    processingDialog = new ProcessingDialog(UnionPayActivity.this);
                }
                processingDialog.show();
                walletNo = s;
                // The result of PayByPwdAction arrives in onPayByPwd, which builds and submits the
                // pay apply.
                presenter.getDispatcher().post(presenter.store, PayByPwdAction.class, walletNo);
            }
        }, new IBusActionResultListener<Boolean>() {
            @Override
            public void onFinish(Boolean s) {
                //点击关闭
                walletDialog.dismiss();
            }
        }, new IBusActionResultListener<String>() {
            @Override
            public void onFinish(String s) {
                //切换钱包
                for (int i = 0; i < wallets.size(); i++) {
                    if (wallets.get(i).acctId.equals(s)) {
                        selectedIndex = i;
                        selectedWalletId = s;
                    }
                    wallets.get(i).selected = false;
                }
                if (selectedIndex != -1 && selectedIndex <= wallets.size()) {
                    wallets.get(selectedIndex).selected = true;
                }
                walletAdapter.notifyDataSetChanged();
                //钱包的选择变化了，原先的支付金额也可能要变化
                if (selectedIndex != -1) {
                    BigDecimal walletAmount = new BigDecimal(wallets.get(selectedIndex).acctBalance);
                    BigDecimal orderAmount = new BigDecimal(totalAmount);
                    BigDecimal restAmount = orderAmount.subtract(walletAmount);
                    // setScale(2) with no rounding mode throws ArithmeticException when the
                    // difference has more than two decimal places, so both amounts are expected to
                    // have at most two.
                    restAmount = restAmount.setScale(2);
                    double left = restAmount.doubleValue();
                    if (left > 0) {
                        //剩余金额大于0，说明单张钱包不够支付，需要使用第三方支付
                        payAmount = walletAmount.toString();
                        overLimit = true;
                        moneyView.setText(restAmount.toString());
                    } else {
                        //单张钱包就可以支付
                        payAmount = orderAmount.toString();
                        moneyView.setText("0.00");
                        overLimit = false;
                    }
                } else {
                    BigDecimal walletAmount = new BigDecimal("0.00");
                    BigDecimal orderAmount = new BigDecimal(totalAmount);
                    BigDecimal restAmount = orderAmount.subtract(walletAmount);
                    restAmount = restAmount.setScale(2);
                    double left = restAmount.doubleValue();
                    if (left > 0) {
                        payAmount = walletAmount.toString();
                        overLimit = true;
                        moneyView.setText(restAmount.toString());
                    } else {
                        payAmount = orderAmount.toString();
                        moneyView.setText("0.00");
                        overLimit = false;
                    }
                }
                // A wallet change leaves neither third-party box checked, so payMethod stays empty
                // until the user checks one again.
                alipayCheckBox.setChecked(false);
                wechatCheckBox.setChecked(false);
            }
        });
        // The dialog header shows the selected wallet's name, or an empty name when none is
        // selected.
        if (selectedIndex != -1 && selectedIndex <= wallets.size()) {
            walletDialog.updateInfo(orderDesc, wallets.get(selectedIndex).acctName, totalAmount);
        } else {
            walletDialog.updateInfo(orderDesc, "", totalAmount);
        }
        walletDialog.show();
        // Back presses and outside touches no longer cancel the dialog, so it closes only through
        // its close listener or when the screen finishes.
        walletDialog.setCancelable(false);
    }


    /**
     * Confirming reports CANCEL with null data and finishes the screen. Cancelling only closes the
     * prompt and keeps the payment screen as it was.
     */
    private void showExitConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setTitle("提 示").setMessage("是否放弃本次付款?                  ").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (resultCallback != null) {
                    resultCallback.onResult("CANCEL", null);
                }
                finish();
            }
        }).create().show();
    }

    @Override
    public final void onCashierPayConfirm(String err, OrderInfo info) {
        if (null == err) {
            if (null == info || null == info.amount) {
                dismissLoading();
                Toast.makeText(this, "支付金额错误，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            merchantInfo = info;
            // These merchant keys go into orderParams so that the later PayApplyParams carry them
            // inside the order JSON text.
            try {
                orderParams.put("mer_cat_code", merchantInfo.merCatCode);
                orderParams.put("mer_id", merchantInfo.merId);
                orderParams.put("mer_acq_code", merchantInfo.merAcqCode);
                orderParams.put("mer_term_id", merchantInfo.merTermId);
                orderParams.put("payment_valid_time", merchantInfo.paymentValidTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            totalAmount = info.amount;
            moneyTotalView.setText(info.amount);
            titleView.setText(info.title);
            merchantName = info.merchantName;
            presenter.getDispatcher().post(presenter.store, AcctQueryNewAction.class, payType);
        } else {
            // For error code CM2001, the stored token is cleared and a re-login toast is shown;
            // the screen stays open.
            if ("CM2001".equals(err)) {
                GlobalInfo.setToken(UnionPayActivity.this, "");
                dismissLoading();
                Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                dismissLoading();
                Toast.makeText(UnionPayActivity.this, String.valueOf(err), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onPayApply(String err, PayApplyResponse response) {
        dismissLoading();
        if (null == err) {
            mchId = response.mch_id;
            platformTxno = response.platform_txno;
            retMsg = response.ret_msg;
            presenter.getDispatcher().post(presenter.store, PayQueryAction.class, response.mch_id, response.platform_txno, "");
        } else {
            if (null != processingDialog) {
                processingDialog.dismiss();
            }
            Toast.makeText(this, String.valueOf(err), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onPayQuery(String err, PayQueryResponse response) {
        dismissLoading();
        if (null != processingDialog) {
            processingDialog.dismiss();
        }
        if (null == err) {
            platformTxno = response.platform_txno;
            if (resultCallback != null) {
                resultCallback.onResult(response.txn_status, buildResult(response.ret_code, response.ret_msg, txnSeq, response.txn_status));
            }
            finish();
        } else {
            Toast.makeText(UnionPayActivity.this, String.valueOf(err), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onPayByPwd(String err, String session) {
        dismissLoading();
        if (null == err) {
            sessionToken = session;
            if (overLimit && wechatCheckBox.isChecked()) {
                payMethod = "WECHAT_APPLET";
            } else if (overLimit && alipayCheckBox.isChecked()) {
                //支付宝支付
                payMethod = "ALIPAY_NATIVE";
            } else {
                payMethod = "";
            }
            // Besides the fields, this sends the displayed outstanding amount, total and title as
            // text, and orderParams + "" as its JSON string. onVerifyLocation builds the same
            // parameter list, so changes here need to be mirrored there.
            PayApplyParams payApplyParams = new PayApplyParams(payAmount, selectedWalletId, payType, payMethod, orderParams + "", moneyView.getText().toString(), orderParams.optString("txnNo"), orderParams.optString("orderNo"), moneyTotalView.getText().toString(), sessionToken, smsCode, orderDesc, currencyCode, null, titleView.getText().toString(), txnSeq);
            presenter.submitPayApply(payApplyParams);
        } else {
            if (null != processingDialog) {
                processingDialog.dismiss();
            }
            // Clearing the session means the next attempt has to pass password verification again.
            sessionToken = "";
            dismissLoading();
            Toast.makeText(this, String.valueOf(err), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onPayCreate(String err, String mch_id, String token) {
        if (null == err) {
            mchId = mch_id;
            if (!"WECHAT_APPLET".equals(payMethod)) {
                presenter.getDispatcher().post(presenter.store, PayApplyAction.class, token);
            }
        } else {
            if (null != processingDialog) {
                processingDialog.dismiss();
            }
            dismissLoading();
            Toast.makeText(this, String.valueOf(err), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onAccountList(String err, List<WalletInfo> walletIn) {
        dismissLoading();
        if (null == err) {
            if (null != walletIn && walletIn.size() > 0) {
                wallets.clear();
                wallets.addAll(walletIn);
                walletAdapter.notifyDataSetChanged();
                for (int i = 0; i < wallets.size(); i++) {
                    if (acctId.equals(wallets.get(i).acctId)) {
                        selectedIndex = i;
                        wallets.get(i).selected = true;
                    } else {
                        wallets.get(i).selected = false;
                    }
                }
                if (selectedIndex != -1) {
                    BigDecimal walletAmount = new BigDecimal(wallets.get(selectedIndex).acctBalance);
                    BigDecimal orderAmount = new BigDecimal(totalAmount);
                    BigDecimal restAmount = orderAmount.subtract(walletAmount);
                    restAmount = restAmount.setScale(2);
                    double left = restAmount.doubleValue();
                    if (left > 0) {
                        //剩余金额大于0，说明单张钱包不够支付，需要使用第三方支付
                        payAmount = walletAmount.toString();
                        overLimit = true;
                        moneyView.setText(restAmount.toString());
                    } else {
                        //单张钱包就可以支付
                        payAmount = orderAmount.toString();
                        moneyView.setText("0.00");
                        overLimit = false;
                    }
                } else {
                    payAmount = "0.00";
                    overLimit = true;
                    moneyView.setText(totalAmount);
                }

            } else {
                payAmount = "0.00";
                overLimit = true;
                moneyView.setText(totalAmount);
            }
        } else {
            if ("CM2001".equals(err)) {
                GlobalInfo.setToken(UnionPayActivity.this, "");
                Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UnionPayActivity.this, String.valueOf(err), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onVerifyLocation(String err, String sms_no) {
        if (null == err) {
            smsCode = sms_no;
            if (!overLimit) {
                //钱包支付
                dismissLoading();
                showWalletDialog();
            } else {
                if (overLimit && wechatCheckBox.isChecked()) {
                    //微信支付
                    payMethod = "WECHAT_APPLET";
                } else if (overLimit && alipayCheckBox.isChecked()) {
                    //支付宝支付
                    payMethod = "ALIPAY_NATIVE";
                } else {
                    payMethod = "";
                }
                PayApplyParams payApplyParams = new PayApplyParams(payAmount, selectedWalletId, payType, payMethod, orderParams + "", moneyView.getText().toString(), orderParams.optString("txnNo"), orderParams.optString("orderNo"), moneyTotalView.getText().toString(), sessionToken, smsCode, orderDesc, currencyCode, null, titleView.getText().toString(), txnSeq);
                presenter.submitPayApply(payApplyParams);
            }
        } else {
            // An error mentioning 范围 clears the selection and forces
            // overLimit. After this, the pay button rejects the payment until the user picks a
            // wallet again.
            if (err.contains("范围")) {
                for (int i = 0; i < wallets.size(); i++) {
                    if (wallets.get(i).selected) {
                        wallets.get(i).selected = false;
                    }
                }
                walletAdapter.notifyDataSetChanged();
                payAmount = "0.00";
                overLimit = true;
            }
            smsCode = "";
            dismissLoading();
            Toast.makeText(this, String.valueOf(err), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_btn) {
            if (ClickUtils.isFastDoubleClick()) {
                return;
            }
            if (wallets == null || wallets.size() <= 0) {
                Toast.makeText(this, "未检测到钱包，请稍后重试。", Toast.LENGTH_SHORT).show();
                return;
            }

            if (selectedIndex != -1) {
                selectedWalletId = wallets.get(selectedIndex).acctId;
            } else {
                selectedWalletId = wallets.get(0).acctId;
            }

            // hasAcc needs a wallet that is both available and selected, but a false value only
            // shows a toast. The checks that stop the flow are hasSelected and overLimit.
            boolean hasAcc = false;
            boolean hasSelected = false;
            for (int i = 0; i < wallets.size(); i++) {
                if (wallets.get(i).available && wallets.get(i).selected) {
                    hasAcc = true;
                }
                if (wallets.get(i).selected) {
                    hasSelected = true;
                }
            }

            if (!hasAcc) {
                Toast.makeText(this, "暂无可用额度账户", Toast.LENGTH_SHORT).show();
            }
            if (!hasSelected) {
                Toast.makeText(this, "请选择合适的额度账户", Toast.LENGTH_SHORT).show();
                return;
            }
            //超限
            if (overLimit) {
                Toast.makeText(this, "超过账户可用额度，无法支付", Toast.LENGTH_SHORT).show();
            } else {
                // Clearing the session means each dialog opened from the pay button starts a fresh
                // password verification.
                this.sessionToken = "";
                showWalletDialog();
            }
        } else if (v.getId() == R.id.close_btn) {
            //关闭按钮
            showExitConfirm();
        }
    }

    /**
     * result is CANCEL or the queried txn_status; data is null for CANCEL and the buildResult
     * object otherwise.
     */
    public interface PayResultListener {
        void onResult(String result, JSONObject data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Transparent);
        setContentView(R.layout.activity_union_pay);

        // 获取Window的LayoutParams
        Window window = getWindow();
        WindowManager.LayoutParams windowLP = window.getAttributes();
        windowLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowLP);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // The presenter is attached before any action is posted, so its callbacks have a view to
        // reach.
        if (presenter == null) {
            presenter = new PayPresenter();
            presenter.attach(this);
        }
        if (getIntent() != null) {
            payInfo = getIntent().getStringExtra("PAY_INFO");
            acctId = getIntent().getStringExtra("ACCT_ID");
            txnSeq = getIntent().getStringExtra("TXN_SEQ");
        }

        progressDialog = new ProgressDialog(UnionPayActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("加载中");
        progressDialog.show();

        // onCashierPayConfirm writes into orderParams, which is created just below, so that
        // callback must not arrive before onCreate finishes.
        presenter.getDispatcher().post(presenter.store, CashierPayConfirmAction.class, payInfo);
        // payInfo is split while still encoded, so each value is decoded once, on its own.
        String[] spl = payInfo.split("&");
        orderParams = new JSONObject();
        for (int i = 0; i < spl.length; i++) {
            // A pair must split into exactly two parts. Example: "orderNo=A1&x=1=2&y=" keeps
            // orderNo and skips x (three parts) and y (the trailing empty part is dropped, leaving
            // one).
            String[] key = spl[i].split("=");
            if (key.length != 2) {
                continue;
            }
            try {
                String val = "";
                try {
                    val = URLDecoder.decode(key[1], "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                orderParams.put(key[0], val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // optString returns "" for a missing key, so currencyCode and orderDesc are never null.
        currencyCode = orderParams.optString("currencyCode");
        orderDesc = orderParams.optString("orderDesc");
        goodsNameView = findViewById(R.id.goods_name_tv);
        titleView = findViewById(R.id.title_tv);
        closeButton = findViewById(R.id.close_btn);
        moneyView = findViewById(R.id.money_tv);
        moneyTotalView = findViewById(R.id.money_total_tv);
        payButton = findViewById(R.id.pay_btn);
        wechatLayout = findViewById(R.id.wechat_ll);
        alipayLayout = findViewById(R.id.alipay_ll);
        walletNormalLayout = findViewById(R.id.wallet_normal_ll);
        walletOthersLayout = findViewById(R.id.wallet_others_ll);
        wechatCheckBox = findViewById(R.id.wechat_cb);
        alipayCheckBox = findViewById(R.id.alipay_cb);
        walletRecyclerView = findViewById(R.id.wallet_rv);

        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        walletNormalLayout.setOnClickListener(this);
        walletOthersLayout.setOnClickListener(this);

        // The adapter reports the tapped index as a string, and Integer.parseInt throws on
        // non-numeric text. It recomputes the amounts like the dialog's switch listener but does
        // not set selectedWalletId, which onClick derives from selectedIndex.
        walletAdapter = new WalletAdapter(UnionPayActivity.this, wallets, new ICommonMsgListener() {
            @Override
            public void onCommonMsg(String o) {
                selectedIndex = Integer.parseInt(o);
                if (selectedIndex != -1) {
                    BigDecimal walletAmount = new BigDecimal(wallets.get(selectedIndex).acctBalance);
                    BigDecimal orderAmount = new BigDecimal(totalAmount);
                    BigDecimal restAmount = orderAmount.subtract(walletAmount);
                    restAmount = restAmount.setScale(2);
                    double left = restAmount.doubleValue();
                    if (left > 0) {
                        payAmount = walletAmount.toString();
                        overLimit = true;
                        moneyView.setText(restAmount.toString());
                    } else {
                        payAmount = orderAmount.toString();
                        moneyView.setText("0.00");
                        overLimit = false;
                    }
                } else {
                    BigDecimal walletAmount = new BigDecimal("0.00");
                    BigDecimal orderAmount = new BigDecimal(totalAmount);
                    BigDecimal restAmount = orderAmount.subtract(walletAmount);
                    restAmount = restAmount.setScale(2);
                    double left = restAmount.doubleValue();
                    if (left > 0) {
                        payAmount = walletAmount.toString();
                        overLimit = true;
                        moneyView.setText(restAmount.toString());
                    } else {
                        payAmount = orderAmount.toString();
                        moneyView.setText("0.00");
                        overLimit = false;
                    }
                }
                alipayCheckBox.setChecked(false);
                wechatCheckBox.setChecked(false);
            }
        });

        // Vertical wallet list with the custom divider drawn between rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        walletRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        walletRecyclerView.addItemDecoration(itemDecoration);
        walletRecyclerView.setAdapter(walletAdapter);
        goodsNameView.setText(orderDesc);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showExitConfirm();
        }
        return super.onOptionsItemSelected(item);
    }
}
