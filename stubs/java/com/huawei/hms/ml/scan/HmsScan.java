/*
 * Stand-in for the scan kit's result (the scan kit can't be had here): the decoded text and the
 * code's border in the frame.
 */
package com.huawei.hms.ml.scan;

import android.graphics.Rect;

public class HmsScan {
    public static final int QRCODE_SCAN_TYPE = 1;

    public String originalValue;
    private final Rect borderRect;

    public HmsScan(String originalValue, Rect borderRect) {
        this.originalValue = originalValue;
        this.borderRect = borderRect;
    }

    public Rect getBorderRect() {
        return borderRect;
    }
}
