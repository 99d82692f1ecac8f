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

    /**
     * PayPresenter passes the action's mchId as userId.
     */
    void onPayState(String errorMessage, String userId, String token);

    void onPayApply(String errorMessage, PayApplyResponse response);

    void onPayQuery(String errorMessage, PayQueryResponse response);

    /**
     * Called for PayByPwdAction with the serial of the checked password.
     */
    void onPayError(String errorMessage, String serial);

    void onPayFailure(String errorMessage, String serial);

    /**
     * Called for both AcctQueryAction and AcctQueryNewAction.
     */
    void onPayList(String errorMessage, List<WalletInfo> accounts);

    /**
     * Called for CashierPayConfirmAction with the confirmed order.
     */
    void onPayResult(String errorMessage, OrderInfo result);
}
