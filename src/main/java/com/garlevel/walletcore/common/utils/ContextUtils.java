package com.garlevel.walletcore.common.utils;

import android.content.Context;

import com.garlevel.walletcore.common.ApplicationBase;

/**
 * Hands out the application context that the SDK's entry point published.
 */
public final class ContextUtils {

    private static final ContextUtils s_Instance = new ContextUtils();

    public static ContextUtils getInstance() {
        return s_Instance;
    }

    public Context getContext() {
        // Read on every call, not cached, so it follows whatever ApplicationBase currently holds.
        return ApplicationBase.getInstanceApplication();
    }
}
