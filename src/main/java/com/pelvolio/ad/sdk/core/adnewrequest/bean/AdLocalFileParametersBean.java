/*
 * Groups the inputs for local file work on one ad: its type, a file name, the database row and
 * request it relates to, and the AdLocalFileCallback that reports image or audio reads and audio
 * deletion. These are plain accessors with no checks or defaults, so unset object fields stay null
 * and adType stays 0.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.bean;

import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdLocalFileCallback;

public class AdLocalFileParametersBean {
    private int adType;
    private String fileName;
    private AdLocalFileCallback adLocalFileCallback;
    private AdDatabaseBean adDatabaseBean;
    private AdRequestBean adRequestBean;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public AdLocalFileCallback getAdLocalFileCallback() {
        return adLocalFileCallback;
    }

    public void setAdLocalFileCallback(AdLocalFileCallback adLocalFileCallback) {
        this.adLocalFileCallback = adLocalFileCallback;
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
}
