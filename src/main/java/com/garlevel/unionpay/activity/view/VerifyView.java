package com.garlevel.unionpay.activity.view;

import com.garlevel.walletcore.common.flux.IView;

/**
 * 用来校验支付验证码/预支付
 *
 */
public interface VerifyView extends IView {
    /**
     * VerifyPresenter passes respCode as url and authCode as code.
     */
    void onVerifySuccess(String url, String code);

    void onVerifyStep(String errorMessage, String exists, String deviceChange);

    /**
     * Arguments arrive as token, txnSeqno, acctId, scanUrl, in that order.
     */
    void onVerifyDone(String errorMessage, String token, String acctId1, String acctId2, String recordId);

    void onVerifyError(String errorMessage);
}
