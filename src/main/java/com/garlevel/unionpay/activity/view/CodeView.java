/*
 * Delivers the result of CodePresenter's setPwd request to the screen.
 */
package com.garlevel.unionpay.activity.view;

import com.garlevel.walletcore.common.flux.IView;

/**
 * 请求验证码
 *
 */
public interface CodeView extends IView {
    void onPwdSet(String errorMessage);
}
