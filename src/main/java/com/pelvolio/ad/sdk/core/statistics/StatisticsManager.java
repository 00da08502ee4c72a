/*
 * Acts as the entry point for reporting events. reportEventToServer stores the event in the
 * background and then starts StatisticsService, which uploads stored rows. The service is also
 * started when the instance is built and each time the network monitor reports a move to mobile or
 * Wi-Fi, so rows left by earlier failed uploads are retried. canSendEvent gates every start,
 * stopDataAnalysisManager clears it and stops the service, and three query methods read the type-1
 * activation row.
 */
package com.pelvolio.ad.sdk.core.statistics;

import android.content.Context;
import android.content.Intent;

import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.util.KaolaTask;
import com.pelvolio.ad.sdk.core.util.LogUtil;
import com.pelvolio.ad.sdk.core.util.NetworkMonitor;
import com.pelvolio.ad.sdk.core.util.NetworkUtil;
import com.pelvolio.ad.sdk.core.util.StringUtil;

/**
 * 用于上报各类事件，存储到本地数据库，联网时自动触发上报
 */
public class StatisticsManager {

    private Context mContext;
    private NetworkMonitor mNetworkMonitor;
    private static StatisticsManager sStatisticsManager;

    private static final String KEY_PELVOLIO_RP = "pelvolio_rp";
    private static final String KEY_ACTION_INDEX = "action_index_3.1";

    /**
     * Type of the activation row. StatisticsDbManager.getEvents selects type 0 only, so the
     * service never uploads this row.
     */
    public static final int TYPE_ACTIVE = 1;

    public static final String NETWORK_OK = "0";
    public static final String NETWORK_NOT_OK = "1";

    public static StatisticsManager getInstance() {
        if (sStatisticsManager == null) {
            synchronized (StatisticsManager.class) {
                if (sStatisticsManager == null) {
                    sStatisticsManager = new StatisticsManager();
                }
            }
        }

        return sStatisticsManager;
    }

    private StatisticsManager() {
        mContext = KlAdSdkLoader.getInstance().getContext();

        // This first send runs before the listener is registered, so rows stored in an earlier
        // session are sent as soon as the instance is created.
        toSend();

        if (mContext != null) {
            mNetworkMonitor = NetworkMonitor.getInstance(mContext);
            mNetworkMonitor.registerNetworkStatusChangeListener(mOnNetworkStatusChangeListener);
        }
    }

    private NetworkMonitor.OnNetworkStatusChangedListener mOnNetworkStatusChangeListener = new
            NetworkMonitor.OnNetworkStatusChangedListener() {

                @Override
                public void onStatusChanged(int newStatus, int oldStatus) {
                    // Only a new status of mobile or Wi-Fi triggers a send, and every other status
                    // is ignored.
                    if (newStatus == NetworkMonitor.STATUS_MOBILE) {
                        onNetworkConnected();
                    } else if (newStatus == NetworkMonitor.STATUS_WIFI) {
                        onNetworkConnected();
                    }
                }
            };

    private void onNetworkConnected() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            // 有网络，发送数据库中已有的数据，避免上次返回失败，数据库中遗留的数据进行上报
            toSend();
        }
    }

    private Intent mReportIntent;

    private synchronized void toSend(Event event) {
        try {
            // Reporting any event turns sending back on, even after stopDataAnalysisManager has
            // cleared the flag.
            canSendEvent = true;
            if (event != null) {
                // The row is written in doInBackground, and the service start is requested from
                // onPostExecute, so the send is asked for after the insert step has returned.
                new KaolaTask() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        StatisticsDbManager.getInstance
                                (mContext).addEvent(event);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object object) {
                        toSend();
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopDataAnalysisManager() {
        // Clearing the flag first keeps later toSend calls from restarting the service after it is
        // stopped.
        canSendEvent = false;

        // 停止上报服务
        if (mContext == null) {
            return;
        }

        try {
            if (mReportIntent != null) {
                mContext.stopService(mReportIntent);
                mReportIntent = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read by toSend and written by both toSend(Event) and stopDataAnalysisManager.
     */
    public boolean canSendEvent = true;

    private void toSend() {
        if (!canSendEvent) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            // The Intent is created once and kept so that stopDataAnalysisManager can stop the
            // same service later.
            if (mReportIntent == null) {
                mReportIntent = new Intent(mContext, StatisticsService.class);
            }

            try {
                // Starting a service that is already running only delivers another onStartCommand,
                // which the service merges into its current pass.
                mContext.startService(mReportIntent);
            } catch (Exception e) {
                LogUtil.e("com.pelvolio.ad.sdk", "StatisticsService 开启失败");
                e.printStackTrace();
            }
        }
    }

    public void reportEventToServer(Event event) {
        toSend(event);
    }

    public boolean isActive() {
        Event activeEvent = StatisticsDbManager.getInstance(mContext)
                .getActiveEvent(TYPE_ACTIVE);
        // True only when the activation row exists and its active value is non-empty, such as the
        // '1' written by updateActive.
        if (activeEvent != null && !StringUtil.equals(activeEvent.getActive(), "")) {
            return true;
        }
        return false;
    }

    public boolean isCreateActive() {
        Event activeEvent = StatisticsDbManager.getInstance(mContext)
                .getActiveEvent(TYPE_ACTIVE);
        // True as soon as the activation row exists, whatever its active value.
        if (activeEvent != null) {
            return true;
        }
        return false;
    }

    public String getActiveReportUrl() {
        Event activeEvent = StatisticsDbManager.getInstance(mContext)
                .getActiveEvent(TYPE_ACTIVE);
        // Returns an empty string when no activation row exists.
        String url = "";
        if (activeEvent != null) {
            url = activeEvent.getUrl();
        }
        return url;
    }
}
