/*
 * Presenter base that links one attached view to a set of stores. The stores returned by onInit
 * are registered with the shared Dispatcher and receive this presenter as their change listener,
 * whose callbacks forward to onStoreChange and onStoreError. detach drops the view and undoes
 * those registrations.
 */
package com.garlevel.walletcore.common.flux;

import android.util.SparseArray;

public abstract class BasePresenter<T extends IView> implements IPresenter<T>, Store.OnChangeListener {

    private T mView;
    private SparseArray<Store> mStoreSparseArray = new SparseArray<>();

    public BasePresenter(Object... params) {
        // onInit runs inside this superclass constructor, so subclass field initializers have not
        // yet run when it is called.
        init(params);
    }

    private T getView() {
        return mView;
    }

    public void callView(IActionView<T> action) {
        // With no view attached, the action is dropped without being run.
        if (null != getView())
            action.call(getView());
    }

    public Dispatcher getDispatcher() {
        return Dispatcher.getInstance();
    }

    private void init(Object... params) {
        Store[] stores = onInit(params);
        if (null != stores) {
            for (Store store : stores) {
                register(store);
            }
        }
    }

    private void register(Store store) {
        int hashCode = store.hashCode();
        Store temp = mStoreSparseArray.get(hashCode);
        // Stores are keyed by hash code, so returning the same store twice registers it once and
        // raises the Dispatcher count by only one.
        if (null == temp) {
            getDispatcher().register(store);
            mStoreSparseArray.put(hashCode, store);
            store.register(this);
        }
    }

    @Override
    public void attach(T view) {
        mView = view;
        onAttach();
    }

    @Override
    public void detach() {
        mView = null;
        onDetach();

        if (null != mStoreSparseArray) {
            for (int i = 0; i < mStoreSparseArray.size(); i++) {
                Store store = mStoreSparseArray.valueAt(i);
                getDispatcher().unregister(store);
                store.unregister(this);
            }
            // Stores are registered only from the constructor, so attaching again after detach
            // leaves the presenter without store events.
            mStoreSparseArray.clear();
        }
    }


    protected void onAttach() {

    }

    protected void onDetach() {

    }

    protected abstract Store[] onInit(Object... params);

    protected abstract void onStoreChange(Store store, Store.Action action);

    protected void onStoreError(Store store, Store.Action action, String errStr) {

    }

    @Override
    public void onChange(Store store, Store.Action action) {
        onStoreChange(store, action);
    }

    @Override
    public void onError(Store store, Store.Action action, String errStr) {
        onStoreError(store, action, errStr);
    }

    public interface IActionView<T extends IView> {

        void call(T view);
    }
}
