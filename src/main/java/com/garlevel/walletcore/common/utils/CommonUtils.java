package com.garlevel.walletcore.common.utils;

import android.text.TextUtils;

/**
 * Small checks shared by the SDK.
 */
public final class CommonUtils {

    /**
     * True for null, "" and "null": callers pass String.valueOf of a field that may be null.
     */
    public static boolean isEmpty(String value) {
        // So a field literally holding the text null also counts as empty.
        return TextUtils.isEmpty(value) || "null".equals(value);
    }
}
