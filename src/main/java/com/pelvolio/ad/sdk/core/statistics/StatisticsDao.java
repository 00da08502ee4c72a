/*
 * Sends event uploads as HTTP GET requests through a shared Volley request queue, using one
 * process-wide instance. The caller supplies the full URL and its own success and error listeners.
 * This class wraps those listeners, tags the request and adds it to the queue built from the SDK
 * loader's context. The tag given to the first getInstance call is the one used for every later
 * request.
 */
package com.pelvolio.ad.sdk.core.statistics;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;

public class StatisticsDao {

    private static StatisticsDao mInstance;
    private String mTag;

    /**
     * These timeout and retry values are used to build mStatisticsRetryPolicy in the constructor.
     */
    public static final int STATISTIC_REQUEST_TIMEOUT_MS = 5 * 1000;
    public static final int STATISTIC_REQUEST_MAX_RETRIES = 1;

    private DefaultRetryPolicy mStatisticsRetryPolicy;

    /**
     * @param context
     * @param tag
     * @return
     */
    public static StatisticsDao getInstance(Context context, String tag) {
        // Double-checked lazy creation. The context argument is not used, and the first caller's
        // tag is kept for good.
        if (mInstance == null) {
            synchronized (StatisticsDao.class) {
                if (mInstance == null) {
                    mInstance = new StatisticsDao(tag);
                }
            }
        }
        return mInstance;
    }

    private StatisticsDao(String tag) {
        mStatisticsRetryPolicy = new DefaultRetryPolicy(STATISTIC_REQUEST_TIMEOUT_MS,
                STATISTIC_REQUEST_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        mTag = tag;
    }

    public void executeCommonEventUploadRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // A null URL is replaced rather than rejected, so a request is still built and queued.
        if (url == null) {
            url = "";
        }
        sendHttpRequest(url, listener, errorListener);
    }

    private void sendHttpRequest(String url, final Response.Listener<String> listener, final
    Response.ErrorListener errorListener) {
        // 接口请求
        StringRequest request = null;
        // The inner listeners forward directly to the caller's listeners, so listener and
        // errorListener must not be null.
        request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        });
        // Tagging lets every request from this instance be found or cancelled in the queue as one
        // group.
        request.setTag(mTag);
        VolleyManager.getInstance(KlAdSdkLoader.getInstance().getContext()).getRequestQueue().add
                (request);
    }
}
