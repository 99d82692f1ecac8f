/*
 * Registry for the whole process that routes actions to stores. Stores are kept by hash code with
 * a reference count, so several presenters can share one store. post and postAll turn an action
 * class plus arguments into a call to Store.onAction.
 */
package com.garlevel.walletcore.common.flux;

import android.util.SparseArray;

/*******************************************************************************
 * 文件概述：消息中心
 ******************************************************************************/
public class Dispatcher {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile Dispatcher s_Instance = null;
    private SparseArray<Store> mSparseArray = new SparseArray<>();
    private SparseArray<Integer> mReferenceSparceArray = new SparseArray<>();

    public static Dispatcher getInstance() {
        if (null == s_Instance) {
            synchronized (Dispatcher.class) {
                if (null == s_Instance) {
                    s_Instance = new Dispatcher();
                }
            }
        }
        return s_Instance;
    }

    private Dispatcher() {

    }

    public void register(Store store) {
        int hashCode = store.hashCode();
        synchronized (mSparseArray) {
            Store temp = mSparseArray.get(hashCode);
            Integer ref = null;
            if (null == temp) {
                mSparseArray.put(hashCode, store);
                ref = 1;
            } else {
                // A store whose hash code is already held only raises the count; for example,
                // three registrations leave 3, and three unregistrations are then needed to remove
                // it.
                ref = mReferenceSparceArray.get(hashCode) + 1;
            }
            mReferenceSparceArray.put(hashCode, ref);
        }
    }

    public void unregister(Store store) {
        synchronized (mSparseArray) {
            int hashCode = store.hashCode();

            // The store must be registered first: with no count stored, get returns null and
            // unboxing it throws NullPointerException.
            Integer ref = mReferenceSparceArray.get(hashCode) - 1;

            if (0 == ref) {
                mSparseArray.delete(hashCode);
                mReferenceSparceArray.delete(hashCode);
            } else {
                mReferenceSparceArray.put(hashCode, ref);
            }
        }
    }

    /**
     * <p>发送消息给特定接受者</p>
     *
     * @param target
     * @param actionClass
     * @param params
     */
    public void post(Store target, Class<? extends Store.Action> actionClass, Object... params) {

        int hashCode = target.hashCode();
        Store temp = mSparseArray.get(hashCode);

        // Only registered stores can receive a targeted post; the action runs on the registered
        // instance with the same hash code.
        if (null == temp) {
            throw new IllegalArgumentException("store isn't exist");
        }

        temp.onAction(actionClass, params);
    }

    /**
     * <p>发送广播消息</p>
     *
     * @param actionClass
     * @param params
     */
    public void postAll(Class<? extends Store.Action> actionClass, Object... params) {
        for (int i = 0; i < mSparseArray.size(); i++) {
            Store store = mSparseArray.valueAt(i);
            store.onAction(actionClass, params);
        }
    }
}
