/*
 * Watches lifecycle events for every activity in the application on behalf of a parent activity,
 * to report when one activity of a target class is created and destroyed. The constructor
 * registers the callbacks. The first created instance whose class exactly equals the target is
 * remembered by hash code and handed to the listener, and its destruction fires onDestroyActivity
 * once. Destroying the parent activity unregisters the callbacks through dispose.
 */
package com.garlevel.walletcore.common.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/*******************************************************************************
 * 文件概述：获取Activity自定义实例。
 * <p>获取Activity实例，对应Activity的销毁，实例也会返回销毁通知</p>
 ******************************************************************************/

public class StartActivityInstance<TActivity extends Activity> implements Application.ActivityLifecycleCallbacks {

    public interface IStartActivityInstanceListener<TActivity extends Activity> {

        void onCreateActivity(TActivity activity);

        void onDestroyActivity();
    }

    private IStartActivityInstanceListener<TActivity> mListener;

    private Activity mOwnActivity = null;
    private Class<TActivity> mActivityClass;
    /**
     * -1 means no target instance has been seen yet; it is never reset, so only the first matching
     * instance is reported.
     */
    private int mActivityHashCode = -1;

    public StartActivityInstance(Activity parent, Class<TActivity> targetActivity, IStartActivityInstanceListener<TActivity> listener) {
        mOwnActivity = parent;
        mActivityClass = targetActivity;
        mOwnActivity.getApplication().registerActivityLifecycleCallbacks(this);
        mListener = listener;

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Class equality is exact, so subclasses of the target class do not match; this also
        // guarantees the cast below holds.
        if (activity != null
                && activity.getClass().equals(mActivityClass)) {
            if (-1 == mActivityHashCode) {
                mActivityHashCode = activity.hashCode();
                if (null != mListener) {
                    mListener.onCreateActivity((TActivity) activity);
                }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (null != activity
                && activity.getClass().equals(mActivityClass)
                && mActivityHashCode == activity.hashCode()) {
            if (null != mListener) {
                mListener.onDestroyActivity();
            }
            // Dropping the listener stops further notifications, while the lifecycle registration
            // stays until the parent is destroyed or dispose is called.
            mListener = null;
        } else {
            if (mOwnActivity == activity) {
                dispose();
            }
        }
    }

    /**
     * Repeated calls do nothing, because the first one sets mOwnActivity to null.
     */
    public void dispose() {
        if (null != mOwnActivity) {
            mOwnActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            mOwnActivity = null;
        }
    }
}
