/*
 * Uploads stored events on its own background thread. Each start command calls toSend, which posts
 * one MSG_SEND to the worker handler unless a pass is already running. handleMessage reads the
 * type-0 rows and uploads them one at a time through UploadTask. If start commands arrived during
 * the pass, it schedules one more pass. mIsRunning and mHasUnsendedEvent, guarded by mLock, merge
 * overlapping requests into at most one pending pass.
 */
package com.pelvolio.ad.sdk.core.statistics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.util.LogUtil;

import java.util.List;

/**
 * 上报服务，采用后台线程上报
 * 不停的调用startService，不需要判断SDK内有多少次调用startService，如果该service已经开启，会
 * 自动复用
 */
public class StatisticsService extends Service {

    private HandlerThread mHandlerThread;
    private ServiceHandler mServiceHandler;

    private static final int MSG_SEND = 10001;

    public StatisticsService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("com.pelvolio.ad.sdk", "StatisticsService 启动");
        initBackThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does not trigger a pass.
        if (intent != null) {
            toSend();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initBackThread() {
        // 创建工作线程
        mHandlerThread = new HandlerThread("AdStatisticsService");
        mHandlerThread.start();

        // 创建异步处理器
        mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
    }

    final class ServiceHandler extends Handler {
        public ServiceHandler(Looper lop) {
            super(lop);
        }

        @Override
        public void handleMessage(Message msg) {
            // The worker's priority is lowered at the start of each pass so that uploads yield to
            // foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            Context context = StatisticsService.this.getApplicationContext();
            List<Event> events = StatisticsDbManager.getInstance(context).getEvents();

            // The activation check runs once per pass, before the rows are read for upload.
            if (!KlAdSdkLoader.getInstance().isActive()) {
                KlAdSdkLoader.getInstance().reportActive();
            }
            // With nothing to send the pass ends, but a request that arrived meanwhile starts a
            // new pass.
            if (events == null || events.size() == 0) {
                mIsRunning = false;
                if (mHasUnsendedEvent) {
                    toSend();
                }
                return;
            }
            try {
                // Each upload blocks this thread for up to five seconds, so ten rows with no
                // response take about fifty seconds.
                for (Event event : events) {
                    sendEvents(context, event);
                }
                mIsRunning = false;
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }

            if (mHasUnsendedEvent) {
                toSend();
            }
        }
    }

    private boolean mIsRunning = false;
    private boolean mHasUnsendedEvent = false;
    /**
     * Static, so the lock is shared by every instance of the service.
     */
    private static Object mLock = new byte[0];

    private void toSend() {
        synchronized (mLock) {
            // A request made during a pass is recorded as a flag rather than queued, so any number
            // of requests become a single follow-up pass.
            if (mIsRunning) {
                mHasUnsendedEvent = true;
                return;
            }
            mHasUnsendedEvent = false;
            mIsRunning = true;

            mServiceHandler.sendEmptyMessage(MSG_SEND);
        }
    }

    private void sendEvents(final Context context, Event event) throws Throwable {
        if (event == null) {
            return;
        }
        UploadTask task = new UploadTask(context, event);
        task.upload();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper stops the worker thread, and any message not yet handled is dropped.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }

        if (mServiceHandler != null) {
            mServiceHandler.removeMessages(MSG_SEND);
        }
    }
}
