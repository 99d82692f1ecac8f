/*
 * Wraps the wallet and payment backend calls as store actions. Each nested action class reads its
 * inputs by position with getParam, queues one asynchronous Retrofit request through
 * WalletServiceImpl, and returns false without waiting. When the call ends, the callback builds a
 * fresh instance of the same action class, fills either its result fields or errorMessage, and
 * passes it to the store's onChange. Responses share one ladder. A transport failure or a non-2xx
 * HTTP status gives the plain retry text, and a failed signature check gives the (1000) variant. A
 * ret_code other than "0000" gives the server's ret_msg or the (1001) variant, and only "0000"
 * fills the result. The two account-list actions also fetch network time and mark each account
 * usable against it before they emit.
 */
package com.garlevel.unionpay.actions;

import android.text.TextUtils;

import com.garlevel.unionpay.ServerUrls;
import com.garlevel.unionpay.credential.OrderInfo;
import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.unionpay.service.WalletServiceImpl;
import com.garlevel.unionpay.service.request.PayApplyParams;
import com.garlevel.unionpay.service.response.AcctQueryResponse;
import com.garlevel.unionpay.service.response.AcctRoleResponse;
import com.garlevel.unionpay.service.response.CashierPayAuthotizeResponse;
import com.garlevel.unionpay.service.response.CashierPayConfirmResponse;
import com.garlevel.unionpay.service.response.CheckSMSResponse;
import com.garlevel.unionpay.service.response.OpenPrepayResponse;
import com.garlevel.unionpay.service.response.PayApplyResponse;
import com.garlevel.unionpay.service.response.PayCodeQueryResponse;
import com.garlevel.unionpay.service.response.PayCreateResponse;
import com.garlevel.unionpay.service.response.PayQueryResponse;
import com.garlevel.unionpay.service.response.PwdExistsResponse;
import com.garlevel.unionpay.service.response.SendSMSResponse;
import com.garlevel.unionpay.service.response.SerialOnlyResponse;
import com.garlevel.unionpay.service.response.TokenApplyResponse;
import com.garlevel.unionpay.service.response.UserInfoResponse;
import com.garlevel.walletcore.api.service.ApiResponse;
import com.garlevel.walletcore.common.ICommonMsgListener;
import com.garlevel.walletcore.common.flux.Store;
import com.garlevel.walletcore.common.utils.WalletPhoneInfoUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Declares no fields of its own, so all outcome data lives in the action instances it emits. Every
 * action is a non-static inner class. Creating one inside a callback therefore binds it to this
 * same store, and WalletStore.this.onChange reaches the store that ran the request.
 */
public final class WalletStore extends Store {
    //创建支付
    public class PayCreateAction extends Action {
        /**
         * Copied from the response's mch_id only when ret_code is "0000". It stays null on every
         * error path.
         */
        public String mchId;
        /**
         * Set together with mchId on "0000" and null otherwise, so a non-null token means the
         * creation succeeded.
         */
        public String token;
        /**
         * Null on success. On failure it holds either the server's ret_msg or one of three fixed
         * retry texts, so listeners can branch on whether it is null.
         */
        public String errorMessage;

