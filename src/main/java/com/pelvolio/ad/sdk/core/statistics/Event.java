package com.pelvolio.ad.sdk.core.statistics;

/**
 * One row of statistic_list: type 0 is an ordinary log line, type 1 (StatisticsManager.TYPE_ACTIVE)
 * the activation report.
 */
public class Event {

    private long id;
    private int type;
    private String url;
    private String active;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }
}
