/*
 * Lists the status codes and messages the engine reports. Code 1 is success, 0 and 2 to 7 are
 * failures of an ad request, and 100 and 101 belong to stats reporting. AdResult stores only the
 * int code and compares it with SUCCESS.getCode(), so a status of 1 counts as success whatever
 * message is set.
 */
package com.pelvolio.ad.engine.api.entity;

/**
 * 广告引擎返回的响应状态
 *
 */
public enum AdResponseStatus {
    /**
     * 未知的错误码，表示失败
     */
    UNKNOW_ERROR(0, "unknow_error"),
    /**
     * 成功返回
     */
    SUCCESS(1, "success"),
    /**
     * 请求广告参数adRequest为空
     */
    AD_REQUEST_NULL(2, "adRequest obj is null"),
    /**
     * 请求广告参数下的zone为空
     */
    AD_ZONE_NULL(3, "adZone obj is null"),
    /**
     * 广告列表为空
     */
    AD_LIST_NULL(4, "ad list is null"),
    /**
     * 用户频控
     */
    FREQUENCY_CONTROL(5, "frequency control"),
    /**
     * 渠道ID错误
     */
    CHANNELID_ERROR(6, "channelId is illegal"),
    /**
     * appid校验失败
     */
    APPID_ERROR(7, "appId is inconsistent with mediaId"),
    /**
     * 上报的未知的错误
     */
    STAT_UNKNOW_ERROR(100, "stat_unknow_error"),
    /**
     * 上报的播放记录错误
     */
    STAT_PLAY_ERROR(101, "stat_play_error");
    private int code;
    private String msg;

    AdResponseStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }


}
