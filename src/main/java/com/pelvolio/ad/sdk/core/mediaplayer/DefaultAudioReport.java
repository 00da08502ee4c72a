package com.pelvolio.ad.sdk.core.mediaplayer;

import com.pelvolio.ad.sdk.core.adnewrequest.AdRequestManager;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.listener.ReportListener;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;

/**
 * 插播音频的数据上报
 */

public class DefaultAudioReport implements ReportListener {

    /**
     * For inserted audio only the end event has an effect; start and error report nothing.
     */
    public DefaultAudioReport() {
    }

    /**
     * 插播音频 数据上报 开始
     *
     * @param adEngineLogService
     * @param adDatabaseBean
     * @param requestBean        播放广告数据
     */
    @Override
    public void reportPlayStart(AdEngineLogServiceImpl adEngineLogService, AdDatabaseBean adDatabaseBean, AdRequestBean requestBean) {
    }

    /**
     * 插播音频 数据上报 完成
     *
     * @param adEngineLogService
     * @param requestBean
     * @param adDatabaseBean
     * @param duration
     */
    @Override
    public void reportPlayEnd(AdEngineLogServiceImpl adEngineLogService, AdRequestBean requestBean, AdDatabaseBean adDatabaseBean, long duration) {
        // The end of an inserted audio starts loading the next audio ad for the same request. A
        // null requestBean loads nothing.
        if (requestBean != null) {
            AdRequestManager.getInstance().playEndToStartLoadingAudioAd(requestBean);
        }
    }

    /**
     * 插播音频 数据上报 播放异常
     *
     * @param adEngineLogService
     * @param requestBean
     * @param adDatabaseBean     播放广告数据
     * @param wherePlayException 在什么状态上报
     */
    @Override
    public void reportPlayError(AdEngineLogServiceImpl adEngineLogService, AdRequestBean requestBean, AdDatabaseBean adDatabaseBean, int wherePlayException) {
    }
}
