/*
 * Contract for binding a view to a presenter and releasing it again.
 */
package com.garlevel.walletcore.common.flux;

public interface IPresenter<T extends IView> {

    void attach(T view);

    void detach();
}
