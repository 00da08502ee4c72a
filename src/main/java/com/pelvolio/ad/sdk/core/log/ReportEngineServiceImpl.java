/*
 * Sends a report as a Volley GET request whose query string carries device, user, app and config
 * values, and hands the parsed result to a listener supplied by the caller. report first fills in
 * the app identity on the request's device, creating the device if it is absent. It then builds
 * the URL with genUrl, adds a header taken from the package name, tags the request with mTag and
 * adds it to the queue. Responses pass through ResponseListener, which parses the JSON into a
 * ReportResult, and network errors go straight to the supplied error listener. The queue, both
 * listeners and the tag are fixed at construction and shared by every request this instance sends.
 */
package com.pelvolio.ad.sdk.core.log;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pelvolio.ad.engine.api.entity.AdRequestParams;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.sdk.core.bean.ReportRequest;
import com.pelvolio.ad.sdk.core.bean.ReportResult;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;

import java.util.HashMap;
import java.util.Map;

public class ReportEngineServiceImpl {

    private static final String LOG_TAG = "com.pelvolio.ad.sdk:report";

    private static final String REPORT_URL = "";

    private RequestQueue mQueue;
    private Response.Listener<ReportResult> listener;
    private Response.ErrorListener errorListener;
    /**
     * Set on every request sent, so under Volley all of this instance's reports can be cancelled
     * together by tag.
     */
    private String mTag;

    public ReportEngineServiceImpl(RequestQueue mQueue,
                                   Response.Listener<ReportResult> listener,
                                   Response.ErrorListener errorListener,
                                   String mTag) {
        this.mQueue = mQueue;
        this.listener = listener;
        this.errorListener = errorListener;
        this.mTag = mTag;
    }

    public void report(final ReportRequest reportRequest) {
        Device device = reportRequest.getDevice();
        // A missing device is created here, so the setters below, genUrl and getHeaders can all
        // dereference it.
        if (device == null) {
            device = new Device();
            reportRequest.setDevice(device);
        }

        // App id and package name come from the loader singleton and replace any values the
        // request already held.
        device.setAppId(KlAdSdkLoader.getInstance().getAppId());
        device.setAppMainPackageName(KlAdSdkLoader.getInstance().getAppPackageName());

        // genUrl runs here, before the request is queued, and it also writes the OS type onto the
        // device.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, genUrl(reportRequest), new ResponseListener(), errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<>();
                // This is read when Volley sends the request, and it uses the package name set on
                // the device above.
                hashMap.put(AdRequestParams.HTTP_REFERER, reportRequest.getDevice().getAppMainPackageName());
                return hashMap;
            }
        };
        stringRequest.setTag(mTag);
        mQueue.add(stringRequest);
    }

    class ResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            ReportResult reportResult = null;
            try {
                // Any parse exception is swallowed, which leaves reportResult null.
                reportResult = JSON.parseObject(response, ReportResult.class);
            } catch (Exception e) {
                // an unparsable response is reported as null
            }
            // The caller's listener is called on both paths, and null means the body could not be
            // parsed into a ReportResult.
            if (reportResult == null) {
                listener.onResponse(null);
                return;
            }
            listener.onResponse(reportResult);
        }
    }

    private String genUrl(ReportRequest reportRequest) {
        reportRequest.getDevice().setOsType(Device.OsType.ANDROID);

        // The version is formatted into the base URL, and each later field is appended as
        // &name=value by plain concatenation, so a null value appears as the text null.
        String url = String.format(REPORT_URL, reportRequest.getVersion());
        url += "&deviceId=" + reportRequest.getDevice().getDeviceId();
        // getUser() and the device type must be non-null here, or building the URL throws a
        // NullPointerException.
        url += "&userId=" + reportRequest.getUser().getUserId();
        url += "&deviceType=" + reportRequest.getDevice().getDeviceType().getDeviceType();
        url += "&osType=" + reportRequest.getDevice().getOsType().getOsType();
        url += "&appId=" + reportRequest.getDevice().getAppId();
        url += "&appVersion=" + reportRequest.getDevice().getAppVersion();
        url += "&sdkVersion=" + reportRequest.getDevice().getSdkVersion();

        // Each config entry becomes &PARAM_PREFFIX + key=value, in the map's iteration order; for
        // example, entry a→1 appends "&" + prefix + "a=1". A null or empty config adds nothing.
        if (reportRequest.getConfig() != null && !reportRequest.getConfig().isEmpty()) {
            for (Map.Entry<String, String> entry : reportRequest.getConfig().entrySet()) {
                url += "&" + AdRequestParams.PARAM_PREFFIX + entry.getKey() + "=" + entry.getValue();
            }
        }

        return url;
    }

}
