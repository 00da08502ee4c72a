/*
 * Sends the activation report to the log server, which is meant to go out only once. reportActive
 * first checks the statistics store for a recorded activation and, if found, only syncs the loader
 * flag. Otherwise, while the loader is not active, it builds or reuses the report URL and queues a
 * GET on the shared Volley queue. The success callback records the activation in the database and
 * marks the loader active. The failure callback leaves the loader inactive.
 */
package com.pelvolio.ad.sdk.core.log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.statistics.Event;
import com.pelvolio.ad.sdk.core.statistics.StatisticsDbManager;
import com.pelvolio.ad.sdk.core.statistics.StatisticsManager;
import com.pelvolio.ad.sdk.core.util.StringUtil;

/**
 * Description: 上报激活的类
 */

public class AdActiveLogService {

    /**
     * Stored activation URL, read from the database once and then reused on later calls so the
     * lookup is skipped.
     */
    private String mUrl;

    /**
     * Created on first need and used only to build the activation query string.
     */
    AdEngineLogServiceImpl adEngineLogService;

    /**
     * 上报激活信息到服务器，只在第一次上报
     */
    public void reportActive() {

        final KlAdSdkLoader klAdSdkLoader = KlAdSdkLoader.getInstance();

        // An activation already recorded in the database wins: the loader flag is updated and
        // nothing is sent.
        if (StatisticsManager.getInstance().isActive()) {//如果存数据库中有激活信息
            klAdSdkLoader.setActive(true);

            return;
        }

        if (!klAdSdkLoader.isActive()) {//如果没有激活才上报激活信息
            if (adEngineLogService == null) {
                adEngineLogService = new AdEngineLogServiceImpl();
            }

            String url = "";

            // On the first attempt the URL is built from the loader's AdActive and saved as an
            // activation-type event. Later attempts resend that same stored URL, so its timestamp
            // stays the one from the first build.
            if (!StatisticsManager.getInstance().isCreateActive()) {//如果没有创建过激活信息
                url = "http://log.example/a.gif?p=" + adEngineLogService.genActiveUrl(KlAdSdkLoader.getInstance().getAdActive());

                // 存入数据库，类型1为激活事件
                Event event = new Event();
                event.setUrl(url);
                event.setType(StatisticsManager.TYPE_ACTIVE);
                event.setActive("");
                StatisticsDbManager.getInstance(KlAdSdkLoader.getInstance().getContext()).addEvent(event);
            } else {// 已创建了激活信息

                // On later attempts the stored URL is read once and cached in mUrl.
                if (StringUtil.isEmpty(mUrl)) {

                    Event event = StatisticsDbManager.getInstance(KlAdSdkLoader.getInstance().getContext())
                            .getActiveEvent(StatisticsManager.TYPE_ACTIVE);

                    if (null != event) {
                        url = event.getUrl();
                        mUrl = url;
                    }

                } else {

                    url = mUrl;
                }
            }

            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            // 更新上报激活状态
                            StatisticsDbManager.getInstance(KlAdSdkLoader.getInstance().getContext()).updateActive(StatisticsManager.TYPE_ACTIVE);

                            klAdSdkLoader.setActive(true);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The loader stays inactive, so a later reportActive call passes the isActive
                    // check and sends again.
                    klAdSdkLoader.setActive(false);
                }
            });

            VolleyManager.getInstance(KlAdSdkLoader.getInstance().getContext()).getRequestQueue().add(request);
        }
    }
}
