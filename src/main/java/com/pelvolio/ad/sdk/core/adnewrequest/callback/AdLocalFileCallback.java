package com.pelvolio.ad.sdk.core.adnewrequest.callback;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;

/**
 * Reports local ad file results. Image and audio reads return the database row, the owning request
 * and a result object, while audio deletion returns only the request.
 */
public interface AdLocalFileCallback {

    void readImageAdResult(AdDatabaseBean adDatabaseBean, AdRequestBean adRequestBean, Object object);

    void readAudioAdResult(AdDatabaseBean adDatabaseBean, AdRequestBean adRequestBean, Object object);

    void deleteAudioAdResult(AdRequestBean adRequestBean);
}
