package com.pelvolio.ad.sdk.core.listener;

/**
 *
 * Description: 播放要请求到资源文件，该结果才返回给调用方
 */
public interface CheckFileCallback {

    /**
     * 资源文件请求成功回调
     *
     * @param filePath 资源文件的路径
     */
    void onSuccess(String filePath);

    /**
     * 资源文件请求失败回调错误
     *
     */
    void onError();

}
