package com.pelvolio.ad.sdk.core.listener;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;

/**
 * Callbacks across one ad load: loading start, failure with an ErrorCode value, ad shown, ad
 * clicked with its link, and data received.
 */
public interface AdListener {

    /**
     * 开始取数据了
     */
    void onDataLoadingStarted();

    /**
     * 没有数据
     */
    void onDataLoadAdFailed(int errorCode);

    /**
     * 广告展示
     *
     * @param resultType 结果类型
     */
    void onAdViewShow(int resultType);

    /**
     * 广告被点击
     *
     */
    void onAdViewClick(String linkUrl);

    /**
     * 获得广告数据
     *
     * @param request  广告请求
     * @param response 广告应答
     */
    void onGetAdData(AdRequest request, AdResponse response);
}
