/*
 * Base model whose actions run business logic and report results to listeners. An action is posted
 * as a class; onAction builds an instance of that inner Action subclass bound to this store and
 * hands it the arguments. If the action's onAction returns true, every registered listener gets
 * onChange. Subclasses call onError themselves to report failures.
 */
package com.garlevel.walletcore.common.flux;

import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;

/**
 *
 * <p>action处理入口基类，用于处理业务逻辑，作为MVP中的M(model)</p>
 */

public abstract class Store {
    /**
     * Listeners are keyed by hash code, so registering the same listener twice keeps one entry.
     */
    private SparseArray<OnChangeListener> mOnChangeListenerSparseArray = new SparseArray<>();

    public Dispatcher getDispatcher() {
        return Dispatcher.getInstance();
    }

    public void register(OnChangeListener onChangeListener) {
        if (null != onChangeListener) {
            int hashCode = onChangeListener.hashCode();
            OnChangeListener temp = mOnChangeListenerSparseArray.get(hashCode);
            if (null == temp) {
                mOnChangeListenerSparseArray.put(hashCode, onChangeListener);
            }
        }
    }

    public void unregister(OnChangeListener onChangeListener) {
        synchronized (mOnChangeListenerSparseArray) {
            int hashCode = onChangeListener.hashCode();
            mOnChangeListenerSparseArray.delete(hashCode);
        }
    }

    protected void onAction(Class<? extends Action> actionClass, Object... params) {
        // The action class's first declared constructor must take the enclosing store as its
        // single argument.
        try {
            // Action is an inner class, so its constructor takes the enclosing Store
            Action action = (Action) actionClass.getDeclaredConstructors()[0].newInstance(this);
            action.handleAction(params);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    protected void onChange(Action action) {
        for (int i = 0; i < mOnChangeListenerSparseArray.size(); i++) {
            OnChangeListener listener = mOnChangeListenerSparseArray.valueAt(i);
            listener.onChange(this, action);
        }
    }

    protected void onError(Action action, String errFlag) {
        for (int i = 0; i < mOnChangeListenerSparseArray.size(); i++) {
            OnChangeListener listener = mOnChangeListenerSparseArray.valueAt(i);
            listener.onError(this, action, errFlag);
        }
    }

    public interface OnChangeListener {
        void onChange(Store store, Action action);

        void onError(Store store, Action action, String errFlag);
    }

    public abstract class Action {

        private Object[] mParams;

        public void handleAction(Object... params) {
            mParams = params;
            // A false return notifies no listener; the action must call onError itself to report a
            // failure.
            if (onAction())
                onChange(this);
        }

        public <T> T getParam(int index) {
            // For example, after posting with ("a", 5), getParam(1) returns 5 and getParam(2)
            // throws; with no arguments, every index throws.
            if (index < 0 || index >= mParams.length) {
                throw new IllegalArgumentException("index out of bound");
            }
            // The cast is unchecked, so asking for the wrong type fails with ClassCastException
            // where the caller uses the value.
            return (T) mParams[index];
        }

        /**
         * <p>子类继承并实现action处理逻辑</p>
         *
         * @return true: 处理成功，会调用onChange函数
         */
        protected abstract boolean onAction();

    }
}
