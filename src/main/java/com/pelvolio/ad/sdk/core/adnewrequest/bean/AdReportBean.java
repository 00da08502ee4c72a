/*
 * Pairs an engine AdRequest with its AdResponse in one Serializable object so the two can be
 * turned into bytes together. The setters store the given references as they are, and either field
 * may be null.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.bean;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;

import java.io.Serializable;

public class AdReportBean implements Serializable {
    private AdRequest adRequest;
    private AdResponse adResponse;

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }
}
