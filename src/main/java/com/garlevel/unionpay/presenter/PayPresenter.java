/*
 * Posts payment requests to this presenter's own WalletStore and turns each finished action into
 * one PayView callback. submitPayApply is the only request method here. onStoreChange handles
 * eight action classes by exact class match, wraps the matching callback in an IActionView and
 * hands it to callView. Both account query actions land in onAccountList, and any other action
 * returns without touching the view.
 */
package com.garlevel.unionpay.presenter;

import com.garlevel.unionpay.actions.WalletStore;
import com.garlevel.unionpay.actions.WalletStore.AcctQueryAction;
import com.garlevel.unionpay.actions.WalletStore.AcctQueryNewAction;
import com.garlevel.unionpay.actions.WalletStore.CashierPayConfirmAction;
import com.garlevel.unionpay.actions.WalletStore.PayApplyAction;
import com.garlevel.unionpay.actions.WalletStore.PayByPwdAction;
import com.garlevel.unionpay.actions.WalletStore.PayCreateAction;
import com.garlevel.unionpay.actions.WalletStore.PayQueryAction;
import com.garlevel.unionpay.actions.WalletStore.VerifyLocationAction;
import com.garlevel.unionpay.activity.view.PayView;
import com.garlevel.unionpay.service.request.PayApplyParams;
import com.garlevel.walletcore.common.flux.BasePresenter;
import com.garlevel.walletcore.common.flux.Store;

public final class PayPresenter extends BasePresenter<PayView> {

    /**
     * Created in onInit and returned as the presenter's only store; submitPayApply posts to it, so
     * it must be set before that call.
     */
    public WalletStore store;

    /**
     * 请求支付界面初始化数据
     *
     * @param params
     */
    public final void submitPayApply(PayApplyParams params) {
        // Posts PayCreateAction, whose result is delivered through onPayCreate.
        getDispatcher().post(store, PayCreateAction.class, params);
    }

    /**
     * Ignores the params it receives and creates a fresh WalletStore for this presenter.
     */
    @Override
    protected Store[] onInit(Object... params) {
        store = new WalletStore();
        return new Store[]{store};
    }

    @Override
    protected void onStoreChange(Store store, Store.Action action) {
        // Stays null only on the fall-through path, which returns before callView, so callView
        // always receives a callback.
        IActionView actionView = null;
        // getClass().equals compares exact classes, so subclasses of these actions fall to the
        // final else and are ignored.
        if (action.getClass().equals(PayCreateAction.class)) {
            final PayCreateAction act = (PayCreateAction) action;
            // The action is captured as final so the anonymous callback can read its fields when
            // callView runs it.
            actionView = new IActionView<PayView>() {
                @Override
                public void call(PayView view) {
                    view.onPayCreate(act.errorMessage, act.mchId, act.token);
                }
            };
        } else if (action.getClass().equals(PayApplyAction.class)) {
            final PayApplyAction act = (PayApplyAction) action;
            actionView = new IActionView<PayView>() {
                @Override
                public void call(PayView view) {
                    view.onPayApply(act.errorMessage, act.payApplyResult);
                }
            };
        } else if (action.getClass().equals(PayQueryAction.class)) {
            // The error message and the query result are passed together unconditionally; the view
            // decides how to treat the pair.
            final PayQueryAction act = (PayQueryAction) action;
            actionView = new IActionView<PayView>() {
                @Override
                public void call(PayView view) {
                    view.onPayQuery(act.errorMessage, act.payQueryResult);
                }
            };
        } else if (action.getClass().equals(PayByPwdAction.class)) {
            final PayByPwdAction act = (PayByPwdAction) action;
            actionView = new IActionView<PayView>() {
                @Override
                public void call(PayView view) {
                    view.onPayByPwd(act.errorMessage, act.serial);
                }
            };
        } else if (action.getClass().equals(VerifyLocationAction.class)) {
            final VerifyLocationAction act = (VerifyLocationAction) action;
            actionView = new IActionView<PayView>() {
                @Override
                public void call(PayView view) {
                    view.onVerifyLocation(act.errorMessage, act.serial);
                }
            };
        } else if (action.getClass().equals(AcctQueryAction.class)) {
            // AcctQueryAction and AcctQueryNewAction build identical callbacks, so the view cannot
            // tell which query produced the list.
            final AcctQueryAction act = (AcctQueryAction) action;
            actionView = new IActionView<PayView>() {
                @Override
                public void call(PayView view) {
                    view.onAccountList(act.errorMessage, act.accounts);
                }
            };
        } else if (action.getClass().equals(CashierPayConfirmAction.class)) {
            final CashierPayConfirmAction act = (CashierPayConfirmAction) action;
            // The confirmed order goes to onCashierPayConfirm, which goes on to load the wallets.
            actionView = new IActionView<PayView>() {
                @Override
                public void call(PayView view) {
                    view.onCashierPayConfirm(act.errorMessage, act.order);
                }
            };
        } else if (action.getClass().equals(AcctQueryNewAction.class)) {
            final AcctQueryNewAction act = (AcctQueryNewAction) action;
            actionView = new IActionView<PayView>() {
                @Override
                public void call(PayView view) {
                    view.onAccountList(act.errorMessage, act.accounts);
                }
            };
        } else {
            // Unknown actions end here without any view call.
            return;
        }
        // Single delivery point for every matched branch.
        callView(actionView);
    }
}
