/*
 * Routes ad audio playback through a bound MediaService and reports each ad's lifecycle. One
 * shared instance binds the service on first use. Until the binder arrives, outside listeners wait
 * in a queue and play requests fail through the request callback. Each play method picks a report
 * strategy and a play type, then calls playAudio, and the internal state listener turns player
 * events into start, end and error reports. Flags shared between calls (isAdPlaying, isJumpAd,
 * isPlayEnd) tie together the optional timeout, the skip-by-reset path and end reporting.
 */
package com.pelvolio.ad.sdk.core.personal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestTimer;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.listener.ReportListener;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;
import com.pelvolio.ad.sdk.core.mediaplayer.CacheAudioReport;
import com.pelvolio.ad.sdk.core.mediaplayer.DefaultAudioReport;
import com.pelvolio.ad.sdk.core.mediaplayer.IPlayerOptions;
import com.pelvolio.ad.sdk.core.mediaplayer.IPlayerStateListener;
import com.pelvolio.ad.sdk.core.mediaplayer.LineAudioReport;
import com.pelvolio.ad.sdk.core.mediaplayer.MediaService;
import com.pelvolio.ad.sdk.core.statistics.StatisticsManager;
import com.pelvolio.ad.sdk.core.util.DataUtil;
import com.pelvolio.ad.sdk.core.util.LogUtil;
import com.pelvolio.ad.sdk.core.util.PreLoadAudioUtil;
import com.pelvolio.ad.sdk.core.util.StringUtil;

import java.util.ArrayList;

public class PlayerManager implements IPlayerOptions<String> {

    private Context mContext;

    private MediaService.MediaBinder mPlayerBinder;

    private AdDatabaseBean adDataBaseBean;

    /**
     * Play type sent to the binder with each start; every public play method overwrites it before
     * calling playAudio.
     */
    private int mPlayType = PreLoadAudioUtil.PLAY_LINE_AUDIO;

    /**
     * Listeners added before the service connects; onServiceConnected hands them to the binder and
     * then clears the list.
     */
    private ArrayList<IPlayerStateListener> mUnAddedPlayerStateListeners = new ArrayList<>();

    /**
     * Report strategy for the current ad, replaced by each play method; it is null only before the
     * first play.
     */
    private ReportListener reportListener;

    private boolean isPlayEnd;

    /**
     * When true, the next onPlayerEnd clears it and skips the end report; reset sets it, while
     * playAudio and onPlayerPlaying clear it.
     */
    private boolean isJumpAd = false;

    /**
     * Last duration seen in onProgress, passed to reportPlayEnd and then set back to zero.
     */
    private long mDuration;

    private AdRequestBean adRequestBean;

    /**
     * Exists only while a non-preloaded line-audio request is waiting for its first progress
     * callback.
     */
    private AdRequestTimer adRequestTimer;

    /**
     * Becomes true at the first progress callback; the timeout handler fails the ad only while it
     * is still false.
     */
    private boolean isAdPlaying;

    private AdEngineLogServiceImpl adEngineLogService;


    private PlayerManager() {
    }

    /**
     * Holder class: the JVM creates the instance once, thread-safely, the first time
     * PLAYER_MANAGER is accessed.
     */
    static class PLAYER_MANAGER_INSTANCE {
        private static final PlayerManager PLAYER_MANAGER = new PlayerManager();

        private PLAYER_MANAGER_INSTANCE() {
        }
    }

    /**
     * Only the first call with a non-null context initialises, or the first one after destroy
     * clears mContext; later contexts are ignored. A null context before init returns an instance
     * with no context and no bound service.
     */
    public static PlayerManager getInstance(Context context) {
        if (PLAYER_MANAGER_INSTANCE.PLAYER_MANAGER.mContext == null && context != null) {
            // An Activity is swapped for its application context so the bound service does not
            // hold on to the Activity.
            PLAYER_MANAGER_INSTANCE.PLAYER_MANAGER.init(context instanceof Activity ? context.getApplicationContext() : context);
        }
        return PLAYER_MANAGER_INSTANCE.PLAYER_MANAGER;
    }

    private void init(Context context) {
        this.mContext = context;
        // Binding is asynchronous: mPlayerBinder stays null until onServiceConnected runs, so a
        // play call made right after init fails with ERROR_INIT_SERVICE.
        bindService();
        adEngineLogService = new AdEngineLogServiceImpl(VolleyManager.getInstance(mContext).getRequestQueue(), "");
    }

