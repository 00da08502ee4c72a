/*
 * Sends a play-end log for a stored ad when its saved report holds both the request and the
 * response; otherwise nothing is logged.
 */
package com.pelvolio.ad.sdk.core.util;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdReportBean;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;

public class PlayAudioReportUtil {

    private PlayAudioReportUtil() {

    }

    /**
     * prepare to report request  && response
     *
     * @param adDatabaseBean saved ad data
     * @param logService     logService impl
     * @param adPlayDuration ad 播放时长
     */
    public static void prepareReport(AdDatabaseBean adDatabaseBean, AdEngineLogServiceImpl logService,
                                     long adPlayDuration) {
        if (adDatabaseBean != null) {
            final AdReportBean data = adDatabaseBean.getAdReportBean();
            if (data != null) {
                final AdRequest adRequest = data.getAdRequest();
                final AdResponse adResponse = data.getAdResponse();
                if (adRequest != null && adResponse != null) {
                    // The duration is divided by 1000 with integer division before logging, so
                    // 2500 becomes 2 and anything below 1000 becomes 0. logService is used only on
                    // this path.
                    logService.playEndLog(adRequest, adResponse, adPlayDuration / 1000);
                }
            }
        }
    }
}
