/*
 * Inflates a layout into a focusable, full-width popup, lets the caller set it up, then shows it
 * at the bottom of the anchor's window.
 */
package com.garlevel.walletcore.common.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a layout as a popup at the bottom of the anchor's window.
 */
public final class PopupWindowUtils {

    public interface IPopupWindowInitListener {
        void onInit(PopupWindow popupWindow, View contentView);
    }

    public static void showPopupWindow(Activity activity, View anchor, int layoutId, IPopupWindowInitListener listener) {
        View contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The listener runs before showAtLocation, so handlers and settings on the content view
        // are in place when the popup appears.
        listener.onInit(popupWindow, contentView);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
