package com.pelvolio.ad.sdk.core.listener;

/**
 * @param <T>   约束result的类型，广告请求的结果为{@link AdResponse}
 */
public interface GeneralCallback<T> {
    /**
     * 数据通知
     *
     * @param result       请求结果
     */
    void onResult(T result);

    /**
     * 通过卡拉错误码回调给接入方,错误信息详见{@link ErrorCode}
     *
     * @param errorCode 错误码
     */
    void onError(int errorCode);

    /**
     * 异常回调
     * @param throwable 异常跑出的Throwable
     */
    void onException(Throwable throwable);
}
