package com.pelvolio.ad.sdk.core.adnewrequest.callback;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;

/**
 * Reports the URL request, image download and audio download stages separately, each with a
 * success flag, the request's state bean and a result object for that stage.
 */
public interface AdRequestResultCallback {

    void requestUrlResult(boolean isSuccess, AdRequestBean adRequestBean, Object obj);

    void downloadImageResult(boolean isSuccess, AdRequestBean adRequestBean, Object obj);

    void downloadAudioResult(boolean isSuccess, AdRequestBean adRequestBean, Object obj);


}