    private void bindService() {
        Intent intent = new Intent(mContext, MediaService.class);
        mContext.bindService(intent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unBindService() {
        // Cleared first so no later call reaches the binder, even if unbindService throws for a
        // connection that was never bound.
        mPlayerBinder = null;
        try {
            mContext.unbindService(mPlayerServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPlayerStateListener(IPlayerStateListener iPlayerStateListener) {
        if (isPlayerServiceBind()) {
            mPlayerBinder.addPlayerStateListener(iPlayerStateListener);
        } else {
            // contains compares with equals, so the same listener is queued only once.
            if (!mUnAddedPlayerStateListeners.contains(iPlayerStateListener)) {
                mUnAddedPlayerStateListeners.add(iPlayerStateListener);
            }
        }
    }

    public void removePlayerStateListener(IPlayerStateListener iPlayerStateListener) {
        if (isPlayerServiceBind()) {
            mPlayerBinder.removePlayerStateListener(iPlayerStateListener);
        }
    }


    public void playLineAudio(String audioPath, AdRequestBean adRequest) {
        adRequestBean = adRequest;
        mPlayType = PreLoadAudioUtil.PLAY_LINE_AUDIO;
        reportListener = new LineAudioReport();
        initTimeOut();
        playAudio(audioPath, adRequest);
    }

    private void initTimeOut() {
        // Preloaded requests get no timeout at all.
        if (!adRequestBean.getAdOption().isPreload()) {
            // The remaining budget is the configured timeout minus the time since the request was
            // counted; a 5000 ms timeout counted 1200 ms ago leaves 3800 ms.
            long time = adRequestBean.getAdOption().getTimeOut() - (SystemClock.elapsedRealtime() - adRequestBean.getRequestCountTime());
            adRequestTimer = new AdRequestTimer();
            adRequestTimer.startTimeOutCheck(time, onTimerFinish);
        }
    }

    private AdRequestTimer.OnTimerFinish onTimerFinish = new AdRequestTimer.OnTimerFinish() {
        @Override
        public void timerFinish() {
            // Acts only if no progress arrived in time. The player gets a timeout error and is
            // reset, which marks the ad as skipped so its end is not reported.
            if (!isAdPlaying) {
                if (isPlayerServiceBind()) {
                    mPlayerBinder.playError(ErrorCode.PLAY_AUDIO_TIME_OUT_ERROR);
                }
                reset();
            }
            // Cleared in both branches, so a finished timer is never reused; the next line-audio
            // play creates a new one.
            adRequestTimer.cancelTimeOutCheck();
            adRequestTimer = null;
        }
    };

    public void playCacheAudio(final String audioPath, final AdRequestBean adRequestBean, AdDatabaseBean adDatabaseBean) {
        // Only this path stores the database bean, which onPlayerPlaying needs to answer the
        // request callback with the cached request and response.
        this.adDataBaseBean = adDatabaseBean;
        this.adRequestBean = adRequestBean;
        mPlayType = PreLoadAudioUtil.PLAY_PREPARE_AUDIO;
        reportListener = new CacheAudioReport();
        playAudio(audioPath, adRequestBean);
    }

    public void playDefaultAudio(int audioId, AdRequestBean adRequestBean) {
        this.adRequestBean = adRequestBean;
        mPlayType = PreLoadAudioUtil.PLAY_DEFAULT_AUDIO;
        reportListener = new DefaultAudioReport();
        // The resource id travels as a string through the same path-based start call.
        playAudio(String.valueOf(audioId), adRequestBean);
    }


    private void playAudio(String audioPath, AdRequestBean adRequest) {
        // Both flags start fresh for each ad, so values left by the previous ad cannot skip this
        // one's end report or block its timeout.
        isJumpAd = false;
        isAdPlaying = false;
        // An empty path fails with ERROR_DATA_NULL and an unbound service with ERROR_INIT_SERVICE;
        // in both cases nothing is sent to the player.
        if (!StringUtil.isEmpty(audioPath)) {
            if (isPlayerServiceBind()) {
                mPlayerBinder.start(audioPath, mPlayType);
            } else {
                adRequest.getRequestCallback().onError(ErrorCode.ERROR_INIT_SERVICE);
            }
        } else {
            adRequest.getRequestCallback().onError(ErrorCode.ERROR_DATA_NULL);
        }
    }

    public void onPlayError(int error) {
        if (isPlayerServiceBind()) {
            mPlayerBinder.playError(error);
        }
    }

    private boolean isPlayerServiceBind() {
        return mPlayerBinder != null;
    }

    private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A binder of any other type is ignored and the manager stays unbound.
            if (iBinder instanceof MediaService.MediaBinder) {
                mPlayerBinder = (MediaService.MediaBinder) iBinder;
                mPlayerBinder.setManager(PlayerManager.this);
                // The internal reporting listener is registered before any queued outside
                // listeners.
                mPlayerBinder.addPlayerStateListener(iPlayerStateListener);
                int size = mUnAddedPlayerStateListeners.size();
                for (int i = 0; i < size; i++) {
                    IPlayerStateListener iPlayerStateListener = mUnAddedPlayerStateListeners.get(i);
                    if (iPlayerStateListener != null) {
                        mPlayerBinder.addPlayerStateListener(iPlayerStateListener);
                    }
                }
                mUnAddedPlayerStateListeners.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After this, new listeners go back to the queue and play calls fail until
            // onServiceConnected runs again.
            if (isPlayerServiceBind()) {
                try {
                    mPlayerBinder.removeAllPlayerStateListener();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                mPlayerBinder = null;
            }
        }
    };

    @Override
    public void play() {
        // The guards make play a no-op while audio is already playing, and pause a no-op while it
        // is not.
        if (isPlayerServiceBind() && !isPlaying()) {
            mPlayerBinder.play();
        }
    }

    @Override
    public void pause() {
        if (isPlayerServiceBind() && isPlaying()) {
            mPlayerBinder.pause();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
        if (isPlayerServiceBind()) {
            // Set before the binder reset so that any end event the reset raises is treated as a
            // skip rather than a finished ad.
            setJumpAd(true);
            mPlayerBinder.reset();
        }
    }

    @Override
    public void release() {
        if (isPlayerServiceBind()) {
            // Unlike reset, this does not set the skip flag, so an end event raised here is
            // reported normally.
            mPlayerBinder.reset();
            mPlayerBinder.release();
        }
    }

    @Override
    public boolean isPlaying() {
        if (isPlayerServiceBind()) {
            if (mPlayerBinder.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void seek(int seekTime) {
    }

    @Override
    public void destroy() {
        if (isPlayerServiceBind()) {
            mPlayerBinder.removeAllPlayerStateListener();
        }
        // Unbound even before the service has connected, so a later init does not bind twice.
        unBindService();
        StatisticsManager.getInstance().stopDataAnalysisManager();
        // Dropping the context lets a later getInstance call set up the instance again. The
        // timeout callback stays, so the audio timeout still works after that.
        mContext = null;
    }

    public boolean isJumpAd() {
        return isJumpAd;
    }

    public void setJumpAd(boolean jumpAd) {
        this.isJumpAd = jumpAd;
    }

    public boolean isPlayEnd() {
        return isPlayEnd;
    }

    private IPlayerStateListener iPlayerStateListener = new IPlayerStateListener() {

        @Override
        public void onPlayerPreparing() {
            LogUtil.i("com.pelvolio.ad.sdk","内部---->onPlayerPreparing");
        }

        @Override
        public void onPlayerPlay() {
            LogUtil.i("com.pelvolio.ad.sdk","内部---->onPlayerPlay");
        }

        @Override
        public void onPlayerPlaying() {
            LogUtil.i("com.pelvolio.ad.sdk","内部---->onPlayerPlaying");
            if (reportListener != null) {
                // Cache playback reports success to the caller only once the audio is actually
                // playing, and only when the stored database bean carries a report bean.
                if (reportListener instanceof CacheAudioReport && adRequestBean != null && adDataBaseBean != null && adDataBaseBean.getAdReportBean() != null) {
                    adRequestBean.getRequestCallback().onSuccess(adDataBaseBean.getAdReportBean().getAdRequest(), adDataBaseBean.getAdReportBean().getAdResponse());
                }
                // Cleared before the start report so a skip flag left from an earlier reset cannot
                // hide this ad's end.
                setJumpAd(false);
                reportListener.reportPlayStart(adEngineLogService, adDataBaseBean, adRequestBean);
            }
        }

        @Override
        public void onPlayerPause() {
            LogUtil.i("com.pelvolio.ad.sdk","内部---->onPlayerPause");
        }

        @Override
        public void onProgress(String audioPath, int position, int duration) {
            LogUtil.i("com.pelvolio.ad.sdk","内部---->onProgress" + "position" + DataUtil.getStrTime(position) + "duration" + DataUtil.getStrTime(duration));
            // Every progress tick marks the ad as playing and cancels any pending timeout, so from
            // then on the timeout handler leaves the ad alone.
            isAdPlaying = true;
            isPlayEnd = false;
            mDuration = duration;
            if (adRequestTimer != null) {
                adRequestTimer.cancelTimeOutCheck();
            }

        }

        @Override
        public void onPlayerEnd() {
            isPlayEnd = true;
            LogUtil.i("com.pelvolio.ad.sdk","内部---->reportPlayEnd");
            // A skipped ad only consumes the flag; the end report and the duration reset happen
            // only for ads that ran to the end.
            if (isJumpAd()) {
                isJumpAd = false;
                LogUtil.i("com.pelvolio.ad.sdk","内部---->reportPlayEnd跳过广告");
            } else {
                LogUtil.i("com.pelvolio.ad.sdk","内部---->reportPlayEnd正常播放结束，准备删除本地音频文件");
                if (reportListener != null) {
                    reportListener.reportPlayEnd(adEngineLogService, adRequestBean, adDataBaseBean, mDuration);
                    mDuration = 0;
                }

            }
        }


        @Override
        public void onPlayerError(int errorCode) {
            LogUtil.i("com.pelvolio.ad.sdk","内部---->onPlayerError" + errorCode);
            // 9: no audio resource
            if (ErrorCode.ERROR_PLAY_NO_RES == errorCode) {
                LogUtil.i("com.pelvolio.ad.sdk","内部---->onPlayerError 没有音频资源");
            } else {
                // Any other error ends the ad, so a later timeout may still reset it, and the
                // current strategy reports the error code.
                isAdPlaying = false;
                isPlayEnd = true;
                if (reportListener != null) {
                    reportListener.reportPlayError(adEngineLogService, adRequestBean, adDataBaseBean, errorCode);
                }
            }

        }
    };


}
