/*
 * One-shot timeout for a request. startTimeOutCheck posts a CountDownTimer onto the main looper
 * and calls the listener once after timeOut milliseconds, and cancelTimeOutCheck stops it.
 * isTimeClose becomes true after expiry or cancellation, which callers use to tell a late result
 * from one in time.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

public class AdRequestTimer {

    private CountDownTimer countDownTimer;
    private OnTimerFinish onTimerFinish;
    private boolean isTimeClose;

    public interface OnTimerFinish {
        void timerFinish();
    }

    public void startTimeOutCheck(final long timeOut, final OnTimerFinish onTimerFinish) {

        this.onTimerFinish = onTimerFinish;
        // Reset here so that the same instance can be started again after expiry or cancellation.
        isTimeClose = false;

        // The CountDownTimer is built on the main looper, so callers on other threads work.
        // countDownTimer stays null until this runnable runs; a cancel before then keeps it from
        // being started.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isTimeClose) {
                    return;
                }
                // The 1000 ms tick only drives CountDownTimer; onTick does nothing, and only
                // onFinish matters.
                countDownTimer = new CountDownTimer(timeOut, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // The flag is set before the callback so that any isTimeClose check made
                        // afterwards sees the timeout.
                        isTimeClose = true;
                        if (onTimerFinish != null) {
                            onTimerFinish.timerFinish();
                        }
                    }
                };
                countDownTimer.start();
            }
        });
    }

    public void cancelTimeOutCheck() {
        // After a cancel isTimeClose also returns true, the same as after expiry.
        isTimeClose = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public boolean isTimeClose() {
        return isTimeClose;
    }

    public void setTimeClose(boolean timeClose) {
        isTimeClose = timeClose;
    }
}
