/*
 * Shared string constants for the SDK: log tags, user-facing status messages, a resource URI
 * prefix, an empty-string constant, the SDK version reported in activation data, and the
 * statistics reporting template built from a private base address.
 */
package com.pelvolio.ad.sdk.core.personal;

/**
 *
 * 通用的常量
 * 
 */
public class Constants {
    
    /** 请求打印标签. */
    public final static String LOG_TAG = "com.pelvolio.ad.sdk";
    /**
     * Used by AdImageManager when logging bitmap release failures.
     */
    public final static String LOG_IMAGE_TAG = "IMAGE_AD";
    public final static String LOG_AUDIO_TAG = "AUDIO_AD";
    /**
     * adRequestID重复
     */
    public final static String ERROR_REQUEST_ID_IS_REPETION = "当前的广告位ID正在进行下载流程" ;
    
    /**
     * 预加载模式下请求对应的提示
     */
    public final static String PREPARE_MODE_DOWNLOADING ="预加载模式请求成功即将进入下载音频Url流程";
    
    /** 资源URI前缀. */
    public final static String RES_PREFIX = "android.resource://com.pelvolio.ad.sdk/";
    

    public final static String BLANK_STR = "";
    
    /**
     * Private, so its only use is building REQUEST_STATISTICS_COMMON, which appends a c.gif? path
     * whose %s placeholder takes the query part.
     */
    private final static String KAOLA_STATISTICS_BASE_URI = "http://msg.adstats.example/";
    
    /** SDK版本号. */
    public final static String SDK_VERSION = "1.1.4";
    /** 上报行为的前缀 . */
    public final static String REQUEST_STATISTICS_COMMON = KAOLA_STATISTICS_BASE_URI + "c.gif?%s";
    
}
