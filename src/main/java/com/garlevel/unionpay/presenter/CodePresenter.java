/*
 * Posts a SmsSetAction to this presenter's own WalletStore and relays the action's error message
 * to CodeView.onPwdSet; any other action reaching onStoreChange is ignored.
 */
package com.garlevel.unionpay.presenter;

import com.garlevel.unionpay.actions.WalletStore;
import com.garlevel.unionpay.actions.WalletStore.SmsSetAction;
import com.garlevel.unionpay.activity.view.CodeView;
import com.garlevel.walletcore.common.flux.BasePresenter;
import com.garlevel.walletcore.common.flux.Store;

public final class CodePresenter extends BasePresenter<CodeView> {

    /**
     * Assigned only in onInit, so setPwd relies on onInit having run first.
     */
    public WalletStore store;

    /**
     * 设置支付密码
     */
    public final void setPwd(String password, String serial, String jumpType) {
        // The result of SmsSetAction comes back through onPwdSet.
        getDispatcher().post(store, SmsSetAction.class, password, serial, jumpType);
    }

    @Override
    protected Store[] onInit(Object... params) {
        store = new WalletStore();
        return new Store[]{store};
    }

    @Override
    protected void onStoreChange(Store store, Store.Action action) {
        // Matches the exact class, so a subclass of SmsSetAction would not be relayed.
        if (action.getClass().equals(SmsSetAction.class)) {
            final SmsSetAction act = (SmsSetAction) action;
            callView(new IActionView<CodeView>() {
                @Override
                public void call(CodeView view) {
                    view.onPwdSet(act.errorMessage);
                }
            });
        }
    }
}
