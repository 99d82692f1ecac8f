/*
 * Posts pay-code, token, account and confirmation requests to this presenter's own WalletStore and
 * relays finished actions to TokenView. The four request methods post PayCodeQueryAction,
 * PayCodeTokenApplyAction, PayCodeConfirmAction and AcctQueryNewAction. onStoreChange additionally
 * handles AcctRuleDescAction and PwdExistsAction, matching each by exact class and calling one
 * view method with the action's error message and payload. Unmatched actions return without
 * reaching the view.
 */
package com.garlevel.unionpay.presenter;

import com.garlevel.unionpay.actions.WalletStore;
import com.garlevel.unionpay.actions.WalletStore.AcctQueryNewAction;
import com.garlevel.unionpay.actions.WalletStore.AcctRuleDescAction;
import com.garlevel.unionpay.actions.WalletStore.PayCodeConfirmAction;
import com.garlevel.unionpay.actions.WalletStore.PayCodeQueryAction;
import com.garlevel.unionpay.actions.WalletStore.PayCodeTokenApplyAction;
import com.garlevel.unionpay.actions.WalletStore.PwdExistsAction;
import com.garlevel.unionpay.activity.view.TokenView;
import com.garlevel.walletcore.common.flux.BasePresenter;
import com.garlevel.walletcore.common.flux.Store;

public final class TokenPresenter extends BasePresenter<TokenView> {

    /**
     * Assigned in onInit; every request method posts to it, so they depend on onInit having run.
     */
    public WalletStore store;

    /**
     * 获取token列表
     *
     * @param txnSeqno
     */
    public final void queryPayCode(String txnSeqno) {
        // The result returns through onPayCodeQuery as payCodeQueryResult.
        getDispatcher().post(store, PayCodeQueryAction.class, txnSeqno);
    }

    /**
     * 绑定token
     *
     * @param acctId
     * @param token
     */
    public final void applyToken(String acctId, String token) {
        // Arguments go to the action in the order acctId, token; the result returns through
        // onTokenApply.
        getDispatcher().post(store, PayCodeTokenApplyAction.class, acctId, token);
    }

    /**
     * 获取支付码
     *
     * @param mchId
     * @param password
     * @param txnSeqno
     * @param userId
     */
    public void confirmPayCode(String mchId, String password, String txnSeqno, String userId) {
        // The result of this request comes back through onPayCodeConfirm.
        getDispatcher().post(store, PayCodeConfirmAction.class, mchId, password, txnSeqno, userId);
    }

    /**
     * 获取卡信息
     */
    public void queryAccounts(String businessType) {
        // The account list returns through onAccountList.
        getDispatcher().post(store, AcctQueryNewAction.class, businessType);
    }

    @Override
    protected Store[] onInit(Object... params) {
        store = new WalletStore();
        return new Store[]{store};
    }

    @Override
    protected void onStoreChange(Store store, Store.Action action) {
        // Null only when no branch matched, and that path returns before callView.
        IActionView actionView = null;
        // Exact class matching means subclasses of these actions are not handled.
        if (action.getClass().equals(PayCodeTokenApplyAction.class)) {
            final PayCodeTokenApplyAction act = (PayCodeTokenApplyAction) action;
            // Each callback captures the final action so its fields are read when callView invokes
            // it.
            actionView = new IActionView<TokenView>() {
                @Override
                public void call(TokenView view) {
                    view.onTokenApply(act.errorMessage, act.tokenApplyResult);
                }
            };
        } else if (action.getClass().equals(PayCodeQueryAction.class)) {
            final PayCodeQueryAction act = (PayCodeQueryAction) action;
            actionView = new IActionView<TokenView>() {
                @Override
                public void call(TokenView view) {
                    view.onPayCodeQuery(act.errorMessage, act.payCodeQueryResult);
                }
            };
        } else if (action.getClass().equals(AcctQueryNewAction.class)) {
            final AcctQueryNewAction act = (AcctQueryNewAction) action;
            actionView = new IActionView<TokenView>() {
                @Override
                public void call(TokenView view) {
                    view.onAccountList(act.errorMessage, act.accounts);
                }
            };
        } else if (action.getClass().equals(PayCodeConfirmAction.class)) {
            final PayCodeConfirmAction act = (PayCodeConfirmAction) action;
            actionView = new IActionView<TokenView>() {
                @Override
                public void call(TokenView view) {
                    // The error message and result are passed as a pair; this presenter does not
                    // inspect either.
                    view.onPayCodeConfirm(act.errorMessage, act.result);
                }
            };
        } else if (action.getClass().equals(AcctRuleDescAction.class)) {
            final AcctRuleDescAction act = (AcctRuleDescAction) action;
            actionView = new IActionView<TokenView>() {
                @Override
                public void call(TokenView view) {
                    view.onAcctRole(act.errorMessage, act.acctRoleResult);
                }
            };
        } else if (action.getClass().equals(PwdExistsAction.class)) {
            // Calls the view directly and returns, which has the same effect as setting actionView
            // and falling through.
            final PwdExistsAction act = (PwdExistsAction) action;
            callView(new IActionView<TokenView>() {
                @Override
                public void call(TokenView view) {
                    view.onPwdExists(act.errorMessage, act.exists, act.deviceChange);
                }
            });
            return;
        } else {
            // Any other action is ignored.
            return;
        }
        callView(actionView);
    }
}
