/*
 * Holds the engine's answer to one request: the chosen creatives, plus session, billing type,
 * cost, account ids, a check code and the app id. Hand-written getters turn unset numbers into 0,
 * unset strings into an empty string and an unset creative list into an empty list. getAppid and
 * setAppid are the only plain pair, and getAppid can return null.
 */
package com.pelvolio.ad.engine.api.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 广告请求结果
 */
@Getter
@Setter
public class AdResponse implements Serializable {

    /**
     * One shared empty response. Its list is a mutable ArrayList, so anything added to it would
     * appear for every later caller.
     */
    public static final AdResponse DEFAULT = new AdResponse(new ArrayList<>());

    /**
     * 广告位
     */
    private List<AdCreative> adCreative;
    /**
     * 会话id
     */
    private String sessionId;
    /**
     * 媒体广告计费类型 1：CPM计费 4：CPC计费 5：CPD （CPT）包天、包周 10：包小时 12：等效CPC  等效CPM  17：自动效果
     */
    private Short transType;
    /**
     * 本次选中的创意的成本
     */
    private Long cost;
    /**
     * 广告引擎账户id
     */
    private Long memberId;
    /**
     * 广告引擎渠道id
     */
    private String secondaryMemberId;
    /**
     * 25位码，用来参数唯一性校验
     * <p>
     * 参数的md5校验，用企业ID,媒体广告位ID,设备唯一标识，sessionId 来md5，获取25位码
     */
    private String md5Code;
    private String appid;


    public AdResponse(List<AdCreative> adCreative, String sessionId) {
        this.adCreative = adCreative;
        this.sessionId = sessionId;
    }

    public AdResponse() {

    }

    /**
     * Private, and in this class only DEFAULT is built with it, with a list and no session id;
     * getSessionId still reads that as an empty string.
     */
    private AdResponse(List<AdCreative> adCreative) {
        this.adCreative = adCreative;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getSessionId() {
        if (sessionId == null) {
            return "";
        }
        return sessionId;
    }

    public Short getTransType() {
        if (transType == null) {
            // The int literal 0 fits a short and is boxed to Short, so callers get 0 rather than
            // null.
            return 0;
        }

        return transType;
    }

    public Long getCost() {
        if (cost == null) {
            return 0L;
        }

        return cost;
    }

    /**
     * Returns the stored list itself, so changes made by a caller reach this response; when unset
     * it returns Collections.emptyList(), which throws UnsupportedOperationException on add.
     */
    public List<AdCreative> getAdCreative() {
        if (adCreative == null) {
            return Collections.emptyList();
        }
        return adCreative;
    }

    /**
     * 广告引擎账户id
     */
    public Long getMemberId() {
        if (memberId == null) {
            return 0L;
        }
        return memberId;
    }


    /**
     * 广告引擎渠道id
     */
    public String getSecondaryMemberId() {
        if (secondaryMemberId == null) {
            return "";
        }
        return secondaryMemberId;
    }

    /**
     * 25位码，用来参数唯一性校验
     * 参数的md5校验，用企业ID,媒体广告位ID,设备唯一标识，sessionId 来md5，获取25位码
     */
    public String getMd5Code() {
        if (md5Code == null) {
            return "";
        }
        return md5Code;
    }

    @Override
    public String toString() {
        // Reads raw fields, so unset values print as null here even where the getters give 0 or an
        // empty string.
        return "AdResponse{" +
                "adCreative=" + adCreative +
                ", sessionId='" + sessionId + '\'' +
                ", transType=" + transType +
                ", cost=" + cost +
                ", memberId=" + memberId +
                ", secondaryMemberId='" + secondaryMemberId + '\'' +
                ", md5Code='" + md5Code + '\'' +
                ", appid='" + appid + '\'' +
                '}';
    }
}
