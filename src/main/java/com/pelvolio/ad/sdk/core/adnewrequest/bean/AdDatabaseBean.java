package com.pelvolio.ad.sdk.core.adnewrequest.bean;

/**
 * One row of the kao_la_data table: the ad id, the cached file's name and the stored request and
 * response.
 */
public class AdDatabaseBean {

    private long id;
    private String fileName;
    private AdReportBean adReportBean;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public AdReportBean getAdReportBean() {
        return adReportBean;
    }

    public void setAdReportBean(AdReportBean adReportBean) {
        this.adReportBean = adReportBean;
    }
}
