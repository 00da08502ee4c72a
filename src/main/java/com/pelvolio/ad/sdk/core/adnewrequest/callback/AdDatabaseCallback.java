package com.pelvolio.ad.sdk.core.adnewrequest.callback;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;

/**
 * Receives AdDatabaseManager results on the main thread. Both methods get the matching row or
 * null, and for a delete that row is read before it is removed.
 */
public interface AdDatabaseCallback {

    void disposeGetResult(AdRequestBean adRequestBean,Object object);
    void disposeDeleteResult(long adId,int adType,Object object,Object adRequestBeanObject);
}
