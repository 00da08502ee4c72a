/*
 * Uploads one stored event and blocks the calling thread until the request answers or five seconds
 * pass. upload queues the GET request through StatisticsDao and waits on mLock, and the Volley
 * listeners wake it when a response or error arrives. The row is deleted after a success, or when
 * starting the request threw an exception.
 */
package com.pelvolio.ad.sdk.core.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvolio.ad.sdk.core.util.LogUtil;

public class UploadTask {

    private final String TAG = UploadTask.class.getSimpleName();
    protected Context mContext;
    protected Event mEvent;
    private Object mLock = new byte[0];
    private boolean mIsSuccess = false;

    private Handler mHandler;

    public UploadTask(Context context, Event event) {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mEvent = event;
    }

    public int getType() {
        return mEvent.getType();
    }

    public void upload() {
        boolean crashed = false;
        try {
            executeRequest();
            synchronized (mLock) {
                try {
                    // The wait ends after at most 5000 ms. On a timeout the row is kept for a
                    // later pass.
                    mLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            crashed = true;
        }
        // For example, a response sets mIsSuccess and the row is deleted. An error or a timeout
        // keeps the row for retry. An exception while starting the request sets crashed and also
        // deletes the row, so that row is not retried on every pass.
        if (mIsSuccess || crashed) {
            StatisticsDbManager.getInstance(mContext).deleteEvents(mEvent.getId());
        }
    }

    private Response.Listener<String> mListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            mIsSuccess = true;
            synchronized (mLock) {
                mLock.notify();
            }
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // An error only wakes the waiting thread, and mIsSuccess stays false, so the row is
            // kept.
            synchronized (mLock) {
                mLock.notify();
            }
        }
    };

    private void executeRequest() {
        String url = mEvent.getUrl();
        LogUtil.i("com.pelvolio.ad.sdk", "UploadTask 上报的地址" + url);
        // Because StatisticsDao is a singleton, TAG takes effect only if this is its first use.
        StatisticsDao statisticsDao = StatisticsDao.getInstance(mContext, TAG);
        statisticsDao.executeCommonEventUploadRequest(url, mListener, mErrorListener);
    }
}
