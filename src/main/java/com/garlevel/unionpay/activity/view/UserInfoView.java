/*
 * Callbacks UserInfoPresenter uses for SMS sending and checking, password setting, prepay opening
 * and user info results.
 */
package com.garlevel.unionpay.activity.view;

import com.garlevel.unionpay.service.response.UserInfoResponse;
import com.garlevel.walletcore.common.flux.IView;

/**
 * 用户信息相关,包括绑卡,获取用户的信息等
 *
 */
public interface UserInfoView extends IView {
    void onUserInfo(String errorMessage, UserInfoResponse result);

    void onSmsSent(String errorMessage, String captchaId);

    void onPwdSet(String errorMessage);

    void onSmsChecked(String errorMessage, String serial);

    /**
     * Gets only the token; VerifyView's version of this callback also receives txnSeqno, acctId
     * and scanUrl.
     */
    void onOpenPrepay(String errorMessage, String token);
}
