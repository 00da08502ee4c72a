/*
 * Runnable that adds one request bean to the shared queue for a consumer to take.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.queuemanager;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;

import java.util.concurrent.BlockingQueue;

public class AdRequestProducer implements Runnable {

    private AdRequestBean adRequestBean;

    private BlockingQueue<AdRequestBean> queue;

    public AdRequestProducer(BlockingQueue<AdRequestBean> queue, AdRequestBean adRequestBean) {
        this.queue = queue;
        this.adRequestBean = adRequestBean;
    }

    @Override
    public void run() {
        try {
            // offer never blocks; if a bounded queue is full it returns false and this bean is not
            // queued.
            queue.offer(adRequestBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