        @Override
        protected boolean onAction() {
            // The single parameter must be a PayApplyParams. Any other type makes this cast throw
            // ClassCastException before the request is sent, and no action is emitted.
            PayApplyParams params = (PayApplyParams) getParam(0);
            // enqueue returns at once and the callback runs when the call completes, so nothing in
            // onAction waits on the network.
            WalletServiceImpl.getInstance().payCreateRequest(params).enqueue(new Callback<PayCreateResponse>() {
                @Override
                public void onFailure(Call<PayCreateResponse> call, Throwable t) {
                    // A new action is built instead of filling this one, so the instance that
                    // started the request never receives the outcome; listeners must read the
                    // instance passed to onChange. The Throwable is dropped, leaving only the
                    // generic retry text.
                    PayCreateAction action = new PayCreateAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<PayCreateResponse> call, Response<PayCreateResponse> response) {
                    PayCreateAction action = new PayCreateAction();
                    // isSuccessful means an HTTP status from 200 to 299. Anything else, such as
                    // 404 or 500, goes to the else branch with the plain retry text and no server
                    // message.
                    if (response.isSuccessful()) {
                        PayCreateResponse resp = response.body();
                        // The signature check runs before ret_code is read, so a body that fails
                        // it is rejected even if it says "0000". That case maps to the (1000)
                        // text.
                        if (resp.isSignSuccess()) {
                            // Only the exact string "0000" counts as success. The literal sits on
                            // the left, so a null ret_code simply falls into the error branch
                            // instead of throwing.
                            if ("0000".equals(resp.ret_code)) {
                                action.mchId = resp.mch_id;
                                action.token = resp.token;
                            } else {
                                // Prefers the server's own message. For example, ret_msg "limit
                                // exceeded" becomes errorMessage "limit exceeded", while a null or
                                // empty ret_msg falls back to the (1001) text. Either way
                                // errorMessage is non-empty on this path.
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        // Runs for all three outcomes of a 2xx response, so each request emits
                        // exactly one action. Retrofit calls either onResponse or onFailure once
                        // per call.
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            // Returns false as soon as the request is queued; the result reaches listeners only
            // through the later onChange.
            return false;
        }
    }

     /**
      * Takes a token string and, on "0000", exposes the whole PayApplyResponse instead of copying
      * selected fields.
      */
     public class PayApplyAction extends Action {
        /**
         * Holds the full response body as received, including its status fields. It is null
         * whenever errorMessage is set and set whenever errorMessage is null.
         */
        public PayApplyResponse payApplyResult;
        public String errorMessage;
        @Override
        protected boolean onAction() {
            // getParam(0) must be a String; any other type throws ClassCastException here before
            // the request goes out.
            String token = (String) getParam(0);

            WalletServiceImpl.getInstance().payApplyRequest(token).enqueue(new Callback<PayApplyResponse>() {
                @Override
                public void onFailure(Call<PayApplyResponse> call, Throwable t) {
                    // The failure path builds its own fresh action, matching the success path, so
                    // the listener always gets a new instance.
                    PayApplyAction action = new PayApplyAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<PayApplyResponse> call, Response<PayApplyResponse> response) {
                    PayApplyAction action = new PayApplyAction();
                    if (response.isSuccessful()) {
                        PayApplyResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // The response object itself is handed on, so any other fields it
                                // carries are visible to listeners without being copied one by
                                // one.
                                action.payApplyResult = resp;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // Reached when isSignSuccess is false, whatever ret_code says.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            // Same contract as the other actions: false now, outcome later through onChange.
            return false;
        }
    }

     /**
      * Queries the status of one payment and returns the full PayQueryResponse on "0000".
      */
     public class PayQueryAction extends Action {
        /**
         * Null on every error path, so callers polling for status should check errorMessage before
         * reading it.
         */
        public PayQueryResponse payQueryResult;
        public String errorMessage;
        /**
         * Parameter order is fixed: 0 is the mch_id, 1 the platform_txno, 2 the txn_seqno, all
         * Strings, passed to payQueryRequest in that order.
         */
        @Override
        protected boolean onAction() {
            String mch_id = (String) getParam(0);
            String platform_txno = (String) getParam(1);
            String txn_seqno = (String) getParam(2);

            // Each onAction call sends a new request and emits its own action. Repeated polling
            // produces one action per call, with nothing here to merge or skip duplicates.
            WalletServiceImpl.getInstance().payQueryRequest(mch_id, platform_txno, txn_seqno).enqueue(new Callback<PayQueryResponse>() {
                @Override
                public void onFailure(Call<PayQueryResponse> call, Throwable t) {
                    // A transport failure yields the plain retry text with no code suffix, the
                    // same as a non-2xx status.
                    PayQueryAction action = new PayQueryAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<PayQueryResponse> call, Response<PayQueryResponse> response) {
                    PayQueryAction action = new PayQueryAction();
                    if (response.isSuccessful()) {
                        PayQueryResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // On "0000" only the whole response is exposed; reading the
                                // payment state inside it is left to the listener.
                                action.payQueryResult = resp;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // Signature failure uses the (1000) suffix, which keeps it
                            // distinguishable from the (1001) case of a non-success code with no
                            // message.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Submits the payment password and, on success, passes back only the serial from a
      * SerialOnlyResponse.
      */
     public class PayByPwdAction extends Action {
        /**
         * Set only when ret_code is "0000"; null on every error path.
         */
        public String serial;
        public String errorMessage;
        @Override
        protected boolean onAction() {
            // The password string goes to payByPwdRequest as given, with no formatting or checks
            // in this method.
            String pay_pwd = (String) getParam(0);

            WalletServiceImpl.getInstance().payByPwdRequest(pay_pwd).enqueue(new Callback<SerialOnlyResponse>() {
                @Override
                public void onFailure(Call<SerialOnlyResponse> call, Throwable t) {
                    PayByPwdAction action = new PayByPwdAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<SerialOnlyResponse> call, Response<SerialOnlyResponse> response) {
                    PayByPwdAction action = new PayByPwdAction();
                    if (response.isSuccessful()) {
                        SerialOnlyResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // Only serial is copied from the response; the action carries
                                // nothing else on success.
                                action.serial = resp.serial;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // A bad signature is reported the same way as in every other action,
                            // with the (1000) text.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Sends an account id and a latitude/longitude pair for a location check on the server.
      */
     public class VerifyLocationAction extends Action {
        /**
         * Null unless the server answered "0000" with a valid signature.
         */
        public String serial;
        public String errorMessage;
        /**
         * Parameter order is fixed: acct_id, latitude, longitude, then business_type, all
         * Strings. On success only the serial is returned.
         */
        @Override
        protected boolean onAction() {
            String acct_id = (String) getParam(0);
            String latitude = (String) getParam(1);
            String longitude = (String) getParam(2);
            String business_type = (String) getParam(3);

            // The coordinates are sent as strings, so any rounding or number format is fixed by
            // whoever fills getParam(1) and getParam(2).
            WalletServiceImpl.getInstance().verifyLocaltionRequest(acct_id, latitude, longitude, business_type).enqueue(new Callback<SerialOnlyResponse>() {
                @Override
                public void onFailure(Call<SerialOnlyResponse> call, Throwable t) {
                    VerifyLocationAction action = new VerifyLocationAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<SerialOnlyResponse> call, Response<SerialOnlyResponse> response) {
                    VerifyLocationAction action = new VerifyLocationAction();
                    if (response.isSuccessful()) {
                        SerialOnlyResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // A "0000" response with no serial still counts as success here:
                                // errorMessage stays null and serial is whatever the response
                                // held.
                                action.serial = resp.serial;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Asks the server to check a host URL. The emitted action has only errorMessage, so success
      * shows as that field being null.
      */
     public class CheckHostUrlAction extends Action {
        public String errorMessage;
        @Override
        protected boolean onAction() {
            // getParam(0) must be the host URL as a String.
            String host_url = (String) getParam(0);

            WalletServiceImpl.getInstance().checkHostUrlRequest(host_url).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    CheckHostUrlAction action = new CheckHostUrlAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    CheckHostUrlAction action = new CheckHostUrlAction();
                    if (response.isSuccessful()) {
                        ApiResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            // Nothing is copied on "0000". The action is still emitted below with
                            // errorMessage null, and that null is the only success signal.
                            if ("0000".equals(resp.ret_code)) {

                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // Signature failure still emits an action, so a listener waiting for
                            // the check always gets an answer.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Sends a redirect URL to the cashier authorization endpoint and, on success, returns the
      * auth_code and resp_code.
      */
     public class CashierPayAuthorizeAction extends Action {
        /**
         * Copied from auth_code on "0000" only.
         */
        public String authCode;
        /**
         * Copied from resp_code alongside authCode. It is a server field separate from ret_code,
         * which decided success.
         */
        public String respCode;
        public String errorMessage;
        @Override
        protected boolean onAction() {
            // getParam(0) is the redirect URL string, passed unchanged to the request.
            String redirect_url = (String) getParam(0);

            WalletServiceImpl.getInstance().cashierPayAuthotizeRequest(redirect_url).enqueue(new Callback<CashierPayAuthotizeResponse>() {
                @Override
                public void onFailure(Call<CashierPayAuthotizeResponse> call, Throwable t) {
                    CashierPayAuthorizeAction action = new CashierPayAuthorizeAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<CashierPayAuthotizeResponse> call, Response<CashierPayAuthotizeResponse> response) {
                    CashierPayAuthorizeAction action = new CashierPayAuthorizeAction();
                    if (response.isSuccessful()) {
                        CashierPayAuthotizeResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // Both values are copied as sent, with no check in this code that
                                // either is present.
                                action.authCode = resp.auth_code;
                                action.respCode = resp.resp_code;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // Signature failure again gives the (1000) text, and neither authCode
                            // nor respCode is set.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Sends an order-info string and, on success, turns the flat response fields into one
      * OrderInfo object.
      */
     public class CashierPayConfirmAction extends Action {
        /**
         * Built from fifteen response fields on "0000"; null on every error path.
         */
        public OrderInfo order;
        public String errorMessage;
        @Override
        protected boolean onAction() {
            // getParam(0) must be the order-info String. Its format is whatever
            // cashierPayConfirmRequest expects; this method does not inspect it.
            String order_info = (String) getParam(0);

            WalletServiceImpl.getInstance().cashierPayConfirmRequest(order_info).enqueue(new Callback<CashierPayConfirmResponse>() {
                @Override
                public void onFailure(Call<CashierPayConfirmResponse> call, Throwable t) {
                    CashierPayConfirmAction action = new CashierPayConfirmAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<CashierPayConfirmResponse> call, Response<CashierPayConfirmResponse> response) {
                    CashierPayConfirmAction action = new CashierPayConfirmAction();
                    if (response.isSuccessful()) {
                        CashierPayConfirmResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // Arguments follow the OrderInfo constructor's positional order.
                                // That order is number, status, payee, creation time, then order,
                                // pay and discount amounts, description, front URL, five merchant
                                // fields and the payment validity time. Swapping two arguments of
                                // the same type would compile yet put data in the wrong field.
                                action.order = new OrderInfo(resp.order_no, resp.order_status, resp.payee_name, resp.create_time, resp.order_amount, resp.pay_amount, resp.discount_amount,
                                        resp.order_desc, resp.front_url, resp.mer_name, resp.mer_cat_code, resp.mer_id, resp.mer_acq_code, resp.mer_term_id, resp.payment_valid_time);
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // With a bad signature no OrderInfo is built, even if the body holds
                            // order fields.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Loads the user's wallet accounts, then fetches network time. It marks each account usable
      * when that time lies inside its validity window and selects the first usable one.
      */
     public class AcctQueryAction extends Action {
        /**
         * One WalletInfo per employee_acct_list entry, in server order, including unusable
         * accounts. It is null on every error path.
         */
        public List<WalletInfo> accounts;
        /**
         * Set from the response's mch_id only after the account list is built.
         */
        public String mchId;
        public String errorMessage;
        @Override
        protected boolean onAction() {
            // Takes no parameters; the request carries nothing from getParam.
            WalletServiceImpl.getInstance().acctQueryRequest().enqueue(new Callback<AcctQueryResponse>() {
                @Override
                public void onFailure(Call<AcctQueryResponse> call, Throwable t) {
                    AcctQueryAction action = new AcctQueryAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<AcctQueryResponse> call, Response<AcctQueryResponse> response) {
                    AcctQueryAction action = new AcctQueryAction();
                    if (response.isSuccessful()) {
                        // Declared final so the anonymous time listener can capture it and read it
                        // after onResponse has returned.
                        final AcctQueryResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // Availability is judged against network time from getNetTime, not
                                // the device clock. On "0000" the action is emitted only from
                                // inside this listener, so its timing depends on when getNetTime
                                // answers.
                                WalletPhoneInfoUtils.getInstance(ServerUrls.getApplication()).getNetTime(new ICommonMsgListener() {
                                    @Override
                                    public void onCommonMsg(String msg) {
                                        // hasValid makes the selection exclusive: only the first
                                        // usable account in list order gets selected set to true.
                                        boolean hasValid = false;
                                        // msg is parsed as a long and compared directly with
                                        // dateToStamp results, so both must use the same timestamp
                                        // scale. A non-numeric msg makes Long.parseLong throw
                                        // NumberFormatException.
                                        long startTime = Long.parseLong(msg);
                                        // A fresh list per callback, so accounts never mixes
                                        // entries from two queries.
                                        action.accounts = new ArrayList<>();
                                        // An empty employee_acct_list gives an empty accounts list
                                        // with nothing selected. The action is still emitted with
                                        // errorMessage null.
                                        for (int i = 0; i < resp.employee_acct_list.size(); i++) {
                                            WalletInfo info = new WalletInfo();
                                            // Every account starts unselected and unavailable but
                                            // selectable. Only the window check can flip available
                                            // and selected.
                                            info.selected = false;
                                            info.acctType = resp.employee_acct_list.get(i).acct_type;
                                            info.acctBalance = resp.employee_acct_list.get(i).acct_balance;
                                            info.acctName = resp.employee_acct_list.get(i).acct_name;
                                            info.acctId = resp.employee_acct_list.get(i).acct_id;
                                            info.acctDesc = resp.employee_acct_list.get(i).acct_desc;
                                            info.validEndTime = resp.employee_acct_list.get(i).amount_valid_end_time;
                                            info.validBeginTime = resp.employee_acct_list.get(i).amount_valid_begin_time;
                                            info.available = false;
                                            info.selectable = true;
                                            // Both bounds must be non-empty. An account missing
                                            // either one stays unavailable yet is still added to
                                            // the list.
                                            if (!TextUtils.isEmpty(info.validEndTime)
                                                    && !TextUtils.isEmpty(info.validBeginTime)) {
                                                // Worked example with network time 1000 and accounts
                                                // A [200..900], B [500..1500] and C [800..2000] in
                                                // that order. A fails the end test. B passes and
                                                // becomes available and selected. C passes and
                                                // becomes available but not selected, because
                                                // hasValid is already true.
                                                try {
                                                    // usable only while the server time lies in the validity window
                                                    if (Long.parseLong(WalletPhoneInfoUtils.dateToStamp(info.validEndTime)) >= startTime
                                                            && Long.parseLong(WalletPhoneInfoUtils.dateToStamp(info.validBeginTime)) <= startTime) {
                                                        // Both bounds are inclusive, so an end or begin
                                                        // stamp exactly equal to the network time still
                                                        // passes.
                                                        info.available = true;
                                                        if (!hasValid) {
                                                            info.selected = true;
                                                            hasValid = true;
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    // A date that dateToStamp cannot parse leaves this
                                                    // account unavailable and unselected. The loop then
                                                    // continues with the next entry.
                                                    e.printStackTrace();
                                                }
                                            }
                                            action.accounts.add(info);
                                        }
                                        // mchId is filled after the loop and onChange runs last,
                                        // so listeners never see a partly built list.
                                        action.mchId = resp.mch_id;
                                        WalletStore.this.onChange(action);
                                    }
                                });
                                // Returns early because the time listener emits the action.
                                // Falling through would reach the onChange below and emit a second
                                // action with no accounts.
                                return;
                            } else {
                                // CM2001 is checked before ret_msg. errorMessage then holds the
                                // code itself instead of a message, so listeners can spot this
                                // case by comparing errorMessage with "CM2001".
                                if(resp.ret_code != null && "CM2001".equals(resp.ret_code)) {
                                    action.errorMessage = "" + resp.ret_code;
                                }
                                else if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // Signature failure skips the time fetch entirely and emits at once
                            // with the (1000) text.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        // Reached only on the error branches; the "0000" branch has already
                        // returned.
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Uses the same steps as AcctQueryAction, except that a non-empty acct_status decides
      * availability instead of the validity dates.
      */
     public class AcctQueryNewAction extends Action {
        /**
         * Same shape as in AcctQueryAction: every entry is listed, usable or not, in server order.
         */
        public List<WalletInfo> accounts;
        public String mchId;
        public String errorMessage;
        /**
         * Same flow as AcctQueryAction, but getParam(0) is the business type sent in the request,
         * and each entry may carry an acct_status and a disable_reason.
         */
        @Override
        protected boolean onAction() {
            // getParam(0) must be a String; it is the only input that differs from
            // AcctQueryAction.
            String business_type = (String) getParam(0);

            WalletServiceImpl.getInstance().acctQueryNewRequest(business_type).enqueue(new Callback<AcctQueryResponse>() {
                @Override
                public void onFailure(Call<AcctQueryResponse> call, Throwable t) {
                    AcctQueryNewAction action = new AcctQueryNewAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<AcctQueryResponse> call, Response<AcctQueryResponse> response) {
                    AcctQueryNewAction action = new AcctQueryNewAction();
                    if (response.isSuccessful()) {
                        // Declared final for capture by the time listener, as in AcctQueryAction.
                        final AcctQueryResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                WalletPhoneInfoUtils.getInstance(ServerUrls.getApplication()).getNetTime(new ICommonMsgListener() {
                                    @Override
                                    public void onCommonMsg(String msg) {
                                        boolean hasValid = false;
                                        // Network time is parsed even when every entry ends up
                                        // decided by acct_status and never compared with it.
                                        long startTime = Long.parseLong(msg);
                                        action.accounts = new ArrayList<>();
                                        for (int i = 0; i < resp.employee_acct_list.size(); i++) {
                                            WalletInfo info = new WalletInfo();
                                            info.selected = false;
                                            info.acctType = resp.employee_acct_list.get(i).acct_type;
                                            info.acctBalance = resp.employee_acct_list.get(i).acct_balance;
                                            info.acctName = resp.employee_acct_list.get(i).acct_name;
                                            info.acctId = resp.employee_acct_list.get(i).acct_id;
                                            info.acctDesc = resp.employee_acct_list.get(i).acct_desc;
                                            info.validEndTime = resp.employee_acct_list.get(i).amount_valid_end_time;
                                            info.validBeginTime = resp.employee_acct_list.get(i).amount_valid_begin_time;
                                            info.available = false;
                                            info.selectable = true;
                                            // Copied for every entry whatever its status, so an
                                            // account that ends up available may still carry a
                                            // disableReason.
                                            info.disableReason = resp.employee_acct_list.get(i).disable_reason;
                                            // A non-empty acct_status alone decides availability
                                            // and the validity dates are ignored. Only a null or
                                            // empty status falls back to the time-window test.
                                            if (!TextUtils.isEmpty(resp.employee_acct_list.get(i).acct_status)) {
                                                // Only the exact, case-sensitive value "CLOSED"
                                                // disables an account; any other non-empty status,
                                                // even "closed", makes it available. For example,
                                                // statuses CLOSED, ACTIVE, ACTIVE give unavailable,
                                                // then available and selected, then available and
                                                // unselected.
                                                if ("CLOSED".equals(resp.employee_acct_list.get(i).acct_status)) {
                                                    info.available = false;
                                                    info.selected = false;
                                                } else {
                                                    info.available = true;
                                                    // hasValid is shared by both branches, so the first
                                                    // usable account is selected whether it qualified by
                                                    // status or by dates.
                                                    if (!hasValid) {
                                                        info.selected = true;
                                                        hasValid = true;
                                                    }
                                                }
                                            } else {
                                                // Same window test as AcctQueryAction, used only
                                                // when the server sent no status for this entry.
                                                if (!TextUtils.isEmpty(info.validEndTime)
                                                        && !TextUtils.isEmpty(info.validBeginTime)) {
                                                    try {
                                                        // usable only while the server time lies in the validity window
                                                        if (Long.parseLong(WalletPhoneInfoUtils.dateToStamp(info.validEndTime)) >= startTime
                                                                && Long.parseLong(WalletPhoneInfoUtils.dateToStamp(info.validBeginTime)) <= startTime) {
                                                            info.available = true;
                                                            if (!hasValid) {
                                                                info.selected = true;
                                                                hasValid = true;
                                                            }
                                                        }
                                                    } catch (ParseException e) {
                                                        // An unparsable date leaves this entry unavailable,
                                                        // as in AcctQueryAction.
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            action.accounts.add(info);
                                        }
                                        // Set last, just before emitting, so a listener sees mchId
                                        // and the full list together.
                                        action.mchId = resp.mch_id;
                                        WalletStore.this.onChange(action);
                                    }
                                });
                                // Returns so that the onChange further down does not emit a
                                // second, empty action.
                                return;
                            } else {
                                // CM2001 is reported as the raw code, the same as in
                                // AcctQueryAction, so one listener check serves both queries.
                                if(resp.ret_code != null && "CM2001".equals(resp.ret_code)) {
                                    action.errorMessage = "" + resp.ret_code;
                                }
                                else if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Sends a token to the prepay-opening endpoint. On success it returns a token, a transaction
      * sequence number, an account id, attach data and a scan URL.
      */
     public class OpenPrepayAction extends Action {
        /**
         * Holds the response's token, not the input parameter.
         */
        public String token;
        public String txnSeqno;
        public String acctId;
        public String attach;
        public String scanUrl;
        public String errorMessage;
        @Override
        protected boolean onAction() {
            // This local variable shadows the token field, so assigning it here leaves the field
            // untouched. The field on the emitted action is filled from the response instead.
            String token = (String) getParam(0);

            WalletServiceImpl.getInstance().openPrepayRequest(token).enqueue(new Callback<OpenPrepayResponse>() {
                @Override
                public void onFailure(Call<OpenPrepayResponse> call, Throwable t) {
                    OpenPrepayAction action = new OpenPrepayAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<OpenPrepayResponse> call, Response<OpenPrepayResponse> response) {
                    OpenPrepayAction action = new OpenPrepayAction();
                    if (response.isSuccessful()) {
                        OpenPrepayResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // All five fields are copied together, and only on "0000"; on any
                                // error every one of them stays null.
                                action.token = resp.token;
                                action.txnSeqno = resp.txn_seqno;
                                action.acctId = resp.acct_id;
                                action.attach = resp.attach;
                                action.scanUrl = resp.scan_url;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // A bad signature means none of the five values are copied.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Fetches the current user's info with no parameters and exposes the whole UserInfoResponse
      * on success.
      */
     public class UserInfoAction extends Action {
        /**
         * Null whenever errorMessage is set.
         */
        public UserInfoResponse userInfoResult;
        public String errorMessage;
        @Override
        protected boolean onAction() {
            // No getParam call: the request relies only on what WalletServiceImpl already holds.
            WalletServiceImpl.getInstance().userInfoRequest().enqueue(new Callback<UserInfoResponse>() {
                @Override
                public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                    UserInfoAction action = new UserInfoAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                    UserInfoAction action = new UserInfoAction();
                    if (response.isSuccessful()) {
                        UserInfoResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // The response is passed on whole; listeners pick out the fields
                                // they need.
                                action.userInfoResult = resp;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * For a given terminal type, asks whether a payment password exists and whether the device
      * has changed.
      */
     public class PwdExistsAction extends Action {
         /**
          * Raw string from the server. Nothing here parses it to a boolean, so callers compare its
          * text.
          */
         public String exists;
         /**
          * Copied from device_change as a raw string, set only together with exists on "0000".
          */
         public String deviceChange;
         public String errorMessage;
        @Override
        protected boolean onAction() {
            // getParam(0) is the terminal type String, passed unchanged to pwdExistsRequest.
            String term_type = (String) getParam(0);

            WalletServiceImpl.getInstance().pwdExistsRequest(term_type).enqueue(new Callback<PwdExistsResponse>() {
                @Override
                public void onFailure(Call<PwdExistsResponse> call, Throwable t) {
                    PwdExistsAction action = new PwdExistsAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<PwdExistsResponse> call, Response<PwdExistsResponse> response) {
                    PwdExistsAction action = new PwdExistsAction();
                    if (response.isSuccessful()) {
                        PwdExistsResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // Both values come from the same response, so they are either both
                                // set or both null.
                                action.exists = resp.exists;
                                action.deviceChange = resp.device_change;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Fetches rule descriptions for one account id and exposes the whole AcctRoleResponse.
      */
     public class AcctRuleDescAction extends Action {
         /**
          * Null on every error path.
          */
         public AcctRoleResponse acctRoleResult;
         public String errorMessage;
        @Override
        protected boolean onAction() {
            // getParam(0) must be the account id as a String.
            String acct_id = (String) getParam(0);

            WalletServiceImpl.getInstance().acctRuleDescRequest(acct_id).enqueue(new Callback<AcctRoleResponse>() {
                @Override
                public void onFailure(Call<AcctRoleResponse> call, Throwable t) {
                    AcctRuleDescAction action = new AcctRuleDescAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<AcctRoleResponse> call, Response<AcctRoleResponse> response) {
                    AcctRuleDescAction action = new AcctRuleDescAction();
                    if (response.isSuccessful()) {
                        AcctRoleResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // The whole response is kept; this code does not inspect any rule
                                // content.
                                action.acctRoleResult = resp;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Looks up the state of one pay-code transaction and exposes the full PayCodeQueryResponse.
      */
     public class PayCodeQueryAction extends Action {
        /**
         * Set only on "0000" with a valid signature.
         */
        public PayCodeQueryResponse payCodeQueryResult;
        public String errorMessage;
        /**
         * getParam(0) is the txn_seqno as a String.
         */
        @Override
        protected boolean onAction() {
            String txn_seqno = (String) getParam(0);

            WalletServiceImpl.getInstance().payCodeQueryRequest(txn_seqno).enqueue(new Callback<PayCodeQueryResponse>() {
                @Override
                public void onFailure(Call<PayCodeQueryResponse> call, Throwable t) {
                    PayCodeQueryAction action = new PayCodeQueryAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<PayCodeQueryResponse> call, Response<PayCodeQueryResponse> response) {
                    PayCodeQueryAction action = new PayCodeQueryAction();
                    if (response.isSuccessful()) {
                        PayCodeQueryResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // As with PayQueryAction, interpreting the transaction state
                                // inside the response is left to listeners.
                                action.payCodeQueryResult = resp;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Requests a pay-code token for an account and exposes the full TokenApplyResponse.
      */
     public class PayCodeTokenApplyAction extends Action {
        /**
         * Null whenever errorMessage is set.
         */
        public TokenApplyResponse tokenApplyResult;
        public String errorMessage;
        /**
         * Parameter order is acct_id, then token, both Strings.
         */
        @Override
        protected boolean onAction() {
            String acct_id = (String) getParam(0);
            String token = (String) getParam(1);

            WalletServiceImpl.getInstance().payCodeTokenApplyRequest(acct_id, token).enqueue(new Callback<TokenApplyResponse>() {
                @Override
                public void onFailure(Call<TokenApplyResponse> call, Throwable t) {
                    PayCodeTokenApplyAction action = new PayCodeTokenApplyAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<TokenApplyResponse> call, Response<TokenApplyResponse> response) {
                    PayCodeTokenApplyAction action = new PayCodeTokenApplyAction();
                    if (response.isSuccessful()) {
                        TokenApplyResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // The response is passed on whole, including whatever token data
                                // it carries.
                                action.tokenApplyResult = resp;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Confirms a pay-code payment with the password and ids, and exposes the generic ApiResponse.
      */
     public class PayCodeConfirmAction extends Action {
        /**
         * The same object whose ret_code was checked. It is non-null exactly when errorMessage is
         * null.
         */
        public ApiResponse result;
        public String errorMessage;
        /**
         * Parameter order is mch_id, pay_pwd, txn_seqno, user_id, all Strings, passed to
         * payCodeConfirmRequest in that order. On success the raw ApiResponse is exposed.
         */
        @Override
        protected boolean onAction() {
            String mch_id = (String) getParam(0);
            String pay_pwd = (String) getParam(1);
            String txn_seqno = (String) getParam(2);
            String user_id = (String) getParam(3);

            WalletServiceImpl.getInstance().payCodeConfirmRequest(mch_id, pay_pwd, txn_seqno, user_id).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    PayCodeConfirmAction action = new PayCodeConfirmAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    PayCodeConfirmAction action = new PayCodeConfirmAction();
                    if (response.isSuccessful()) {
                        ApiResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // No typed fields are copied, because the generic ApiResponse is
                                // all this endpoint returns here.
                                action.result = resp;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Updates SMS settings using the password, a serial from an earlier step and a modify type.
      */
     public class SmsSetAction extends Action {
         public String errorMessage;
        /**
         * Parameter order is pay_pwd, serial, modify_type, all Strings. There is no payload
         * on success; check for a null errorMessage.
         */
        @Override
        protected boolean onAction() {
            String pay_pwd = (String) getParam(0);
            String serial = (String) getParam(1);
            String modify_type = (String) getParam(2);

            WalletServiceImpl.getInstance().smssetRequest(pay_pwd, serial, modify_type).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    SmsSetAction action = new SmsSetAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    SmsSetAction action = new SmsSetAction();
                    if (response.isSuccessful()) {
                        ApiResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            // Nothing is copied on "0000"; the emitted action with a null
                            // errorMessage is the whole success result.
                            if ("0000".equals(resp.ret_code)) {

                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // A bad signature still emits an action, with the (1000) text.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Resets a password with the phone number, new login password, SMS code and captcha id.
      */
     public class ResetPwdAction extends Action {
         public String errorMessage;
        /**
         * Parameter order is mobile, login_pwd, sms_code, captcha_id, all Strings. There is no
         * payload on success; check for a null errorMessage.
         */
        @Override
        protected boolean onAction() {
            String mobile = (String) getParam(0);
            String login_pwd = (String) getParam(1);
            String sms_code = (String) getParam(2);
            String captcha_id = (String) getParam(3);

            WalletServiceImpl.getInstance().resetPWDRequest(mobile, login_pwd, sms_code, captcha_id).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    ResetPwdAction action = new ResetPwdAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    ResetPwdAction action = new ResetPwdAction();
                    if (response.isSuccessful()) {
                        ApiResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            // Success leaves every field empty, so errorMessage being null is the
                            // only thing listeners can check.
                            if ("0000".equals(resp.ret_code)) {

                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Asks the server to send an SMS code for a business type and returns the captcha id on
      * success.
      */
     public class SendSmsAction extends Action {
        /**
         * Copied from captcha_id on "0000" only; null otherwise.
         */
        public String captchaId;
        public String errorMessage;
        /**
         * getParam(0) is the business type as a String. The captchaId returned on success is needed
         * later as CheckSmsAction's second parameter.
         */
        @Override
        protected boolean onAction() {
            String busi_type = (String) getParam(0);

            WalletServiceImpl.getInstance().userSendSMSRequest(busi_type).enqueue(new Callback<SendSMSResponse>() {
                @Override
                public void onFailure(Call<SendSMSResponse> call, Throwable t) {
                    SendSmsAction action = new SendSmsAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<SendSMSResponse> call, Response<SendSMSResponse> response) {
                    SendSmsAction action = new SendSmsAction();
                    if (response.isSuccessful()) {
                        SendSMSResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // Only captcha_id is kept from the response.
                                action.captchaId = resp.captcha_id;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }

     /**
      * Checks an entered SMS code against its captcha id and returns a serial on success.
      */
     public class CheckSmsAction extends Action {
        /**
         * Set from the response's serial on "0000"; null on every error path.
         */
        public String serial;
        public String errorMessage;
        /**
         * Parameter order is phone number, the captchaId from SendSmsAction, the entered code,
         * then the business type, all Strings. On success the serial is returned.
         */
        @Override
        protected boolean onAction() {
            String mobile = (String) getParam(0);
            String captcha_id = (String) getParam(1);
            String sms_code = (String) getParam(2);
            String busi_type = (String) getParam(3);

            WalletServiceImpl.getInstance().checkMSRequest(mobile, captcha_id, sms_code, busi_type).enqueue(new Callback<CheckSMSResponse>() {
                @Override
                public void onFailure(Call<CheckSMSResponse> call, Throwable t) {
                    CheckSmsAction action = new CheckSmsAction();
                    action.errorMessage = "网络错误，请重试";
                    WalletStore.this.onChange(action);
                }

                @Override
                public void onResponse(Call<CheckSMSResponse> call, Response<CheckSMSResponse> response) {
                    CheckSmsAction action = new CheckSmsAction();
                    if (response.isSuccessful()) {
                        CheckSMSResponse resp = response.body();
                        if (resp.isSignSuccess()) {
                            if ("0000".equals(resp.ret_code)) {
                                // The serial is the only value handed on, so later steps that need
                                // proof of this check must take it from here.
                                action.serial = resp.serial;
                            } else {
                                if (resp.ret_msg != null && !resp.ret_msg.isEmpty()) {
                                    action.errorMessage = "" + resp.ret_msg;
                                }
                                else
                                    action.errorMessage = "网络错误，请重试(1001)";
                            }
                        } else {
                            // A bad signature yields no serial, even if the body holds one.
                            action.errorMessage = "网络错误，请重试(1000)";
                        }
                        WalletStore.this.onChange(action);
                    } else
                    {
                        action.errorMessage = "网络错误，请重试";
                        WalletStore.this.onChange(action);
                    }
                }
            });

            return false;
        }
    }
}
