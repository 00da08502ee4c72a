package com.pelvolio.ad.engine.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 请求广告时的广告结果信息包装类
 *
 */
public class AdResult implements Serializable {

    /**
     * 广告相应的内容
     */
    private AdResponse result;

    /**
     * 广告返回的状态码,默认是未知错误
     *
     * @see AdResponseStatus#SUCCESS 是成功的状态码
     * @see AdResponseStatus#UNKNOW_ERROR 也是失败的状态码
     */
    private Integer status;

    /**
     * 状态码对应的状态信息
     *
     * @see AdResponseStatus
     */
    private String msg;

    /**
     * Returns this so calls can be chained, e.g. new AdResult().setStatus(1).
     */
    public AdResult setStatus(Integer status) {
        this.status = status;
        return this;
    }


    /**
     * 是否是成功返回
     *
     * @return true/false
     */
    public boolean isSuccess() {
        // The null check comes first because comparing a null Integer with an int would throw
        // while unboxing.
        return this.status != null && this.status == AdResponseStatus.SUCCESS.getCode();
    }


    /**
     * 状态码，未设置时返回未知错误码
     */
    public Integer getStatus() {
        // An unset status reads as 0 (UNKNOW_ERROR), which matches isSuccess returning false.
        if (status == null) {
            return AdResponseStatus.UNKNOW_ERROR.getCode();
        }
        return status;
    }


    /**
     * 状态码对应的状态信息
     */
    public String getMsg() {
        if (msg == null) {
            return AdResponseStatus.UNKNOW_ERROR.getMsg();
        }
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Never null. An unset result gives a new AdResponse with an empty creative list, so what a
     * caller adds or sets on it stays its own.
     */
    public AdResponse getResult() {
        if (result == null) {
            return new AdResponse(new ArrayList<AdCreative>(), null);
        }
        return result;
    }

    public void setResult(AdResponse result) {
        this.result = result;
    }


    @Override
    public String toString() {
        return "AdResult{" +
                "result=" + result +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                '}';
    }
}
