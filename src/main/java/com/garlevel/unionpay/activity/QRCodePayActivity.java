/*
 * Shows a payment QR code and barcode for one wallet account, then polls the payment status until
 * the transaction settles and reports the outcome as a JSON message to the global handler before
 * closing. onCreate attaches a TokenPresenter, and assignViews asks it for the account list.
 * onAccountList picks an account and calls applyToken. Its callback, onTokenApply, draws both
 * codes, appends the new sequence number to seqnoHistory, starts the poll loop and, the first time
 * only, a timer that requests a fresh token every qrExpireMillis. pollTask queries the newest and
 * the previous sequence number in turn, and onPayCodeQuery keeps polling, opens the password
 * dialog for a second confirmation, or finishes with a result. The presenter callbacks, the poll
 * handler and the timer all read and write selectedIndex, accounts, seqnoHistory and currentSeqno,
 * and polling only reschedules itself while the page is paused.
 */
package com.garlevel.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.garlevel.unionpay.R;
import com.garlevel.unionpay.activity.dialog.InputPwdDialog;
import com.garlevel.unionpay.activity.dialog.LoadingDialog;
import com.garlevel.unionpay.activity.popwindow.PopupHelper;
import com.garlevel.unionpay.activity.popwindow.PopupInitListener;
import com.garlevel.unionpay.activity.view.TokenView;
import com.garlevel.unionpay.actions.WalletStore.AcctRuleDescAction;
import com.garlevel.unionpay.actions.WalletStore.PwdExistsAction;
import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.unionpay.presenter.TokenPresenter;
import com.garlevel.unionpay.service.response.AcctRoleResponse;
import com.garlevel.unionpay.service.response.PayCodeQueryResponse;
import com.garlevel.unionpay.service.response.TokenApplyResponse;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.unionpay.utils.ToolbarUtils;
import com.garlevel.walletcore.api.service.ApiResponse;
import com.garlevel.walletcore.api.service.IBusActionResultListener;
import com.garlevel.walletcore.common.utils.PopupWindowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenView so the presenter's results arrive in the on...() callbacks below, and
 * OnClickListener for the wallet row, the rule text and the code-number text.
 */
public class QRCodePayActivity extends AppCompatActivity implements View.OnClickListener, TokenView {

    private Toolbar toolbar;
    private TextView titleText;
    TokenPresenter tokenPresenter;
    /**
     * Final and created with the activity, so only one refresh schedule can exist; its task runs
     * on the timer's own thread and is cancelled in onDestroy.
     */
    private final Timer refreshTimer = new Timer();
    private ProgressDialog progressDialog;
    LoadingDialog loadingDialog;
    //DiaLog
    InputPwdDialog pwdDialog;

    /**
     * Latest successful token response; the code-number click handler reads qr_no from it to
     * switch between the masked and the full number.
     */
    private TokenApplyResponse tokenResponse;

    /**
     * Filled by onAccountList and shared with the wallet popup; selectedIndex is an index into
     * this list.
     */
    List<WalletInfo> accounts = new ArrayList<>();
    /**
     * 流水列表
     */
    List<String> seqnoHistory = new ArrayList<>();

    /**
     * Holds the sequence number whose confirmation failed, so the next password entry confirms
     * that one instead of currentSeqno; cleared after a successful confirm or when the password
     * dialog is backed out of.
     */
    String fallbackSeqno;

    /**
     * Set from each token response and overwritten by pollTask with an entry from seqnoHistory; it
     * is the number sent to queryPayCode and confirmPayCode and written into the result JSON.
     */
    String currentSeqno = "";

    private String acctId = "";

    /**
     * Token handed back by the password dialog and passed on to confirmPayCode.
     */
    String payToken = "";

    private boolean needsRefresh = false;

    //控件定义
    private TextView acctRoleText;
    private TextView codeNumText;
    private ImageView qrCodeImage;
    private ImageView barCodeImage;
    private TextView walletMoneyText;
    private TextView walletNameText;
    private LinearLayout walletLayout;

    /**
     * Business type passed to every queryAccounts call, including the retry from the empty-list
     * dialog.
     */
    private String businessType = "SCAN_PAY";
    private String defaultAmount = "0.00";
    /**
     * Order amount from the latest status query, shown in the password dialog.
     */
    private String orderAmount = "";

