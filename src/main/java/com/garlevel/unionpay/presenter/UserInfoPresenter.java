/*
 * Handles SMS verification, payment password setup and user info by posting each request as an
 * action to this presenter's own WalletStore and relaying results to UserInfoView. sendSms,
 * checkSms, setPwd and fetchUserInfo post SendSmsAction, CheckSmsAction, SmsSetAction and
 * UserInfoAction. onStoreChange also handles ResetPwdAction and OpenPrepayAction. Each handled
 * action maps, by exact class, to one view callback carrying its error message and payload, and
 * anything else is dropped.
 */
package com.garlevel.unionpay.presenter;

import com.garlevel.unionpay.actions.WalletStore;
import com.garlevel.unionpay.actions.WalletStore.CheckSmsAction;
import com.garlevel.unionpay.actions.WalletStore.OpenPrepayAction;
import com.garlevel.unionpay.actions.WalletStore.ResetPwdAction;
import com.garlevel.unionpay.actions.WalletStore.SendSmsAction;
import com.garlevel.unionpay.actions.WalletStore.SmsSetAction;
import com.garlevel.unionpay.actions.WalletStore.UserInfoAction;
import com.garlevel.unionpay.activity.view.UserInfoView;
import com.garlevel.walletcore.common.flux.BasePresenter;
import com.garlevel.walletcore.common.flux.Store;

public final class UserInfoPresenter extends BasePresenter<UserInfoView> {

    /**
     * Set only in onInit; the request methods post to it and so need onInit to have run.
     */
    public WalletStore store;

    /**
     * 获取手机短信验证码
     *
     * @param busiType 业务类型
     */
    public final void sendSms(String busiType) {
        // The result returns through onSmsSent with the action's captchaId.
        getDispatcher().post(store, SendSmsAction.class, busiType);
    }

    /**
     * 设置支付密码/绑定设备
     *
     * @param password 支付密码
     * @param serial   短信校验流水号
     * @param type     修改类型
     */
    public final void setPwd(String password, String serial, String type) {
        // The result of SmsSetAction is delivered to the view through onPwdSet.
        getDispatcher().post(store, SmsSetAction.class, password, serial, type);
    }

    /**
     * 用户信息
     */
    public void fetchUserInfo() {
        // Posts with no arguments; the result arrives through onUserInfo as userInfoResult.
        getDispatcher().post(store, UserInfoAction.class);
    }

    /**
     * 校验短信验证码
     */
    public void checkSms(String mobile, String captchaId, String smsCode, String busiType) {
        // The result of CheckSmsAction is delivered to the view through onSmsChecked.
        getDispatcher().post(store, CheckSmsAction.class, mobile, captchaId, smsCode, busiType);
    }

    @Override
    protected Store[] onInit(Object... params) {
        // Each presenter instance creates its own WalletStore and registers it as its only store.
        store = new WalletStore();
        return new Store[]{store};
    }

    @Override
    protected void onStoreChange(Store store, Store.Action action) {
        // Null only on the unmatched path, which returns before callView is reached.
        IActionView actionView = null;
        // Matching uses getClass().equals, so subclasses of these actions are not handled.
        if (action.getClass().equals(SendSmsAction.class)) {
            final SendSmsAction act = (SendSmsAction) action;
            actionView = new IActionView<UserInfoView>() {
                @Override
                public void call(UserInfoView view) {
                    view.onSmsSent(act.errorMessage, act.captchaId);
                }
            };
        } else if (action.getClass().equals(CheckSmsAction.class)) {
            final CheckSmsAction act = (CheckSmsAction) action;
            actionView = new IActionView<UserInfoView>() {
                @Override
                public void call(UserInfoView view) {
                    // The serial from the check is delivered as-is alongside the error message.
                    view.onSmsChecked(act.errorMessage, act.serial);
                }
            };
        } else if (action.getClass().equals(ResetPwdAction.class)) {
            // ResetPwdAction and SmsSetAction both end in onPwdSet, so the view cannot tell the two
            // apart.
            final ResetPwdAction act = (ResetPwdAction) action;
            actionView = new IActionView<UserInfoView>() {
                @Override
                public void call(UserInfoView view) {
                    view.onPwdSet(act.errorMessage);
                }
            };
        } else if (action.getClass().equals(OpenPrepayAction.class)) {
            // OpenPrepayAction results go to onOpenPrepay with the token.
            final OpenPrepayAction act = (OpenPrepayAction) action;
            actionView = new IActionView<UserInfoView>() {
                @Override
                public void call(UserInfoView view) {
                    view.onOpenPrepay(act.errorMessage, act.token);
                }
            };
        } else if (action.getClass().equals(UserInfoAction.class)) {
            final UserInfoAction act = (UserInfoAction) action;
            actionView = new IActionView<UserInfoView>() {
                @Override
                public void call(UserInfoView view) {
                    view.onUserInfo(act.errorMessage, act.userInfoResult);
                }
            };
        } else if (action.getClass().equals(SmsSetAction.class)) {
            // Calls the view immediately and returns instead of falling through to callView below;
            // the effect is the same.
            final SmsSetAction act = (SmsSetAction) action;
            callView(new IActionView<UserInfoView>() {
                @Override
                public void call(UserInfoView view) {
                    view.onPwdSet(act.errorMessage);
                }
            });
            return;
        } else {
            // Any other action is ignored without a view call.
            return;
        }
        // Shared delivery point for every branch except SmsSetAction.
        callView(actionView);
    }

}
