/*
 * Settings shared by all ad request options: a preload flag, plus a timeout and a retry delay,
 * both in milliseconds as compared against elapsed realtime.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.option;

public abstract class BaseOption {

    private static final int DEFAULT_TIME_OUT = 3 * 1000;

    private static final int DEFAULT_TIME_RETRY = 3 * 1000;

    private  boolean isPreload;

    private int timeOut = DEFAULT_TIME_OUT;

    private int retryTime = DEFAULT_TIME_RETRY;

    public boolean isPreload() {
        return isPreload;
    }

    public void setPreload(boolean preload) {
        isPreload = preload;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        // The timeout has a 3000 ms floor, so 1500 becomes 3000 while 5000 stays 5000; the retry
        // delay below has no floor.
        if (timeOut < DEFAULT_TIME_OUT) {
            this.timeOut = DEFAULT_TIME_OUT;
        } else {
            this.timeOut = timeOut;
        }
    }

    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }
}
