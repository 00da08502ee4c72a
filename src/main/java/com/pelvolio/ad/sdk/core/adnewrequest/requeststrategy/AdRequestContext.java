/*
 * Picks the request strategy for a bean's state and forwards startRequest to it.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.requeststrategy;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestInterface;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestResultForThreadCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestHelper;

public class AdRequestContext {

	private AdRequestInterface adRequestInterface;

	// 1：广告数据请求  2：图片下载  3：音频下载
	private void createAdRequestInterface(AdRequestBean adRequestBean) {
		// Unknown states fall back to AdUrlRequest. Image and audio use shared singletons, while a
		// URL request gets a new object each time.
		switch (adRequestBean.getState()) {
		case AdRequestHelper.STATE_REQUEST_URL:

			adRequestInterface = new AdUrlRequest();
			break;
		case AdRequestHelper.STATE_DOWNLOAD_IMAGE:
			adRequestInterface = AdImageDownload.getInstance();
			break;
		case AdRequestHelper.STATE_DOWNLOAD_AUDIO:
			adRequestInterface = AdAudioDownload.getInstance();
			break;
		default:
			adRequestInterface = new AdUrlRequest();
			break;
		}
	}

	public void startRequest(AdRequestBean adRequestBean, AdRequestResultForThreadCallback adRequestResultForThreadCallback) {
		// The strategy is chosen only once per context, from the first bean's state; later calls,
		// including retries, reuse it.
		if (adRequestInterface == null) {
			createAdRequestInterface(adRequestBean);
		}
		adRequestInterface.startRequest(adRequestBean, adRequestResultForThreadCallback);
	}
}
