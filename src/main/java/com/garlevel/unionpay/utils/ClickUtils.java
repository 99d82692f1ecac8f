/*
 * Treats a click within 500 ms of the last accepted click as a repeat. Only accepted clicks update
 * the stored time, so a steady stream of fast clicks is measured from the first one.
 */
package com.garlevel.unionpay.utils;

public final class ClickUtils {
  private static long lastClickTime;

  public static boolean isFastDoubleClick() {
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    // A clock that moves backwards gives timeD <= 0, which counts as a normal click.
    if ( 0 < timeD && timeD < 500) {   
        return true;   
    }   
    lastClickTime = time;   
    return false;   
  }

}
