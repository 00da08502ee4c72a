/*
 * Carries the inputs for one queued AdDatabaseManager operation: the ad id that keys reads and
 * deletes, the row to write, the request that a result belongs to, and the callback that gets read
 * and delete results.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.bean;

import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdDatabaseCallback;

public class AdDatabaseParametersBean {

    /**
     * Starts at 0. AdDatabaseManager only passes it back through disposeDeleteResult.
     */
    private int adType = 0;
    private long adId;
    private AdDatabaseBean adDatabaseBean = null;
    private AdRequestBean adRequestBean = null;
    /**
     * When null, AdDatabaseManager skips the read and delete callbacks. Write and init never call
     * it.
     */
    private AdDatabaseCallback disposeDatabaseCallback = null;

    public int getAdType() {
        return adType;
    }


    public void setAdType(int adType) {
        this.adType = adType;
    }


    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public AdDatabaseBean getAdDatabaseBean() {
        return adDatabaseBean;
    }

    public void setAdDatabaseBean(AdDatabaseBean adDatabaseBean) {
        this.adDatabaseBean = adDatabaseBean;
    }

    public AdRequestBean getAdRequestBean() {
        return adRequestBean;
    }

    public void setAdRequestBean(AdRequestBean adRequestBean) {
        this.adRequestBean = adRequestBean;
    }


    public AdDatabaseCallback getDisposeDatabaseCallback() {
        return disposeDatabaseCallback;
    }

    public void setDisposeDatabaseCallback(AdDatabaseCallback disposeDatabaseCallback) {
        this.disposeDatabaseCallback = disposeDatabaseCallback;
    }
}
