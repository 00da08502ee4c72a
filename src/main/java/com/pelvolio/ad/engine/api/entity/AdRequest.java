/*
 * Bundles what the engine needs to pick an ad: user, device, ad zone, client IP, channel, optional
 * config and an engine version. When the four nested objects are unset, their getters return
 * shared NULL placeholders. A chain such as getDevice().getDeviceId() therefore yields an empty
 * string instead of throwing; ip and config have no such fallback.
 */
package com.pelvolio.ad.engine.api.entity;

import java.io.Serializable;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 请求广告引擎的请求参数
 *
 */
@Getter
@Setter
public class AdRequest implements Serializable {

    /**
     * 广告的一些用户属性
     */
    private User user;

    /**
     * 客户端设备
     */
    private Device device;

    /**
     * 广告位
     */
    private AdZone adZone;

    /**
     * 用户所在的ip，可以用来返回地理位置--注意用户服务商的代理，取真是的用户访问ip
     */
    private String ip;

    /**
     * 广告的渠道信息（唯一标识一个广告设置）
     */
    private Channel channel;


    /**
     * 自定义的一些配置参数(音频广告)
     */
    private Map<String, String> config;


    /**
     * 广告引擎版本号，默认1.0.0
     */
    private String version = "1.0.0";


    /**
     * The field initializer has already run, so version is "1.0.0" here as well as with the
     * no-argument constructor; config stays null.
     */
    public AdRequest(User user, Device device, AdZone adZone, String ip, Channel channel) {
        this.user = user;
        this.device = device;
        this.adZone = adZone;
        this.ip = ip;
        this.channel = channel;
    }

    public AdRequest() {
    }

    public User getUser() {

        if (user == null) {
            return User.NULL;
        }
        return user;
    }

    public Device getDevice() {

        if (device == null) {
            return Device.NULL;
        }
        return device;
    }

    public AdZone getAdZone() {

        if (adZone == null) {
            return AdZone.NULL;
        }
        return adZone;
    }

    public Channel getChannel() {

        if (channel == null) {
            return Channel.NULL;
        }
        return channel;
    }

    @Override
    public String toString() {
        // Uses raw fields, so an unset user or device prints null rather than its placeholder.
        return "AdRequest{" +
                "user=" + user +
                ", device=" + device +
                ", adZone=" + adZone +
                ", ip='" + ip + '\'' +
                ", channel='" + channel + '\'' +
                ", config=" + config +
                ", version='" + version + '\'' +
                '}';
    }
}
