/*
 * Runs a 60-second countdown on a captcha TextView. startCountdown stores the view and starts a
 * one-second Timer whose task posts the current count to uiHandler and then decrements it. The
 * handler shows "N秒" with the view disabled, and at 0 it cancels the timer and shows "获取验证码" with
 * the view enabled again. All state is static, so one countdown is shared across callers.
 */
package com.garlevel.unionpay.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public final class CaptchaCountdown {
    private static int countdownSeconds;
    private static long lastTickMillis;
    private static long startMillis;
    private static long pausedMillis;
    private static long resumeMillis;
    private static long elapsedMillis;
    private static TextView aCaptchaTextView;
    private static Timer countdownTimer;

    /**
     * Setting the count to 0 makes the next tick post 0, which ends the countdown through the
     * handler.
     */
    public static void resetCountdown() {
        countdownSeconds = 0;
    }

    /**
     * 开始倒计时代码
     */
    public static void startCountdown(TextView view) {
        aCaptchaTextView = view;
        countdownSeconds = 60;
        // A running timer is reused: calling again only rebinds the view and sets the count back
        // to 60, so ticks keep their earlier phase.
        if (countdownTimer == null) {
            TimerTask countdownTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    // The value is posted before it is decremented, so the first tick, at delay 0,
                    // shows 60, and 0 arrives on the 61st tick, about 60 seconds later.
                    message.what = countdownSeconds--;
                    uiHandler.sendMessage(message);
                }
            };
            countdownTimer = new Timer();
            countdownTimer.schedule(countdownTask, 0, 1000);

        }
    }

    /**
     * 停止倒计时代码，再次获取验证码后重新执行
     */
    public static void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // With the view cleared, messages already queued in the handler no longer touch the UI.
        aCaptchaTextView = null;
    }

    /**
     * UI操作，倒计时
     */
    private static Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Reaching 0 is the only path inside the handler that stops the timer; any other value
            // just updates the label.
            if (msg.what == 0) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                if (aCaptchaTextView != null) {
                    aCaptchaTextView.setText("获取验证码");
                    aCaptchaTextView.setEnabled(true);
                }
            } else {
                if (aCaptchaTextView != null) {
                    aCaptchaTextView.setText(msg.what + "秒");
                    aCaptchaTextView.setEnabled(false);
                }
            }
            super.handleMessage(msg);
        }
    };
}
