package com.pelvolio.ad.engine.api;

import com.pelvolio.ad.engine.api.entity.AdActive;
import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 用户请求广告时，记录日志的接口
 *
 */
public interface AdEngineLogService {
    /**
     * Every log URL ends with "p=", so the payload is appended straight after it, with no further
     * separator.
     */
    String PV_LOG_URL = "http://stats.sample-ads.example/s.gif?p=";
    String PLAY_LOG_URL = "http://stats.sample-ads.example/p.gif?p=";
    String CLICK_LOG_URL = "http://stats.sample-ads.example/c.gif?p=";
    String ERROR_LOG_URL = "http://stats.sample-ads.example/e.gif?p=";
    String ACTIVE_LOG_URL = "http://stats.sample-ads.example/a.gif?p=";

    /**
     * Builds the timestamps for log payloads. An underscore, not a space, joins date and time, so
     * the stamp has no blank in it.
     */
    DateFormat FMT = new SimpleDateFormat("yyy-MM-dd_HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
    /**
     * A log field that itself holds "|" would move every later field, so values joined with this
     * separator must not contain it.
     */
    String DATA_FIELD = "|";
    /**
     * Event codes are strings, "1" for start and "2" for end, so they can be joined into a payload
     * as they are.
     */
    String EVENT_CODE_START = "1";
    String EVENT_CODE_END = "2";

    /**
     * 1：图片 4：媒体（视频） 5：媒体（音频）
     */
    Set<Short> MEDIA_AD_TYPE = new HashSet<>(Arrays.asList(new Short[]{(short) 1, (short) 4, (short) 5}));

    /**
     * 记录广告展示信息
     *
     * @param adRequest 请求广告引擎的请求参数
     * @param result    请求广告引擎后的广告返回
     * @param creative  选中的创意
     */
    void pvlog(AdRequest adRequest, AdResponse result, AdCreative creative);

    /**
     * 开始播放时记录
     *
     * @param adRequest 请求广告引擎的请求参数
     * @param result    请求广告引擎后的广告返回
     * @param creative  选中的创意
     */
    void playStartLog(AdRequest adRequest, AdResponse result, AdCreative creative);

    /**
     * 播放完的时候记录
     *
     * @param adRequest           请求广告引擎的请求参数
     * @param result              请求广告引擎后的广告返回
     * @param timePlayedInSeconds 播放的时长
     */
    void playEndLog(AdRequest adRequest, AdResponse result, Long timePlayedInSeconds);

    /**
     * 用户点击广告时记录
     *
     * @param adRequest 请求广告引擎的请求参数
     * @param result    请求广告引擎后的广告返回
     * @param creative  选中的创意
     */
    void clicklog(AdRequest adRequest, AdResponse result, AdCreative creative);

    /**
     * 用户点击广告后，页面加载出现异常时记录
     *
     * @param adRequest 请求广告引擎的请求参数
     * @param result    请求广告引擎后的广告返回
     * @param errorCode 异常码
     */
    void errorlog(AdRequest adRequest, AdResponse result, int errorCode);

    /**
     * 客户端启动
     *
     * @param active 记录广告引擎SDK激活，以及启动次数
     */
    void activelog(AdActive active);


    /**
     * 调用url地址
     */
    void sendGetRequest(final String url);

}
