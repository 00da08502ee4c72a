/*
 * Downloads an ad's audio file into a size-limited disk cache under a request timeout and reports
 * the outcome. startRequest runs the whole attempt under one lock: it stores the bean and consumer
 * callback, starts the timer unless the request is a preload, opens the cache, downloads on a
 * cache miss and passes the result to disposeResult. disposeResult reports to the bean's result
 * callback and to the consumer, then closes the cache, so every attempt reopens it. One lazily
 * created instance is shared, so its fields hold only the current request.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.requeststrategy;

import android.content.Context;
import android.os.SystemClock;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestInterface;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestResultForThreadCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestHelper;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestTimer;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestUtil;
import com.jakewharton.disklrucache.DiskLruCache;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.util.IoUtil;
import com.pelvolio.ad.sdk.core.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 音频下载并缓存
 */
public class AdAudioDownload implements AdRequestInterface {

    /**
     * http HTTP_TIME_OUT：网络链接时间
     */
    private final int HTTP_TIME_OUT = 10 * 1000;

    /**
     * 本地磁盘缓存大小
     */
    private final int CACHE_MAX_SIZE = 10 * 1024 * 1024;

    private AdRequestTimer adRequestTimer;

    private AdRequestResultForThreadCallback adRequestResultForThreadCallback;

    private DiskLruCache mDiskLruCache;

    private AdRequestBean adRequestBean;

    /**
     * Guards the cache and request fields; synchronized is reentrant, so startRequest can call the
     * other locked methods while it holds the lock.
     */
    private final Object mDiskCacheLock = new Object();

    private AdRequestHelper adRequestHelper = AdRequestHelper.getInstance();

    private AdAudioDownload() {

    }

    /**
     * Holder idiom: class initialization builds the instance once, on the first getInstance call.
     */
    static class AD_AUDIO_DOWNLOAD_CLASS_INSTANCE {
        private AD_AUDIO_DOWNLOAD_CLASS_INSTANCE() {
        }

        private static final AdAudioDownload AD_AUDIO_DOWNLOAD = new AdAudioDownload();
    }

    public static AdAudioDownload getInstance() {
        return AD_AUDIO_DOWNLOAD_CLASS_INSTANCE.AD_AUDIO_DOWNLOAD;
    }

