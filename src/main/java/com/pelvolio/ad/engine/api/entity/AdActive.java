/*
 * Holds the device, app and network details sent when an app using the SDK starts or wakes up, and
 * is the argument of AdEngineLogService.activelog. Lombok's @Setter writes every field. Each
 * hand-written getter replaces Lombok's and turns an unset field into a placeholder: an empty
 * string for text, Device.OsType.NOT_EXIST for the OS type and Channel.NULL for the channel.
 * Readers can therefore chain or concatenate values without null checks.
 */
package com.pelvolio.ad.engine.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 启动App或唤醒接口实体类
 *
 */
@Getter
@Setter
public class AdActive {
    /**
     * 设备ID
     */
    private String udid;
    /**
     * 内容标识
     */
    private String uid;
    /**
     * 操作系统类型 1 Android设备，2 IOS设备
     */
    private Device.OsType osType;
    /**
     * 设备系统版本
     */
    private String deviceVersion;
    /**
     * 设备生产厂商
     */
    private String deviceManufacturer;
    /**
     * 设备型号
     */
    private String deviceType;
    /**
     * 设备分辨率
     */
    private String resolution;
    /**
     * 应用ID
     */
    private String appid;
    /**
     * 渠道名
     */
    private Channel channel;
    /**
     * sdk版本号
     */
    private String sdkVersion;
    /**
     * 联网ip
     */
    private String ip;

    public String getUdid() {
        if (udid == null) {
            return "";
        }
        return udid;
    }

    public String getUid() {
        if (uid == null) {
            return "";
        }
        return uid;
    }

    /**
     * Reuses Device's OS enum, so an unset type reads as NOT_EXIST with code 0, not as null.
     */
    public Device.OsType getOsType() {
        if (osType == null) {
            return Device.OsType.NOT_EXIST;
        }
        return osType;
    }

    public String getDeviceVersion() {
        if (deviceVersion == null) {
            return "";
        }
        return deviceVersion;
    }

    public String getDeviceManufacturer() {
        if (deviceManufacturer == null) {
            return "";
        }
        return deviceManufacturer;
    }

    public String getDeviceType() {
        if (deviceType == null) {
            return "";
        }
        return deviceType;
    }

    public String getResolution() {
        if (resolution == null) {
            return "";
        }
        return resolution;
    }

    public String getAppid() {
        if (appid == null) {
            return "";
        }
        return appid;
    }

    /**
     * Returns the shared Channel.NULL object rather than null when no channel was set.
     */
    public Channel getChannel() {
        if (channel == null) {
            return Channel.NULL;
        }
        return channel;
    }

    public String getSdkVersion() {
        if (sdkVersion == null) {
            return "";
        }
        return sdkVersion;
    }

    public String getIp() {
        if (ip == null) {
            return "";
        }
        return ip;
    }

    @Override
    public String toString() {
        // Reads the fields directly, not through the getters, so unset values print as null here
        // while the getters give placeholders; the OS type prints through OsType.toString, e.g.
        // OsType{osType=1}.
        return "AdActive{" +
                "udid='" + udid + '\'' +
                ", uid='" + uid + '\'' +
                ", osType=" + osType +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", deviceManufacturer='" + deviceManufacturer + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", resolution='" + resolution + '\'' +
                ", appid='" + appid + '\'' +
                ", channel=" + channel +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
