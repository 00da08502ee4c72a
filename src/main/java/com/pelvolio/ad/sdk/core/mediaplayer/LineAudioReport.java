/*
 * Reports playback events for a live ad, taking the ad request and response from the live
 * AdRequestBean and ignoring adDatabaseBean. On start it writes a play-start log for the first
 * creative and fires that creative's pv monitor URL when one is present. On end it logs the
 * duration after dividing it by 1000, and on error it logs the stage code. When requestBean or its
 * response is null, each method returns without logging or reporting anything.
 */
package com.pelvolio.ad.sdk.core.mediaplayer;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.listener.ReportListener;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;
import com.pelvolio.ad.sdk.core.util.ListUtils;
import com.pelvolio.ad.sdk.core.util.StringUtil;

import java.util.List;

/**
 * 直播广告 各种状态下的数据上报
 */

public class LineAudioReport implements ReportListener {

    /**
     * 播放直播广告 开始数据上报
     *
     * @param adEngineLogService
     * @param adDatabaseBean
     * @param requestBean        播放广告数据
     */
    @Override
    public void reportPlayStart(AdEngineLogServiceImpl adEngineLogService, AdDatabaseBean adDatabaseBean, AdRequestBean requestBean) {
        if (requestBean != null) {
            AdResponse adResponse = requestBean.getAdResponse();
            if (adResponse != null) {
                List<AdCreative> adCreatives = adResponse.getAdCreative();
                // If there are no creatives, nothing is reported at all, not even the start log.
                if (!ListUtils.equalsNull(adCreatives)) {
                    AdCreative adCreative = adCreatives.get(0);
                    adEngineLogService.playStartLog(requestBean.getAdRequest(), adResponse, adCreative);
                    // The start log above is written whether or not the monitor URL is present,
                    // and only the GET depends on it.
                    if (!StringUtil.isEmpty(adCreative.getPvMonitorUrl())) {
                        adEngineLogService.sendGetRequest(adCreative.getPvMonitorUrl());
                    }
                }
            }
        }
    }

    /**
     * 播放直播广告 播放完成数据上报
     *
     * @param adEngineLogService
     * @param requestBean
     * @param duration
     */
    @Override
    public void reportPlayEnd(AdEngineLogServiceImpl adEngineLogService, AdRequestBean requestBean, AdDatabaseBean adDatabaseBean, long duration) {
        if (requestBean != null) {
            AdResponse adResponse = requestBean.getAdResponse();
            if (adResponse != null) {
                // Integer division by 1000 truncates: 2999 becomes 2, and any value under 1000
                // becomes 0.
                adEngineLogService.playEndLog(requestBean.getAdRequest(), adResponse, duration / 1000);
            }
        }
    }

    /**
     * 播放直播广告 直播广告 播放异常数据上报
     *
     * @param adEngineLogService
     * @param requestBean        播放广告数据
     * @param adDatabaseBean
     * @param wherePlayException 在什么状态上报
     */
    @Override
    public void reportPlayError(AdEngineLogServiceImpl adEngineLogService, AdRequestBean requestBean, AdDatabaseBean adDatabaseBean, int wherePlayException) {
        if (requestBean != null) {
            AdResponse adResponse = requestBean.getAdResponse();
            if (adResponse != null) {
                // wherePlayException is forwarded unchanged, and the request comes from the live
                // bean rather than a cached entry.
                adEngineLogService.errorlog(requestBean.getAdRequest(), adResponse, wherePlayException);
            }
        }
    }
}
