/*
 * Asks the input method manager to show the soft keyboard for a PhoneMessageView's hidden field,
 * with no flags.
 */
package com.garlevel.unionpay.activity.view;

/**
 * 显示自定义控件的键盘
 *
 */
public final class ShowInputRunnable implements Runnable {

    final PhoneMessageView view;

    public ShowInputRunnable(PhoneMessageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.inputMethodManager.showSoftInput(view.codeInput, 0);
    }
}
