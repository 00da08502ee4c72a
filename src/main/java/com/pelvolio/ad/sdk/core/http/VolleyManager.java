/*
 * Lazily creates one process-wide Volley request queue and hands it to every caller. getInstance
 * builds the manager under a lock on the class the first time; later calls ignore their context.
 */
package com.pelvolio.ad.sdk.core.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the SDK's one Volley request queue, built on the application context.
 */
public class VolleyManager {

    private static VolleyManager sInstance;

    private RequestQueue mRequestQueue;

    /**
     * The queue is built on the application context, so it does not keep a caller's Activity
     * alive.
     */
    private VolleyManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static VolleyManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VolleyManager.class) {
                if (sInstance == null) {
                    sInstance = new VolleyManager(context);
                }
            }
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * 取消该标签下所有未完成的请求
     */
    public void cancelAllRequest(String tag) {
        // Volley cancels every queued or running request whose tag equals the given one.
        mRequestQueue.cancelAll(tag);
    }
}
