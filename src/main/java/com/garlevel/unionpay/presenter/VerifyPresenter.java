/*
 * Handles cashier authorization, prepay opening and password-existence checks by posting each
 * request to this presenter's own WalletStore and relaying results to VerifyView.
 * authorizeCashierPay, openPrepay and queryPwdExists post their actions, and onStoreChange also
 * handles CheckHostUrlAction, matching each action by exact class. The authorization result is
 * passed as respCode and authCode rather than as an error message, and unmatched actions never
 * reach the view.
 */
package com.garlevel.unionpay.presenter;

import com.garlevel.unionpay.actions.WalletStore;
import com.garlevel.unionpay.actions.WalletStore.CashierPayAuthorizeAction;
import com.garlevel.unionpay.actions.WalletStore.CheckHostUrlAction;
import com.garlevel.unionpay.actions.WalletStore.OpenPrepayAction;
import com.garlevel.unionpay.actions.WalletStore.PwdExistsAction;
import com.garlevel.unionpay.activity.view.VerifyView;
import com.garlevel.walletcore.common.flux.BasePresenter;
import com.garlevel.walletcore.common.flux.Store;

public final class VerifyPresenter extends BasePresenter<VerifyView> {
    /**
     * Package-private and assigned only in onInit, so the request methods depend on onInit having
     * run.
     */
    WalletStore store;

    /**
     * 校验支付码
     * @param redirectUrl
     */
    public final void authorizeCashierPay(String redirectUrl) {
        // The result returns through onCashierPayAuthorize.
        getDispatcher().post(store, CashierPayAuthorizeAction.class, redirectUrl);
    }

    public final void openPrepay(String sdkToken) {
        // The result returns through onOpenPrepay with the token, txnSeqno, acctId and scanUrl the
        // action carries.
        getDispatcher().post(store, OpenPrepayAction.class, sdkToken);
    }

    /**
     * Posts PwdExistsAction, whose result arrives through onPwdExists.
     */
    public final void queryPwdExists(String termType) {
        getDispatcher().post(store, PwdExistsAction.class, termType);
    }

    @Override
    protected Store[] onInit(Object... params) {
        store = new WalletStore();
        return new Store[]{store};
    }

    @Override
    protected void onStoreChange(Store store, Store.Action action) {
        // Null only on the unmatched path, which returns before callView.
        IActionView actionView = null;
        if (action.getClass().equals(CashierPayAuthorizeAction.class)) {
            final CashierPayAuthorizeAction act = (CashierPayAuthorizeAction) action;
            actionView = new IActionView<VerifyView>() {
                @Override
                public void call(VerifyView view) {
                    view.onCashierPayAuthorize(act.respCode, act.authCode);
                }
            };
        } else if (action.getClass().equals(CheckHostUrlAction.class)) {
            // Only the error message is relayed for CheckHostUrlAction.
            final CheckHostUrlAction act = (CheckHostUrlAction) action;
            actionView = new IActionView<VerifyView>() {
                @Override
                public void call(VerifyView view) {
                    view.onCheckHostUrl(act.errorMessage);
                }
            };
        } else if (action.getClass().equals(OpenPrepayAction.class)) {
            final OpenPrepayAction act = (OpenPrepayAction) action;
            actionView = new IActionView<VerifyView>() {
                @Override
                public void call(VerifyView view) {
                    // The order here must match the parameter order of onOpenPrepay.
                    view.onOpenPrepay(act.errorMessage, act.token, act.txnSeqno, act.acctId, act.scanUrl);
                }
            };
        } else if (action.getClass().equals(PwdExistsAction.class)) {
            final PwdExistsAction act = (PwdExistsAction) action;
            // Delivered directly and followed by return; this has the same effect as the shared
            // callView at the end.
            callView(new IActionView<VerifyView>() {
                @Override
                public void call(VerifyView view) {
                    view.onPwdExists(act.errorMessage, act.exists, act.deviceChange);
                }
            });
            return;
        }
        else
        {
            // Any other action is ignored.
            return;
        }
        callView(actionView);
    }
}
