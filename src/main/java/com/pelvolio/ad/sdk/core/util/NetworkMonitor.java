/*
 * Tracks whether the device has no connection, a Wi-Fi-like one or a mobile one, and tells
 * registered listeners when that changes. One lazily created instance keeps the last status, a
 * weak reference to a context and the listener list. getInstance must run with a context before
 * registering, since it stores the context and reads the first status. The connectivity receiver
 * stays registered only while listeners exist; each broadcast recomputes the status and notifies
 * listeners only on a change.
 */
package com.pelvolio.ad.sdk.core.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 网络状态检测
 */
public class NetworkMonitor {

    // 连接状态
    public static final int STATUS_NO_NETWORK = 0;
    public static final int STATUS_WIFI = 1;
    public static final int STATUS_MOBILE = 2;

    static class NETWORK_MONITOR_CLASS {
        private NETWORK_MONITOR_CLASS() {
        }

        private static final NetworkMonitor NETWORK_MONITOR_INSTANCE = new NetworkMonitor();
    }

    private WeakReference<Context> mContextWeakReference;

    public static NetworkMonitor getInstance(Context ctx) {
        // Only the first call stores the context and runs init; later calls ignore ctx. An
        // Activity is replaced by its application context in the stored reference, but init still
        // gets the connectivity service from ctx as passed.
        if (NETWORK_MONITOR_CLASS.NETWORK_MONITOR_INSTANCE.mContextWeakReference == null) {
            NETWORK_MONITOR_CLASS.NETWORK_MONITOR_INSTANCE.mContextWeakReference =
                    new WeakReference<>((ctx instanceof Activity) ? ctx.getApplicationContext() : ctx);
            NETWORK_MONITOR_CLASS.NETWORK_MONITOR_INSTANCE.init(ctx);
        }
        return NETWORK_MONITOR_CLASS.NETWORK_MONITOR_INSTANCE;
    }

    /**
     * 定义连接状态接口
     */
    public interface OnNetworkStatusChangedListener {
        void onStatusChanged(int newStatus, int oldStatus);
    }


    private NetworkMonitor() {
    }

    private ArrayList<OnNetworkStatusChangedListener> mListeners = new ArrayList<OnNetworkStatusChangedListener>();

    /**
     * 注册
     *
     * @param listener OnNetworkStatusChangedListener
     */
    public void registerNetworkStatusChangeListener(
            OnNetworkStatusChangedListener listener) {
        // Null and already registered listeners are ignored. The receiver is registered only when
        // the list goes from empty to one; if the context has been collected, the listener is
        // still added but no receiver is registered.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        if (mListeners.size() == 0) {
            IntentFilter filter_change = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);

            Context ctx = mContextWeakReference.get();
            if (ctx != null) {
                ctx.registerReceiver(mReceiver, filter_change);
            }
        }
        mListeners.add(listener);
    }

    /**
     * 撤销注册
     *
     * @param listener OnNetworkStatusChangedListener
     */
    public void removeNetworkStatusChangeListener(
            OnNetworkStatusChangedListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
            Context ctx = mContextWeakReference.get();
            // The receiver is unregistered only when the last listener leaves; removing an unknown
            // listener does nothing.
            if (mListeners.size() == 0 && ctx != null) {
                ctx.unregisterReceiver(mReceiver);
            }
        }
    }

    private int mNetStatus = STATUS_NO_NETWORK;
    private ConnectivityManager mConnectivityManager;

    private void init(Context ctx) {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        mNetStatus = populateNetworkStatus();
    }

    /**
     * The cached status is updated as a side effect, so a second call for the same change returns
     * false.
     */
    private boolean isNetStatusChanged() {
        int status = populateNetworkStatus();
        if (mNetStatus != status) {
            mNetStatus = status;
            return true;
        }
        return false;
    }


    /**
     * get the current networkInfo
     *
     * @return {@link #STATUS_NO_NETWORK} or {@link #STATUS_WIFI} or {@link #STATUS_MOBILE}
     */
    private int populateNetworkStatus() {
        int status = STATUS_NO_NETWORK;
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            int netType = mNetworkInfo.getType();
            // WiMAX and Ethernet count as STATUS_WIFI; any other connected type matches no case
            // and stays STATUS_NO_NETWORK.
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    status = STATUS_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    status = STATUS_WIFI;
                    break;
            }
        }
        return status;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The old status must be read before isNetStatusChanged overwrites mNetStatus. For a
            // switch from Wi-Fi to mobile, listeners receive (2, 1).
            int oldStatus = mNetStatus;

            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isNetStatusChanged() && mListeners.size() > 0) {

                    // Iterates over a copy, so a listener that adds or removes listeners inside
                    // its callback does not change the list being walked.
                    ArrayList<OnNetworkStatusChangedListener> tmp = (ArrayList<OnNetworkStatusChangedListener>) mListeners
                            .clone();

                    int length = tmp.size();
                    for (int i = 0; i < length; i++) {
                        tmp.get(i).onStatusChanged(mNetStatus, oldStatus);
                    }
                }
            }

        }

    };

}
