/*
 * Callbacks VerifyPresenter uses for cashier authorization, password-existence, prepay opening and
 * host URL check results.
 */
package com.garlevel.unionpay.activity.view;

import com.garlevel.walletcore.common.flux.IView;

/**
 * 用来校验支付验证码/预支付
 *
 */
public interface VerifyView extends IView {
    /**
     * Unlike the other callbacks, this one gets a response code rather than an error message.
     */
    void onCashierPayAuthorize(String respCode, String authCode);

    void onPwdExists(String errorMessage, String exists, String deviceChange);

    void onOpenPrepay(String errorMessage, String token, String txnSeqno, String acctId, String scanUrl);

    void onCheckHostUrl(String errorMessage);
}
