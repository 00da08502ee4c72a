package com.pelvolio.ad.sdk.core.adnewrequest.callback;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;

/**
 * Starts one request and takes a callback through which the end of the request says whether it
 * should be retried.
 */
public interface AdRequestInterface {
    void startRequest(AdRequestBean adRequestBean, AdRequestResultForThreadCallback adRequestResultForThreadCallback);
}