    private void initPath(Context context) {
        synchronized (mDiskCacheLock) {
            try {
                File cacheDir = IoUtil.getDiskCacheDir(context, AdRequestHelper.CACHE_AUDIO_DIR);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // The app version serves as the cache version, and DiskLruCache discards stored
                // entries when it differs. Each key has one value, and least recently used entries
                // are evicted past 10 MiB.
                mDiskLruCache = DiskLruCache.open(cacheDir, AdRequestUtil.getAppVersion(context), 1, CACHE_MAX_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void disposeResult(boolean isSuccess) {
        // If the timer already fired, timerFinish has reported the failure and stopped the
        // consumer, so here the file is only kept and the cache closed.
        if (isTimeOut()) {
            if (isSuccess) {
                flushCache();
            }
            close();
            return;
        }

        if (isSuccess) {
            adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
            adRequestBean.getAdRequestResultCallback().downloadAudioResult(true, adRequestBean, null);
            flushCache();
        } else {
            // The helper tracks attempts per bean id and STATE_DOWNLOAD_AUDIO; once it allows no
            // more, the failure is reported with ErrorCode.ERROR_TIME_OUT whatever caused it.
            if (!adRequestHelper.isNeedRetry(adRequestBean.getId(), AdRequestHelper.STATE_DOWNLOAD_AUDIO)) {
                adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
                adRequestBean.getAdRequestResultCallback().downloadAudioResult(false, adRequestBean, ErrorCode.ERROR_TIME_OUT);
            } else {
                // Records the retry with the helper before the consumer is asked to run the
                // request again.
                adRequestHelper.retry(adRequestBean.getId(), AdRequestHelper.STATE_DOWNLOAD_AUDIO);
                adRequestResultForThreadCallback.requestEndIsNeedRetry(true);
            }
        }
        close();
    }

    private boolean downloadFile() {
        boolean isFileLoadSuccess = false;
        synchronized (mDiskCacheLock) {
            DiskLruCache.Snapshot snapshot = null;
            // Uses the first creative only; an empty list throws here, outside the IOException
            // handling.
            AdCreative adCreative = adRequestBean.getAdResponse().getAdCreative().get(0);
            String audioUrl = adCreative.getAudioUrl();
            try {
                String key = AdRequestUtil.hashKeyForDisk(audioUrl);

                adRequestBean.setFileName(key);

                // 更新缓存audio
                snapshot = mDiskLruCache.get(key);
                if (snapshot == null) {
                    // 缓存不存在,下载audio到缓存目录
                    DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    if (editor != null) {
                        OutputStream outputStream = editor.newOutputStream(0);
                        // commit publishes the cache entry, while abort drops the partial file so
                        // no truncated audio stays cached.
                        if (IoUtil.downloadUrlToStream(audioUrl, outputStream, HTTP_TIME_OUT, IoUtil.STREAM_MAX_SIZE)) {
                            editor.commit();
                            isFileLoadSuccess = true;
                        } else {
                            editor.abort();
                        }
                    }
                } else {
                    // 缓存存在
                    isFileLoadSuccess = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (snapshot != null) snapshot.close();
            }
        }
        return isFileLoadSuccess;
    }

    @Override
    public void startRequest(final AdRequestBean adRequestBean, AdRequestResultForThreadCallback adRequestResultForThreadCallback) {
        synchronized (mDiskCacheLock) {
            this.adRequestBean = adRequestBean;

            this.adRequestResultForThreadCallback = adRequestResultForThreadCallback;

            // The timer starts before the cache is opened, so opening and downloading both count
            // toward the timeout.
            initTimeOut();

            initPath(adRequestBean.getContext());

            boolean isLoadFileSuccess = downloadFile();

            //处理音频下载结果，下载失败或者超时的情况也在此处理
            disposeResult(isLoadFileSuccess);
        }
    }

    private void flushCache() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void close() {
        synchronized (mDiskCacheLock) {
            try {
                if (!mDiskLruCache.isClosed()) {
                    mDiskLruCache.close();
                    mDiskLruCache = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initTimeOut() {
        // The timer gets the timeout minus the time the request has already spent: a timeOut of
        // 3000 with a bean counted from 1200 ms ago gives an 1800 ms timer.
        if (!adRequestBean.getAdOption().isPreload()) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long mCountTime = elapsedRealtime - adRequestBean.getRequestCountTime();
            long time = adRequestBean.getAdOption().getTimeOut() - mCountTime;
            LogUtil.i("AUDIO_AD", "AdAudioDownload: time = " + time);
            adRequestTimer = new AdRequestTimer();
            adRequestTimer.startTimeOutCheck(time, onTimerFinish);
        }
    }

    private boolean isTimeOut() {
        if (adRequestBean.getAdOption().isPreload()) {
            return false;
        }
        // A finished timer means a timeout; otherwise this check cancels the timer as a side
        // effect, before the result is reported.
        if (adRequestTimer.isTimeClose()) {
            return true;
        }
        adRequestTimer.cancelTimeOutCheck();
        return false;
    }

    private AdRequestTimer.OnTimerFinish onTimerFinish = new AdRequestTimer.OnTimerFinish() {

        @Override
        public void timerFinish() {
            LogUtil.i("AUDIO_AD", "AdAudioDownload: download audio time out ! ");
            // Ends the consumer without a retry and reports ERROR_TIME_OUT, even while the
            // download may still be running.
            adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
            adRequestBean.getAdRequestResultCallback().downloadAudioResult(false, adRequestBean, ErrorCode.ERROR_TIME_OUT);
        }
    };
}
