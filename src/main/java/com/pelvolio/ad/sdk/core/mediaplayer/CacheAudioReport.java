/*
 * Reports playback events for an audio ad that was cached earlier, reading the ad request and
 * response saved in its AdDatabaseBean rather than those on the live requestBean. On start it
 * writes a play-start log for the first creative and then fires that creative's pv monitor URL. On
 * end it hands the stored bean to PlayAudioReportUtil and then deletes the cached entry by its id.
 * On error it logs the stage code with the stored request and response. In the start and error
 * paths, a null link in the stored chain logs a message and returns without reporting anything.
 */
package com.pelvolio.ad.sdk.core.mediaplayer;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.adnewrequest.AdRequestManager;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdReportBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.listener.ReportListener;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;
import com.pelvolio.ad.sdk.core.util.ListUtils;
import com.pelvolio.ad.sdk.core.util.LogUtil;
import com.pelvolio.ad.sdk.core.util.PlayAudioReportUtil;
import com.pelvolio.ad.sdk.core.util.StringUtil;

import java.util.List;

/**
 * 各种状态下缓存音频的数据上报
 */

public class CacheAudioReport implements ReportListener {

    /**
     * 播放缓存音频广告 开始数据上报
     *
     * @param adEngineLogService
     * @param adDatabaseBean     播放广告数据
     * @param requestBean
     */
    @Override
    public void reportPlayStart(AdEngineLogServiceImpl adEngineLogService, AdDatabaseBean adDatabaseBean, AdRequestBean requestBean) {
        if (adDatabaseBean == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayStart adDataBaseBean 数据为空");
            return;
        }
        if (adEngineLogService == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayStart adEngineLogService 数据为空");
            return;
        }
        // The checks walk the stored chain in order (database bean, report bean, request,
        // response, creative list, first creative), because each getter needs the object before it
        // to be non-null.
        AdReportBean adReportBean = adDatabaseBean.getAdReportBean();
        if (adReportBean == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayStart adReportBean 数据为空");
            return;
        }
        AdRequest adRequest = adReportBean.getAdRequest();
        if (adRequest == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayStart adRequest 数据为空");
            return;
        }
        AdResponse adResponse = adReportBean.getAdResponse();
        if (adResponse == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayStart adResponse 数据为空");
            return;
        }
        List<AdCreative> adCreatives = adResponse.getAdCreative();
        if (ListUtils.equalsNull(adCreatives)) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayStart adCreatives 数据为空");
            return;
        }
        // Only the first creative is reported, and the list check above runs before this get(0).
        AdCreative adCreative = adCreatives.get(0);
        if (adCreative == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayStart adCreative 数据为空");
            return;
        }
        // The start log is written before the pv URL check, so an ad without a monitor URL still
        // gets its start log and only the extra GET is skipped.
        adEngineLogService.playStartLog(adRequest, adResponse, adCreative);
        String pvMonitorUrl = adCreative.getPvMonitorUrl();
        if (StringUtil.isEmpty(pvMonitorUrl)) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayStart pvMonitorUrl 数据为空");
            return;
        }
        // The creative's pv monitor URL is fired as a plain GET request through the log service.
        adEngineLogService.sendGetRequest(pvMonitorUrl);
    }


    /**
     * 播放缓存音频广告 播放完成数据上报
     *
     * @param adEngineLogService
     * @param requestBean
     * @param duration
     */
    @Override
    public void reportPlayEnd(AdEngineLogServiceImpl adEngineLogService, AdRequestBean requestBean, AdDatabaseBean adDatabaseBean, long duration) {
        //播放完成数据上报
        PlayAudioReportUtil.prepareReport(adDatabaseBean, adEngineLogService, duration);
        // This runs after prepareReport, so the cached entry is removed only once its end report
        // has been prepared. A null bean skips the deletion, and the live requestBean is passed
        // along with the stored id.
        if (adDatabaseBean != null) {
            //删除原有播放广告数据
            long adId = adDatabaseBean.getId();
            AdRequestManager.getInstance().deletePreloadAudioData(adId, requestBean);
        }
    }

    /**
     * 播放缓存音频广告 播放异常数据上报
     *
     * @param adEngineLogService
     * @param requestBean
     * @param adDatabaseBean     播放广告数据
     * @param wherePlayException 在什么状态上报
     */
    @Override
    public void reportPlayError(AdEngineLogServiceImpl adEngineLogService, AdRequestBean requestBean, AdDatabaseBean adDatabaseBean, int wherePlayException) {
        // The error path needs no creative: it stops at the response and forwards
        // wherePlayException unchanged.
        if (adDatabaseBean == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayError adDataBaseBean 数据为空");
            return;
        }
        AdReportBean adReportBean = adDatabaseBean.getAdReportBean();
        if (adReportBean == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayError adReportBean 数据为空");
            return;
        }
        AdRequest adRequest = adReportBean.getAdRequest();
        if (adRequest == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayError adRequest 数据为空");
            return;
        }
        if (adDatabaseBean == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayError adDataBaseBean 数据为空");
            return;
        }
        AdResponse adResponse = adReportBean.getAdResponse();
        if (adResponse == null) {
            LogUtil.i("com.pelvolio.ad.sdk", "CacheAudioReport reportPlayError adResponse 数据为空");
            return;
        }
        // The error is logged against the stored request and response, not the live requestBean.
        adEngineLogService.errorlog(adRequest, adResponse, wherePlayException);
    }


}
