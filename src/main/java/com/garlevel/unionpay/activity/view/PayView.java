/*
 * Callbacks PayPresenter uses to hand payment action results to the screen; each takes the
 * action's error message first, then the payload that action carries.
 */
package com.garlevel.unionpay.activity.view;

import com.garlevel.unionpay.credential.OrderInfo;
import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.unionpay.service.response.PayApplyResponse;
import com.garlevel.unionpay.service.response.PayQueryResponse;
import com.garlevel.walletcore.common.flux.IView;

import java.util.List;

/**
 *
 * 支付
 */
public interface PayView extends IView {

    void onPayCreate(String errorMessage, String mchId, String token);

    void onPayApply(String errorMessage, PayApplyResponse response);

    void onPayQuery(String errorMessage, PayQueryResponse response);

    /**
     * Called for PayByPwdAction with the serial of the checked password.
     */
    void onPayByPwd(String errorMessage, String serial);

    void onVerifyLocation(String errorMessage, String serial);

    /**
     * Reached from both AcctQueryAction and AcctQueryNewAction, so the view gets the same list
     * callback whichever query ran.
     */
    void onAccountList(String errorMessage, List<WalletInfo> accounts);

    /**
     * Called for CashierPayConfirmAction with the confirmed order.
     */
    void onCashierPayConfirm(String errorMessage, OrderInfo order);
}
