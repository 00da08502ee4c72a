/*
 * Worker that takes one ad request bean from a shared queue and drives it through AdRequestContext
 * until it finishes. run polls the queue for up to 2 seconds and exits if nothing arrives. Once a
 * bean is held it is never replaced, so the loop then only sleeps 300 ms at a time while it waits
 * for the strategy's callback. That callback either stops the loop or arms a retry, which run
 * fires once the bean's retry delay has passed.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.queuemanager;

import android.os.SystemClock;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestResultForThreadCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.requeststrategy.AdRequestContext;
import com.pelvolio.ad.sdk.core.util.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AdRequestConsumer implements Runnable {

    private final int QUEUE_WAIT_MAX_TIMEOUT = 2;//阻塞队列等待最大超时时间

    private final int THREAD_SLEEP_MAX_TIME = 300;//线程休眠时间 300毫秒，用于轮询

    private BlockingQueue<AdRequestBean> queue;

    private AdRequestContext adRequestContext;

    private AdRequestBean adRequestBean;

    private long lastRequestTime = 0;

    private volatile boolean isRunning = true;

    private boolean isRetryRequest = false;

    public AdRequestConsumer(BlockingQueue<AdRequestBean> queue) {
        this.queue = queue;
        this.adRequestContext = new AdRequestContext();
    }

    private void close() {
        isRunning = false;
    }

    @Override
    public void run() {/**现在只是适用于图片，如果要其他的可以在调用startRequest的时候来些东西*/
        try {
            while (isRunning) {
                if (adRequestBean == null) {
                    adRequestBean = queue.poll(QUEUE_WAIT_MAX_TIMEOUT, TimeUnit.SECONDS);
                    if (adRequestBean != null) {//阻塞队列超时还是为null 则手动关闭线程
                        LogUtil.i("com.pelvolio.ad.sdk", "Thread is running, begin start request !");
                        adRequestContext.startRequest(adRequestBean, adRequestResultForThreadCallback);
                    } else {
                        isRunning = false;
                    }
                } else {
                    // A bean is already in flight, so the loop waits for the callback instead of
                    // starting the bean again.
                    Thread.sleep(THREAD_SLEEP_MAX_TIME);
                }

                if (isRetryRequest) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // The retry delay counts in ms from the end of the last attempt. With the 3000
                    // ms default, an attempt that ended at 10000 restarts on the first check after
                    // 13000, at most one 300 ms sleep late.
                    if (elapsedRealtime - lastRequestTime > adRequestBean.getAdOption().getRetryTime()) {
                        LogUtil.i("com.pelvolio.ad.sdk", "Thread is running, is retry request !");
                        isRetryRequest = false;
                        adRequestContext.startRequest(adRequestBean, adRequestResultForThreadCallback);
                    }
                }
            }
        } catch (Exception e) {
            // An interrupt during poll or sleep lands here and ends the thread.
            e.printStackTrace();
        }
    }

    private AdRequestResultForThreadCallback adRequestResultForThreadCallback = new AdRequestResultForThreadCallback() {

        @Override
        public void requestEndIsNeedRetry(boolean isNeedRetry) {
            if (isNeedRetry) {
                // The time is taken when the attempt ends, so the retry delay counts from that
                // moment.
                lastRequestTime = SystemClock.elapsedRealtime();
                isRetryRequest = true;
            } else {
                close();
            }
        }
    };
}
