/*
 * Describes one creative chosen by the ad engine: its ids, media kind, size, content, and the URLs
 * for the image, video, audio, click target and monitoring. Only six getters are written by hand.
 * The four advertiser ids fall back to 0L and the two monitor URLs to an empty string when unset;
 * every other field uses Lombok's getter and can return null. adType is a Short, so a lookup such
 * as AdEngineLogService.MEDIA_AD_TYPE.contains(adType) is true only for the Short values 1, 4 or
 * 5.
 */
package com.pelvolio.ad.engine.api.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 请求广告引擎成功后返回的创意属性
 *
 */
@Getter
@Setter
public class AdCreative implements Serializable {

    /**
     * 业务平台创意位
     */
    private Long adzoneId;

    /**
     * 广告主id
     */
    private Long customerId;


    /**
     * 广告主推广计划id
     */
    private Long campainId;

    /**
     * 广告主推广部id
     */
    private Long adgroupId;


    /**
     * 广告主创意id
     */
    private Long creativeId;

    /**
     * 媒体类型，1图片（banner，开屏，插屏）2视频 3图文 4混合 5文字（信息流） 6文字（banner，非图片文字）
     */
    private Long mediaId;

    /**
     * 创意形式 0 其他类型 1多彩图片（包含大图，闪屏,动态彩屏，插屏） 2文字 3彩信 4视频 5多彩图文（信息流） 6文字（banner，信息流，非图片文字
     * 能用本字段和mediaType进行过滤： banner:5,6 开屏：1 插屏：1 信息流：1,5 隔日：1
     */
    private Short adType;

    /**
     * 创意名（可用来判断创意真是性，支持中文编码）
     */
    private String creativeName;

    /**
     * 创意宽
     */
    private Short width;

    /**
     * 创意高
     */
    private Short height;


    /**
     * 创意投放内容（文字创意只有相应文字内容）
     */
    private String content;


    /**
     * 当前创意的广告图，如果是文字，则为空
     */
    private String imageUrl;

    /**
     * 当前创意的视频，如果没有，则为空
     */
    private String videoUrl;


    /**
     * 创意的音频，如果没有，则为空
     */
    private String audioUrl;

    /**
     * 点击跳转链接（deeplink等属性要自己处理）
     */
    private String clickUrl;

    /**
     * Read through getPvMonitorUrl, which gives an empty string instead of null when unset.
     */
    private String pvMonitorUrl;

    private String clickMonitorUrl;

    public String getPvMonitorUrl() {
        if (pvMonitorUrl == null) {
            return "";
        }
        return pvMonitorUrl;
    }

    public String getClickMonitorUrl() {
        if (clickMonitorUrl == null) {
            return "";
        }
        return clickMonitorUrl;
    }

    /**
     * 广告主id
     */
    public Long getCustomerId() {
        // A creative without an advertiser id reads as 0L, so callers can unbox the result or add
        // it to a log line without a null check.
        if (this.customerId == null) {
            return 0L;
        }
        return customerId;
    }

    /**
     * 广告主推广计划id
     */
    public Long getCampainId() {
        if (this.campainId == null) {
            return 0L;
        }
        return campainId;
    }


    /**
     * 广告主推广部id
     */
    public Long getAdgroupId() {
        if (this.adgroupId == null) {
            return 0L;
        }
        return adgroupId;
    }

    /**
     * 广告主创意id
     */
    public Long getCreativeId() {
        if (this.creativeId == null) {
            return 0L;
        }
        return creativeId;
    }

    @Override
    public String toString() {
        // Prints raw fields, so ids unset here show null although their getters return 0; the two
        // monitor URLs are left out.
        return "AdCreative{" +
                "adzoneId=" + adzoneId +
                ", customerId=" + customerId +
                ", campainId=" + campainId +
                ", adgroupId=" + adgroupId +
                ", creativeId=" + creativeId +
                ", mediaId=" + mediaId +
                ", adType=" + adType +
                ", creativeName='" + creativeName + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", content='" + content + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                '}';
    }
}
