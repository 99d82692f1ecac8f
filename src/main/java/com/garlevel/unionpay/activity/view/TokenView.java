/*
 * Callbacks TokenPresenter uses to deliver pay-code, token, account, role and password-existence
 * results; each takes the action's error message first.
 */
package com.garlevel.unionpay.activity.view;

import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.unionpay.service.response.AcctRoleResponse;
import com.garlevel.unionpay.service.response.PayCodeQueryResponse;
import com.garlevel.unionpay.service.response.TokenApplyResponse;
import com.garlevel.walletcore.api.service.ApiResponse;
import com.garlevel.walletcore.common.flux.IView;

import java.util.List;

/**
 * 用来获取token
 *
 */
public interface TokenView extends IView {
    void onAccountList(String errorMessage, List<WalletInfo> accounts);

    void onPwdExists(String errorMessage, String exists, String deviceChange);

    /**
     * Receives the result of AcctRuleDescAction.
     */
    void onAcctRole(String errorMessage, AcctRoleResponse response);

    void onPayCodeQuery(String errorMessage, PayCodeQueryResponse response);

    void onTokenApply(String errorMessage, TokenApplyResponse response);

    /**
     * Receives the generic ApiResponse of PayCodeConfirmAction rather than a dedicated response
     * type.
     */
    void onPayCodeConfirm(String errorMessage, ApiResponse result);
}
