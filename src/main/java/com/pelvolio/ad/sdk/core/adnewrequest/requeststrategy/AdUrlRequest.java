/*
 * Fetches ad data for one request bean and turns each outcome into a report to two callbacks.
 * startRequest stores the bean and the thread callback, arms a timeout for non-preload requests,
 * then passes the bean's AdRequest to the engine service. The response listener checks the
 * creative list and reports success or data-null. The error listener either asks the helper for a
 * retry or reports failure. Each report first tells the thread callback through
 * requestEndIsNeedRetry whether a retry is needed, and only the no-retry paths also call the
 * bean's requestUrlResult.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.requeststrategy;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.engine.api.entity.AdResult;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestInterface;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestResultForThreadCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestHelper;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestTimer;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.log.AdEngineServiceImpl;
import com.pelvolio.ad.sdk.core.util.LogUtil;
import com.pelvolio.ad.sdk.core.util.StringUtil;

public class AdUrlRequest implements AdRequestInterface {

    /**
     * Set by startRequest and read by every other method and listener, so startRequest must run
     * before any of them.
     */
    private AdRequestBean adRequestBean;
    private AdRequestResultForThreadCallback adRequestResultForThreadCallback;
    private AdRequestHelper adRequestHelper = AdRequestHelper.getInstance();
    /**
     * Stays null for preload requests, because only initTimeOut creates it and it does so only
     * when preload is off.
     */
    private AdRequestTimer adRequestTimer;

    @Override
    public void startRequest(AdRequestBean adRequestBean, AdRequestResultForThreadCallback adRequestResultForThreadCallback) {

        this.adRequestBean = adRequestBean;
        this.adRequestResultForThreadCallback = adRequestResultForThreadCallback;

        // Armed before the request is issued so that the whole network round trip counts against
        // the timeout.
        initTimeOut();

        LogUtil.i("com.pelvolio.ad.sdk", "start request url !");

        // The engine service is given the shared Volley queue, both listeners and the bean's tag;
        // showAd receives the bean's AdRequest, and its outcome comes back through the listeners
        // below.
        new AdEngineServiceImpl(VolleyManager.getInstance(adRequestBean.getContext()).getRequestQueue(), new Response.Listener<AdResult>() {
            @Override
            public void onResponse(AdResult adResult) {

                // A response after the timer has fired is dropped, because timerFinish has already
                // reported ERROR_TIME_OUT; a response in time cancels the timer as a side effect.
                if (isTimeOut()) {
                    return;
                }

                if (adResult == null) {
                    requestSuccessDataNull();
                    return;
                }

                AdResponse adResponse = adResult.getResult();

                // A missing result, a missing response, or a null or empty creative list is
                // reported as data-null rather than as a server error.
                if (adResponse == null || adResponse.getAdCreative() == null) {
                    requestSuccessDataNull();
                } else {

                    if (adResponse.getAdCreative().size() <= 0) {
                        requestSuccessDataNull();
                        return;
                    }

                    // Only the first creative is checked: an image ad needs its image URL and an
                    // audio ad needs its audio URL, while any other ad type passes without a URL
                    // check.
                    if (adRequestBean.getAdType() == AdRequestHelper.TYPE_IMAGE && StringUtil.isEmpty(adResponse.getAdCreative().get(0).getImageUrl())) {
                        requestSuccessDataNull();
                        return;
                    }


                    if (adRequestBean.getAdType() == AdRequestHelper.TYPE_AUDIO && StringUtil.isEmpty(adResponse.getAdCreative().get(0).getAudioUrl())) {
                        requestSuccessDataNull();
                        return;
                    }

                    // The response is stored on the bean before the callback fires, so the
                    // consumer reads it from the bean and the third argument is null.
                    adRequestBean.setAdResponse(adResponse);
                    adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
                    adRequestBean.getAdRequestResultCallback().requestUrlResult(
                            true, adRequestBean, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (isTimeOut()) {
                    return;
                }

                // Every Volley error is reported as ERROR_SERVER, whatever its cause.
                requestError(ErrorCode.ERROR_SERVER);
            }
        }, adRequestBean.getTag()).showAd(adRequestBean.getAdRequest());

    }

    private void requestSuccessDataNull() {

        LogUtil.i("com.pelvolio.ad.sdk", "request url success but data is null !");

        // Data-null is final: it never goes through the retry check.
        adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
        adRequestBean.getAdRequestResultCallback().requestUrlResult(
                false, adRequestBean, ErrorCode.ERROR_DATA_NULL);
    }

    private void requestError(int errorType) {

        // The helper allows a retry only for a registered preload bean whose URL retry count, plus
        // one, is below 3. For example, a count of 1 gives 1 + 1 < 3, so it retries; a count of 2
        // stops.
        if (!adRequestHelper.isNeedRetry(adRequestBean.getId(), AdRequestHelper.STATE_REQUEST_URL)) {

            LogUtil.i("com.pelvolio.ad.sdk", "request url error, no need retry !");

            adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
            adRequestBean.getAdRequestResultCallback().requestUrlResult(
                    false, adRequestBean, errorType);
        } else {

            LogUtil.i("com.pelvolio.ad.sdk", "request url error, need retry !");

            // The count is raised before the retry is signalled; on this path requestUrlResult is
            // not called.
            adRequestHelper.retry(adRequestBean.getId(), AdRequestHelper.STATE_REQUEST_URL);
            adRequestResultForThreadCallback.requestEndIsNeedRetry(true);
        }
    }

    private void initTimeOut() {

        // Preload requests get no timer, so they can wait indefinitely for a response.
        if (!adRequestBean.getAdOption().isPreload()) {
            LogUtil.i("com.pelvolio.ad.sdk", "start request url, is no preload, start timer!");
            adRequestTimer = new AdRequestTimer();
            adRequestTimer.startTimeOutCheck(adRequestBean.getAdOption().getTimeOut(), onTimerFinish);
        }
    }

    private boolean isTimeOut() {

        // This check must stay first, because adRequestTimer is null for preload requests.
        if (adRequestBean.getAdOption().isPreload()) {
            return false;
        }

        if (adRequestTimer.isTimeClose()) {
            return true;
        }

        // Cancelling here keeps timerFinish from also reporting after the response has been
        // handled.
        adRequestTimer.cancelTimeOutCheck();

        return false;
    }

    /**
     * Runs on the main looper once the timeout has elapsed, and reports ERROR_TIME_OUT with no
     * retry.
     */
    private AdRequestTimer.OnTimerFinish onTimerFinish = new AdRequestTimer.OnTimerFinish() {
        @Override
        public void timerFinish() {

            LogUtil.i("com.pelvolio.ad.sdk", "request url timer finish!");

            adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
            adRequestBean.getAdRequestResultCallback().requestUrlResult(
                    false, adRequestBean, ErrorCode.ERROR_TIME_OUT);
        }
    };
}