    String mchId = "";
    private String platformTxno = "";
    private TimerTask qrRefreshTask;

    /**
     * -1 means no account is chosen yet; every applyToken path except the password-dialog cancel
     * checks it first.
     */
    int selectedIndex = -1;
    private String lastAcctId = "";

    /**
     * Default of 60 s, replaced by qr_expired_second * 1000 from the token response, e.g. "30"
     * becomes 30000; only the value in place when the refresh timer is first scheduled sets its
     * period.
     */
    private int qrExpireMillis = 60 * 1000;
    /**
     * Default of 3 s between status queries; interval_time from the token response replaces it as
     * milliseconds without scaling, e.g. "2000" gives 2 s.
     */
    private int pollIntervalMillis = 3 * 1000;
    /**
     * Created while the activity is built on the main thread, so messages sent from the refresh
     * timer's thread run applyToken back on the UI thread.
     */
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // selectedIndex stays -1 until onAccountList finds a usable wallet, so no token is
            // requested before then.
            if (selectedIndex != -1) {
                showProgress();
                tokenPresenter.applyToken(accounts.get(selectedIndex).acctId, GlobalInfo.getToken(QRCodePayActivity.this));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Intent extra keys written by start(); onCreate reads only the account id.
     */
    private final static String CONSUME_CODE_ACCT_ID = "ACCT_ID";
    private final static String CONSUME_CODE_TOKEN = "TOKEN";

    /**
     * ret_code that marks a confirmation as accepted.
     */
    private final static String CODE_SUCCESS = "0000";
    /*** 用户中途取消 */
    private final static String LE1200 = "LE1200";

    /**
     * Error code handled as an expired login in the confirm, account and rule callbacks.
     */
    private final static String HTTP_ERROR_AUTH = "CM2001";

    /**
     * Like buildQueryResult, with fail_reason added; used for the FAIL status and any status not
     * handled elsewhere. A JSONException is only printed, so the keys put before it stay in the
     * returned object.
     */
    private static JSONObject buildPayResult(String retCode, String retMsg, String seqno, String txnStatus, String failReason) {
        JSONObject completeObj = new JSONObject();
        try {
            completeObj.put("ret_msg", retMsg);
            completeObj.put("ret_code", retCode);
            completeObj.put("txn_seqno", seqno);
            completeObj.put("txn_status", txnStatus);
            completeObj.put("fail_reason", failReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return completeObj;
    }

    /**
     * Lets only the first successful token apply schedule the refresh timer; later applies reuse
     * the running schedule.
     */
    private boolean firstQrLoad = true;
    /**
     * Flipped on each query run so that queries switch between the newest and the second-newest
     * sequence number.
     */
    private boolean useSecondLast = false;

    private Handler mainHandler = new Handler();

    /**
     * Each run makes at most one query, and onPayCodeQuery or onPayCodeConfirm decides whether to
     * post it again. Trace with seqnoHistory [A, B]: the first run queries B and sets
     * useSecondLast; the next run queries A and clears it. With only [A], the second-newest branch
     * leaves currentSeqno as it is and queries it again.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                if (mainHandler != null && pollTask != null) {
                    // Drops any copy of this task already queued, so posts from onPayCodeConfirm,
                    // onTokenApply and onPayCodeQuery do not stack into several parallel poll
                    // loops.
                    mainHandler.removeCallbacks(pollTask);
                }
                // While paused, the task makes no query and only posts itself again, so the loop
                // picks up once onResume clears isPaused.
                if (!isPaused) {
                    if (useSecondLast) {
                        useSecondLast = false;
                        if (seqnoHistory != null && seqnoHistory.size() >= 2) {//轮询第二次之后
                            currentSeqno = seqnoHistory.get(seqnoHistory.size() - 2);
                        }
                        tokenPresenter.queryPayCode(currentSeqno);
                    } else {
                        useSecondLast = true;
                        if (seqnoHistory != null && seqnoHistory.size() > 0) {//轮询第一次之后
                            currentSeqno = seqnoHistory.get(seqnoHistory.size() - 1);
                        }
                        tokenPresenter.queryPayCode(currentSeqno);
                    }
                } else {
                    mainHandler.postDelayed(pollTask, pollIntervalMillis);
                }
            }
        }
    };

    /**
     * Opens the page with the account id and token as extras; CLEAR_TOP with SINGLE_TOP reuses an
     * instance already on top of the stack, and the slide-in animation is paired with the
     * slide-out in finish().
     */
    public static void start(Activity activity, String accId, String token) {
        //打开Activity
        Intent intent = new Intent();
        intent.setClass(activity, QRCodePayActivity.class);
        intent.putExtra(CONSUME_CODE_ACCT_ID, accId);
        intent.putExtra(CONSUME_CODE_TOKEN, token);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_pay);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // FLAG_SECURE keeps the payment code out of screenshots, screen recordings and the
        // recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        toolbar = ToolbarUtils.setupToolbar(this);
        titleText = ToolbarUtils.getTitleView(this);
        titleText.setText("");
        ToolbarUtils.setBackIcon(this, R.drawable.title_close_btn);

        // Attached before assignViews, which calls queryAccounts on this presenter.
        if (tokenPresenter == null) {
            tokenPresenter = new TokenPresenter();
            tokenPresenter.attach(this);
        }

        if (getIntent() != null) {
            // The extra can be absent and so null; onAccountList tests it with TextUtils.isEmpty,
            // which treats null as empty.
            acctId = getIntent().getStringExtra(CONSUME_CODE_ACCT_ID);
        }

        assignViews();

    }

    /**
     * Binds the views, builds the password dialog with its confirm, back and third (empty)
     * listeners, and then starts the account query, so the presenter has to be attached before
     * this runs.
     */
    private void assignViews() {
        acctRoleText = findViewById(R.id.acct_role_tv);
        walletLayout = findViewById(R.id.wallet_ll);
        codeNumText = findViewById(R.id.code_num_tv);
        barCodeImage = findViewById(R.id.bar_code_iv);
        qrCodeImage = findViewById(R.id.qr_code_iv);
        walletMoneyText = findViewById(R.id.wallet_money_tv);
        walletNameText = findViewById(R.id.wallet_name_tv);

        walletLayout.setOnClickListener(this);
        acctRoleText.setOnClickListener(this);
        codeNumText.setOnClickListener(this);

        pwdDialog = new InputPwdDialog(
                this, null,
                new IBusActionResultListener() {
                    @Override
                    public void onFinish(Object memo) {
                        // The dialog's confirm listener receives the entered payment token as a
                        // String.
                        String token = (String) memo;
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(QRCodePayActivity.this);
                        }
                        loadingDialog.show();

                        payToken = token;
                        // A sequence number left over from a failed confirmation takes priority,
                        // so the retry confirms the same transaction the user tried before.
                        if (!TextUtils.isEmpty(fallbackSeqno)) {//支付流水查询
                            tokenPresenter.confirmPayCode(mchId, payToken, fallbackSeqno, "");
                        } else {//订单查询
                            tokenPresenter.confirmPayCode(mchId, payToken, currentSeqno, "");
                        }

                    }
                },
                new IBusActionResultListener() {
                    @Override
                    public void onFinish(Object memo) {
                        // Backing out of the password dialog drops the newest sequence number and
                        // requests a new code. Example: history [A, B] becomes [A], and the new
                        // token then appends C to give [A, C]. selectedIndex is already set here,
                        // because the dialog only opens from a query that follows a token apply.
                        pwdDialog.dismiss();
                        fallbackSeqno = "";
                        //返回的时候
                        if (seqnoHistory != null && seqnoHistory.size() > 0) {
                            seqnoHistory.remove(seqnoHistory.size() - 1);
                        }
                        showProgress();
                        tokenPresenter.applyToken(accounts.get(selectedIndex).acctId, GlobalInfo.getToken(QRCodePayActivity.this));
                    }
                },
                new IBusActionResultListener() {
                    @Override
                    public void onFinish(Object eventId) {

                    }
                }
        );
        // The result arrives in onAccountList, which selects an account and requests the first
        // code.
        tokenPresenter.queryAccounts(businessType);

    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation matching the slide-in set in start().
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    /**
     * 以错误码和错误信息结束页面
     */
    private void finishWithError(String retCode, String errMsg) {
        // The result holds only ret_code and ret_msg, with no transaction fields; it is posted
        // before the page closes.
        final JSONObject errObj = new JSONObject();
        try {
            errObj.put("ret_code", retCode);
            errObj.put("ret_msg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postResult(errObj);
        finish();
    }

    /**
     * 上送结果并结束页面
     */
    private void finishWithResult(JSONObject object) {
        postResult(object);
        finish();
    }

    /**
     * 支付结果查询成功时的结果
     */
    private static JSONObject buildQueryResult(String retCode, String retMsg, String seqno, String txnStatus) {
        // Used only for the SUCCESS status, so it has no fail_reason key.
        JSONObject completeObj = new JSONObject();
        try {
            completeObj.put("ret_msg", retMsg);
            completeObj.put("ret_code", retCode);
            completeObj.put("txn_seqno", seqno);
            completeObj.put("txn_status", txnStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return completeObj;
    }

    /**
     * 上送消费结果
     */
    private static void postResult(JSONObject obj) {
        // Does nothing when no global handler is set, so the result is then dropped; otherwise it
        // sends what = 1 with the JSON object as obj.
        Handler handler = GlobalInfo.getHandler();
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = obj;
        GlobalInfo.getHandler().sendMessage(msg);
    }

    /**
     * 用户中途取消，返回结果给上一页面
     */
    private void cancelPayment() {
        // Shared by the back key and the toolbar home button; the cancel buttons in the dialogs
        // send the same LE1200 code directly.
        finishWithError(LE1200, "用户中途取消操作");
    }

    @Override
    public void onPayCodeConfirm(String errCode, ApiResponse apiResponse) {
        hideProgress();
        if (null == errCode) {
            if (CODE_SUCCESS.equals(apiResponse.ret_code)) {
                fallbackSeqno = "";
                mainHandler.postDelayed(pollTask, pollIntervalMillis);
            } else {
                fallbackSeqno = currentSeqno;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // String concatenation turns a null ret_msg into the text "null" instead of
                // throwing.
                Toast.makeText(QRCodePayActivity.this, "" + apiResponse.ret_msg, Toast.LENGTH_LONG).show();
            }
        } else if (HTTP_ERROR_AUTH.equals(errCode)) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            finishWithError(errCode, "请重新登录");
            finish();
        } else if ("B0011".equals(errCode)) {
            fallbackSeqno = currentSeqno;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (apiResponse != null) {
                Toast.makeText(QRCodePayActivity.this, "" + apiResponse.ret_msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(QRCodePayActivity.this, String.valueOf(errCode), Toast.LENGTH_LONG).show();
            }
        } else {
            fallbackSeqno = currentSeqno;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (apiResponse != null) {
                Toast.makeText(QRCodePayActivity.this, "" + apiResponse.ret_msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(QRCodePayActivity.this, String.valueOf(errCode), Toast.LENGTH_LONG).show();
            }
        }

    }


    @Override
    public void onTokenApply(String errCode, TokenApplyResponse tokenResponse) {
        hideProgress();
        if (null == errCode) {//发起调用正常
            this.tokenResponse = tokenResponse;
            mchId = tokenResponse.mch_id;
            currentSeqno = tokenResponse.txn_seqno;
            seqnoHistory.add(currentSeqno);
            platformTxno = tokenResponse.platform_txno;
            if (tokenResponse.qr_no != null && tokenResponse.qr_no.length() > 4) {
                // Masks all but the first three characters, e.g. a qr_no of "6212345678" shows as
                // "621******* 查看数字"; numbers of four characters or fewer leave the text unchanged.
                codeNumText.setText(tokenResponse.qr_no.substring(0, 3) + "******* 查看数字");
            }
            if (tokenResponse.qr_expired_second != null && (!TextUtils.isEmpty(tokenResponse.qr_expired_second))) {
                qrExpireMillis = Integer.parseInt(tokenResponse.qr_expired_second) * 1000;
            }
            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                // The QR code and the CODE_128 barcode encode the same qr_no, at 1500x1500 and
                // 1000x180 pixels.
                BitMatrix bm = writer.encode(tokenResponse.qr_no, BarcodeFormat.QR_CODE, 1500, 1500);
                BarcodeEncoder encoder = new BarcodeEncoder();
                Bitmap bitmap = encoder.createBitmap(bm);
                qrCodeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                qrCodeImage.setImageBitmap(bitmap);

                BitMatrix barbm = writer.encode(tokenResponse.qr_no, BarcodeFormat.CODE_128, 1000, 180);
                Bitmap barbitmap = encoder.createBitmap(barbm);
                barCodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                barCodeImage.setImageBitmap(barbitmap);
                if (this.tokenResponse != null && this.tokenResponse.interval_time != null) {
                    pollIntervalMillis = Integer.parseInt(this.tokenResponse.interval_time);
                }
                // Polling starts only if both encodings succeed; a WriterException skips the post,
                // so no status query runs for this code.
                mainHandler.postDelayed(pollTask, pollIntervalMillis);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // The timer first fires after qrExpireMillis and then every qrExpireMillis. Each
            // firing sends a message to pollHandler, which applies for a new token, so
            // seqnoHistory gains one entry per period.
            if (firstQrLoad) {
                firstQrLoad = false;
                qrRefreshTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        pollHandler.sendMessage(message);
                    }
                };
                // 每隔qrExpireMillis毫秒执行1次
                refreshTimer.schedule(qrRefreshTask, qrExpireMillis, qrExpireMillis);
            }
        } else {
            Toast.makeText(QRCodePayActivity.this, String.valueOf(errCode), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAccountList(String errCode, List<WalletInfo> walletList) {
        hideProgress();
        if (null == errCode) {//发起调用正常
            if (walletList != null && walletList.size() > 0) {
                // The list is replaced rather than appended to, so a retry from the empty-list
                // dialog does not duplicate entries.
                accounts.clear();
                accounts.addAll(walletList);
                if (TextUtils.isEmpty(acctId)) {//如果未选择钱包
                    for (int i = 0; i < accounts.size(); i++) {
                        if (accounts.get(i).available) {
                            selectedIndex = i;
                            accounts.get(i).selected = true;
                            walletMoneyText.setText("剩余额度：" + accounts.get(i).acctBalance);
                            walletNameText.setText(accounts.get(i).acctName);
                            break;//找到并退出
                        }
                    }
                } else {//如果选择钱包查询
                    for (int i = 0; i < accounts.size(); i++) {
                        accounts.get(i).selected = false;
                    }
                    for (int i = 0; i < accounts.size(); i++) {
                        if (acctId.equals(accounts.get(i).acctId)) {
                            selectedIndex = i;
                            accounts.get(i).selected = true;
                            walletMoneyText.setText("剩余额度：" + accounts.get(i).acctBalance);
                            walletNameText.setText(accounts.get(i).acctName);
                        }
                    }
                }
                // Every successful selection goes straight on to requesting a payment code.
                if (selectedIndex != -1) {
                    showProgress();
                    tokenPresenter.applyToken(accounts.get(selectedIndex).acctId, GlobalInfo.getToken(QRCodePayActivity.this));
                }
            } else {
                // An empty list offers retry, which calls queryAccounts again, or cancel, which
                // closes the page with LE1200.
                new AlertDialog.Builder(QRCodePayActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                        .setTitle("提 示")
                        .setMessage("没有可用账户，请稍后重试")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishWithError(LE1200, "用户中途取消操作");
                                finish();
                            }
                        })
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgress();
                                tokenPresenter.queryAccounts(businessType);
                            }
                        })
                        .create().show();
            }
        } else {//发起调用异常
            // Account-query errors only show a toast; the page stays open with no code.
            if (HTTP_ERROR_AUTH.equals(errCode)) {
                Toast.makeText(QRCodePayActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(QRCodePayActivity.this, String.valueOf(errCode), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPwdExists(String errCode, String pwdStatus, String deviceStatus) {
        hideProgress();
        if (null == errCode) {//发起调用正常
            if ("false".equals(pwdStatus)) {
                new AlertDialog.Builder(QRCodePayActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                        .setTitle("提 示")
                        .setMessage("首次使用请设置支付密码。                ")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishWithError(LE1200, "用户中途取消操作");
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The third argument tells BindUserActivity to set both the
                                // payment password and the device binding.
                                BindUserActivity.start(QRCodePayActivity.this, "", "PAY_PWD_AND_DEVICE");
                            }
                        })
                        .create().show();
            } else if ("true".equals(deviceStatus)) {
                new AlertDialog.Builder(QRCodePayActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                        .setTitle("提 示")
                        .setMessage("请重新绑定设备                ")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishWithError(LE1200, "用户中途取消操作");
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BindUserActivity.start(QRCodePayActivity.this, "", "BIND_DEVICE");
                            }
                        })
                        .create().show();
            }
        } else {//发起调用异常
            Toast.makeText(QRCodePayActivity.this, String.valueOf(errCode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPayCodeQuery(String errCode, PayCodeQueryResponse queryResponse) {
        hideProgress();
        if (null == errCode) {
            orderAmount = queryResponse.order_amount;
            platformTxno = queryResponse.platform_txno;
            if ("true".equals(queryResponse.confirm_flag)) {//二次确认
                // Without a valid selection the dialog shows no account name, only the order
                // amount.
                if (selectedIndex == -1 || selectedIndex > accounts.size()) {
                    pwdDialog.updateInfo("", "", orderAmount);
                } else {
                    pwdDialog.updateInfo("", accounts.get(selectedIndex).acctName, orderAmount);
                }
                pwdDialog.show();
                // Not cancelable, so only the dialog's own confirm and back listeners close it.
                pwdDialog.setCancelable(false);
            } else {
                if ("SUCCESS".equals(queryResponse.txn_status)) {//成功
                    // A loading dialog is created and shown only when none exists yet; one left
                    // over from an earlier confirm is reused as it is.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(QRCodePayActivity.this);
                        loadingDialog.show();
                    }
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            this.cancel();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            finishWithResult(buildQueryResult(queryResponse.ret_code, queryResponse.ret_msg, currentSeqno, queryResponse.txn_status));
                            finish();
                        }
                    };
                    Timer timer = new Timer();
                    // The 3 s delay runs on a new Timer, after which the task dismisses the
                    // loading dialog and posts the SUCCESS result.
                    timer.schedule(task, 3 * 1000);
                } else if ("APPLY".equals(queryResponse.txn_status)) {//申请中
                    // APPLY keeps polling without showing the loading dialog.
                    mainHandler.postDelayed(pollTask, pollIntervalMillis);
                } else if ("FAIL".equals(queryResponse.txn_status)) {//失败
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    finishWithResult(buildPayResult(queryResponse.ret_code, queryResponse.ret_msg, currentSeqno, queryResponse.txn_status, queryResponse.fail_reason));
                    finish();
                } else if ("PROCESSING".equals(queryResponse.txn_status)) {//处理中
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(QRCodePayActivity.this);
                    }
                    loadingDialog.show();
                    // PROCESSING shows the loading dialog and keeps polling at the same interval.
                    mainHandler.postDelayed(pollTask, pollIntervalMillis);
                } else {//失败
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    finishWithResult(buildPayResult(queryResponse.ret_code, queryResponse.ret_msg, currentSeqno, queryResponse.txn_status, queryResponse.fail_reason));
                    finish();
                }
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // A failed query does not end the page; polling carries on after the interval and the
            // error code is shown.
            mainHandler.postDelayed(pollTask, pollIntervalMillis);
            Toast.makeText(QRCodePayActivity.this, String.valueOf(errCode), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onAcctRole(String errCode, AcctRoleResponse queryResponse) {
        hideProgress();
        if (null == errCode) {
            StringBuilder sb = new StringBuilder();
            // An empty rules list gives a dialog with an empty message.
            for (int i = 0; i < queryResponse.acct_rule_desc.rules.size(); i++) {
                sb.append(queryResponse.acct_rule_desc.rules.get(i).sort)
                        .append(".")
                        .append(queryResponse.acct_rule_desc.rules.get(i).name)
                        .append("\n  ")
                        .append(queryResponse.acct_rule_desc.rules.get(i).desc)
                        .append("\n");
            }
            new AlertDialog.Builder(QRCodePayActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                    .setTitle("消费规则")
                    .setMessage(sb.toString())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else {
            boolean isAuthErr = HTTP_ERROR_AUTH.equals(errCode);
            if (isAuthErr) {
                Toast.makeText(QRCodePayActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(QRCodePayActivity.this, String.valueOf(errCode), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press cancels the payment with LE1200 and closes the page; the key's up event
        // is consumed too.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                cancelPayment();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (qrRefreshTask != null) {
            qrRefreshTask.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(pollTask);
        }

        if (tokenPresenter != null) {
            tokenPresenter.detach();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar back arrow cancels the payment in the same way as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            cancelPayment();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wallet_ll) {    //选择钱包
            PopupWindowUtils.showPopupWindow(
                    QRCodePayActivity.this,
                    barCodeImage,
                    R.layout.popup_window_wallet_list,
                    new PopupInitListener(
                            QRCodePayActivity.this,
                            accounts,
                            new IBusActionResultListener() {
                                @Override
                                public void onFinish(Object result) {
                                    // The popup returns the chosen account id. An available match
                                    // becomes the selection and gets a new code through
                                    // applyToken; an unavailable one shows its disableReason, or a
                                    // default message when that is empty.
                                    String acctId = (String) result;
                                    for (int i = 0; i < accounts.size(); i++) {
                                        if (accounts.get(i).acctId.equals(acctId)) {
                                            if (accounts.get(i).available) {
                                                selectedIndex = i;
                                                accounts.get(i).selected = true;
                                                walletMoneyText.setText("剩余额度：" + accounts.get(i).acctBalance);
                                                walletNameText.setText(accounts.get(i).acctName);
                                                showProgress();
                                                tokenPresenter.applyToken(accounts.get(selectedIndex).acctId, GlobalInfo.getToken(QRCodePayActivity.this));
                                            } else {
                                                if (TextUtils.isEmpty(accounts.get(i).disableReason)) {
                                                    Toast.makeText(QRCodePayActivity.this, "该账户无法使用，请选择其他账户", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(QRCodePayActivity.this, accounts.get(i).disableReason, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }

                                }
                            },
                            PopupHelper.resultListener = new IBusActionResultListener() {
                                @Override
                                public void onFinish(Object result) {
                                }
                            }
                    )
            );

        } else if (v.getId() == R.id.acct_role_tv) {   //消费限额
            if (selectedIndex != -1 && accounts != null && accounts.size() >= selectedIndex) {
                showProgress();
                // Posts the rule-description action for the selected account on the presenter's
                // dispatcher, with the progress dialog shown while it runs.
                tokenPresenter.getDispatcher().post(tokenPresenter.store, AcctRuleDescAction.class, accounts.get(selectedIndex).acctId);
            }
        } else if (v.getId() == R.id.code_num_tv) {
            if (tokenResponse != null) {
                // The masked text always contains '*', so a click on it shows the full qr_no, and
                // a click on the full number masks it again.
                if (codeNumText.getText().toString().contains("*")) {
                    codeNumText.setText(tokenResponse.qr_no);
                } else {
                    if (tokenResponse.qr_no != null && tokenResponse.qr_no.length() > 4) {
                        codeNumText.setText(tokenResponse.qr_no.substring(0, 3) + "******* 查看数字");
                    }
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From now on pollTask only reposts itself, so no status queries run while the page is not
        // in the foreground.
        isPaused = true;
    }

    private boolean isPaused = false;

    /**
     * Each resume runs PwdExistsAction with "APP_ANDROID_SDK" and shows the progress dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag lets the next pollTask run query again.
        isPaused = false;
        showProgress();
        tokenPresenter.getDispatcher().post(tokenPresenter.store, PwdExistsAction.class, "APP_ANDROID_SDK");
    }

    //显示进度条
    final void showProgress() {
        // A new dialog is built only when none is showing, so nested calls do not stack several
        // dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("加载中");
            progressDialog.show();
        }
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        // Does nothing when no progress dialog is showing, so callbacks can call it without
        // knowing whether showProgress ran.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
