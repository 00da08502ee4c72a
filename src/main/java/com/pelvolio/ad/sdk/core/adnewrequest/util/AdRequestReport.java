/*
 * Reports clicks and displays for the first creative of an ad response. setAdOnClick installs a
 * click handler, and reportAdPicDisplay reports a display immediately. Each builds an
 * AdEngineLogServiceImpl on the shared Volley queue with an empty string argument, logs through
 * it, and also requests the creative's monitor URL when one is set.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;
import com.pelvolio.ad.sdk.core.util.ListUtils;
import com.pelvolio.ad.sdk.core.util.LogUtil;
import com.pelvolio.ad.sdk.core.util.StringUtil;

public class AdRequestReport {

    public void setAdOnClick(final ImageView adImageView, final AdRequest adRequest, final AdResponse adResponse, final AdListener adListener) {
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The response was captured when the handler was installed; if it has no
                // creatives, the click is ignored and the listener is not told.
                if (ListUtils.equalsNull(adResponse.getAdCreative())) {
                    return;
                }

                AdCreative creative = adResponse.getAdCreative().get(0);

                AdEngineLogServiceImpl adEngineService = new AdEngineLogServiceImpl(VolleyManager.getInstance(adImageView.getContext())
                        .getRequestQueue(), "");

                adEngineService.clicklog(adRequest, adResponse, creative);

                String adClickUrl = creative.getClickUrl();

                String clickMonitorUrl = creative.getClickMonitorUrl();

                // The monitor request is issued before the listener is notified.
                if (!StringUtil.isEmpty(clickMonitorUrl)) {
                    adEngineService.sendGetRequest(clickMonitorUrl);
                }

                // An empty click URL is passed on as an empty string.
                if (StringUtil.isEmpty(adClickUrl)) {
                    adListener.onAdViewClick("");
                } else {
                    adListener.onAdViewClick(adClickUrl);
                }
            }
        });
    }

    public void reportAdPicDisplay(Context context, AdRequest adRequest, AdResponse adResponse) {

        AdEngineLogServiceImpl adEngineLogServiceImpl = new AdEngineLogServiceImpl(VolleyManager.getInstance(context)
                .getRequestQueue(), "");

        LogUtil.e("IMAGE_AD", "begin report !");

        // Without creatives nothing is logged to the engine or monitor; the exit is only written
        // to the log.
        if (ListUtils.equalsNull(adResponse.getAdCreative())) {
            LogUtil.e("IMAGE_AD", "begin report, adResponse.getAdCreative() is null !");
            return;
        }

        AdCreative creative = adResponse.getAdCreative().get(0);

        adEngineLogServiceImpl.pvlog(adRequest, adResponse, creative);

        // TextUtils.isEmpty treats both null and "" as empty, so either one skips the monitor
        // request.
        if (!TextUtils.isEmpty(creative.getPvMonitorUrl())) {
            adEngineLogServiceImpl.sendGetRequest(creative.getPvMonitorUrl());
        }
    }

}
