/*
 * Integer error codes handed to the host through the onError methods of AdCallback and
 * GeneralCallback. Network failures use negative values, while missing data, missing callbacks,
 * missing ids, service setup and playback problems use positive values.
 */
package com.pelvolio.ad.sdk.core.listener;

public interface ErrorCode {

    /********无网 ***/
    int ERROR_NETLESS = -1;
    /********请求超时 ***/
    int ERROR_TIME_OUT = -3;
    /********服务器异常 ***/
    int ERROR_SERVER = -4;
    /********数据为null ***/
    int ERROR_DATA_NULL = 1;
    /********回调为null ***/
    int ERROR_CALL_BACK_NULL = 2;
    /********广告ViewGroup为空 ***/
    int ERROR_AD_VIEW_GROUP_ISNULL = 4;

    /********广告位ID为空  ***/
    int ERROR_AD_PLACE_ID = 5;
    /********appId为null  ***/
    int ERROR_APP_ID_NULL = 6;
    /********初始化服务失败  ***/
    int ERROR_INIT_SERVICE = 7;
    /********播放音频时，请求结束广告过期  ***/
    int PLAY_AUDIO_TIME_OUT_ERROR = 8;

    int ERROR_PLAY_NO_RES = 9;

    //请求的AD请求id重复
    int ERROR_REQUEST_ID_IS_REPEAT = 10;
}
