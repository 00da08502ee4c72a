/*
 * Requests an ad from the ad server over Volley. showAd fills in the app id and package name on
 * the request's device, builds a GET URL from the request fields, and queues a StringRequest with
 * a 10-second timeout and no retries. It returns null because the result arrives later on the
 * callback. ResponseListener parses the JSON body into AdResult with fastjson and passes it to the
 * listener given at construction, or passes null when parsing fails; a result not marked
 * successful is also sent to the error log. Network failures go straight to the error listener
 * given at construction.
 */
package com.pelvolio.ad.sdk.core.log;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pelvolio.ad.engine.api.AdEngineLogService;
import com.pelvolio.ad.engine.api.AdEngineService;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdRequestParams;
import com.pelvolio.ad.engine.api.entity.AdResult;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdEngineServiceImpl implements AdEngineService {
    private static final String LOG_TAG = "com.pelvolio.ad.sdk";
    private RequestQueue mQueue;
    private Response.Listener<AdResult> listener;
    private Response.ErrorListener errorListener;
    private String mTag;
    private AdEngineLogService adEngineLogService;

    public AdEngineServiceImpl(RequestQueue queue, Response.Listener<AdResult> listener,
                               Response.ErrorListener errorListener, String tag) {
        this.mQueue = queue;
        this.listener = listener;
        this.errorListener = errorListener;
        this.mTag = tag;
        // The log service is given this same queue and tag.
        adEngineLogService = new AdEngineLogServiceImpl(mQueue, mTag);

    }

    @Override
    public AdResult showAd(final AdRequest adRequest) {
        // A missing Device is created and attached so the ids set next, the header built later and
        // genUrl all have a device to read from.
        Device device = adRequest.getDevice();
        if (device == null) {
            device = new Device();
            adRequest.setDevice(device);
        }
        device.setAppId(KlAdSdkLoader.getInstance().getAppId());
        device.setAppMainPackageName(KlAdSdkLoader.getInstance().getAppPackageName());

        // genUrl runs twice, once for this log line and once for the request; nothing changes in
        // between, so both calls build the same URL.
        LogUtil.i(LOG_TAG, genUrl(adRequest));
        StringRequest request = new StringRequest(Request.Method.GET, genUrl(adRequest), new ResponseListener(adEngineLogService, adRequest), errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(AdRequestParams.HTTP_REFERER, adRequest.getDevice().getAppMainPackageName());
                return headers;
            }
        };
        // The tag lets whoever owns the queue cancel all requests made through this service at
        // once.
        request.setTag(mTag);
        // 10秒超时，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
        return null;
    }

    class ResponseListener implements Response.Listener<String> {
        private AdEngineLogService adEngineLogService;
        private AdRequest adRequest;

        ResponseListener(AdEngineLogService service, AdRequest adRequest) {
            this.adEngineLogService = service;
            this.adRequest = adRequest;
        }

        /**
         * A body that fastjson cannot parse is logged and treated like an empty one.
         */
        @Override
        public void onResponse(String s) {
            AdResult adResult = null;
            try {
                adResult = JSON.parseObject(s, AdResult.class);
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage(), ex);
            }

            // The listener gets null for an unreadable body, which keeps that case apart from
            // network failures; those go to errorListener instead.
            if (adResult == null) {
                listener.onResponse(null);
                return;
            }

            // The listener is told first, and an unsuccessful result is then logged with its
            // status as the error code and its inner result as the response.
            listener.onResponse(adResult);
            if (!adResult.isSuccess()) {
                adEngineLogService.errorlog(adRequest, adResult.getResult(), adResult.getStatus());
            }
        }
    }

    /**
     * Sets the OS type to Android on the device before reading it, so osType always carries
     * Android's code. The request's version picks the path segment. userId, appId, appVersion,
     * channelId and models are URL-encoded, while deviceId, device type, OS type and sdkVersion
     * are added as they are. The user, ad zone and channel must be non-null.
     */
    private String genUrl(AdRequest adRequest) {
        adRequest.getDevice().setOsType(Device.OsType.ANDROID);
        String url = String.format("http://adserver.example/%s/ad_engine?adzoneId=", adRequest.getVersion()) + adRequest.getAdZone().getAdZoneId();
        url += "&deviceId=" + adRequest.getDevice().getDeviceId();
        url += "&userId=" + Uri.encode(adRequest.getUser().getUserId());
        url += "&deviceType=" + adRequest.getDevice().getDeviceType().getDeviceType();
        url += "&osType=" + adRequest.getDevice().getOsType().getOsType();
        url += "&appId=" + Uri.encode(adRequest.getDevice().getAppId());
        url += "&appVersion=" + Uri.encode(adRequest.getDevice().getAppVersion());
        url += "&sdkVersion=" + adRequest.getDevice().getSdkVersion();
        url += "&channelId=" + Uri.encode(adRequest.getChannel().getChannelId());
        url += "&models=" + Uri.encode(adRequest.getDevice().getModels());
        // Each config entry becomes an extra parameter with a c_ prefix, for example city=10 gives
        // &c_city=10. A null or empty config adds nothing. Values from the host app are URL-encoded.
        if (adRequest.getConfig() != null && !adRequest.getConfig().isEmpty()) {
            Set<Map.Entry<String, String>> configSet = adRequest.getConfig().entrySet();
            for (Map.Entry<String, String> entry : configSet) {
                url += "&" + AdRequestParams.PARAM_PREFFIX + Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
            }
        }
        return url;
    }
}
