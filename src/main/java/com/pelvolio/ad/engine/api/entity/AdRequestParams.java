/*
 * Collects the parameter names for a traffic source, such as zone, user, device, OS, app, SDK and
 * channel, plus separator and header strings. Custom keys join PARAM_PREFFIX to a name, so
 * PIC_WIDTH is c_picWidth and PIC_HEIGHT is c_picHeight.
 */
package com.pelvolio.ad.engine.api.entity;

/**
 * 源流量参数
 */
public class AdRequestParams {

    /**
     * 请求参数
     */
    public static final String IP = "xGHGMx2T";

    /**
     * 媒体广告位标识
     */
    public static final String ADZONE_ID = "adzoneId";

    /**
     * 用户标识
     */
    public static final String USER_ID = "userId";

    /**
     * 用户所在设备的唯一标识
     */
    public static final String DEVICE_ID = "deviceId";

    /**
     * 用户所在的设备类型
     */
    public static final String DEVICE_TYPE = "deviceType";

    /**
     * 设备操作系统: 1：android   2：ios
     */
    public static final String OS_TYPE = "osType";

    /**
     * 媒体ID
     */
    public static final String APP_ID = "appId";

    /**
     * 项目标识
     */
    public static final String CLASSIFY_ID = "classifyId";

    /**
     * 使用app的版本标示
     */
    public static final String APP_VERSION = "appVersion";


    /**
     * 客户端的SDK版本号
     */
    public static final String SDK_VERSION = "sdkVersion";

    /**
     * 媒体请求广告请求渠道
     */
    public static final String CHANNEL_ID = "channelId";

    /**
     * 移动设备生产商商标
     */
    public static final String MODELS = "models";

    //-----------------------其他特殊的参数--------------------------------

    /**
     * 自定义参数的前缀
     */
    public static final String PARAM_PREFFIX = "c_";

    /**
     * 媒体设备的宽度
     */
    public static final String PIC_WIDTH = PARAM_PREFFIX + "picWidth";

    /**
     * 媒体设备的高度
     */
    public static final String PIC_HEIGHT = PARAM_PREFFIX + "picHeight";

    //--------------------其他常用使用信息--------------------------------

    public static final String SEPARATOR_AND = "&";

    /**
     * With SEPARATOR_AND these follow the key=value&key=value layout of a URL query string, e.g.
     * adzoneId=12&userId=7.
     */
    public static final String SEPARATOR_EQUAL = "=";

    /**
     * Spelled as the HTTP header name, which the HTTP standard writes with a single r in the
     * middle.
     */
    public static final String HTTP_REFERER = "Referer";

}
