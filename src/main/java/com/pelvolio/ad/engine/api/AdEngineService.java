package com.pelvolio.ad.engine.api;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResult;

/**
 * 展示广告接口类
 * 使用 广告引擎进行广告展示的时候，调用本接口才能请求广告
 *
 */
public interface AdEngineService {

    /**
     * The %s placeholder must be filled before use. The adzone id goes after the trailing "=".
     */
    String ENGINE_URL = "http://serve.sample-ads.example/%s/ad_engine?adzoneId=";

    /**
     * 显示广告，本方法被阻塞，只有返回广告信息后才会得到结果
     *
     * @param request 广告的初始化参数
     * @return 返回广告信息
     */
    AdResult showAd(AdRequest request);
}
