package com.pelvolio.ad.sdk.core.listener;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;

/**
 * Receives the outcome of an ad request; access failures and server errors both arrive through
 * onError as a code.
 */
public interface RequestCallback {

    /**
     * * 数据请求成功回调
     *
     * @param request  请求内容
     * @param response  请求返回的应答广告

     */
    void onSuccess(AdRequest request, AdResponse response);

    /**
     * 广告请求失败回调
     * @param errCode 错误码,请求时服务器访问失败或服务器异常均以此错误码返回
     */
    void onError( int errCode);
}
