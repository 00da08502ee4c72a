/*
 * Describes the client device: its id, device kind, operating system, versions, app id, main
 * package name and maker. Two nested enums map the kind and the OS to int codes and back through
 * nameOf, which returns null for an unknown code. Every hand-written getter turns an unset field
 * into an empty string or a NOT_EXIST constant. The package-private NULL instance is what
 * AdRequest.getDevice returns when no device is set.
 */
package com.pelvolio.ad.engine.api.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户所使用的设备
 *
 */
@Getter
@Setter
public class Device implements Serializable {

    /**
     * 用户所在设备的唯一标识
     */
    private String deviceId;

    /**
     * 用户所在的设备类型
     */
    private DeviceType deviceType;

    /**
     * 设备操作系统
     */
    private OsType osType;

    /**
     * 操作系统版本号
     */
    private String osVersion;

    /**
     * 使用app的版本标示
     */
    private String appVersion;

    /**
     * 客户端的SDK版本号
     */
    private String sdkVersion;
    /**
     * 设备的app的sdk申请得到的唯一ID值
     */
    private String appId;
    /**
     * 设备的app的主包名
     */
    private String appMainPackageName;
    /**
     * 移动设备生产商商标
     */
    private String models;

    /**
     * 用户所在的设备类型
     */
    public enum DeviceType {

        /**
         * 0 无此类型时,未知的
         */
        NOT_EXIST(0),

        /**
         * 1 APP
         */
        APP(1),

        /**
         * 2 行车记录仪，后视镜
         */
        AUTO_DRIVING_MIRROR(2),

        /**
         * 3 车机
         */
        AUTO_CENTER_CONSOLE(3);

        private int deviceType;

        DeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getDeviceType() {
            return deviceType;
        }

        /**
         * Scans values() in declaration order and returns the first match: nameOf(2) gives
         * AUTO_DRIVING_MIRROR, while nameOf(9) gives null rather than NOT_EXIST, so callers must
         * check for null.
         */
        public static DeviceType nameOf(int deviceType) {
            for (DeviceType type : DeviceType.values()) {
                if (type.getDeviceType() == deviceType) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Prints the code, not the constant name, e.g. DeviceType{deviceType=3} for
            // AUTO_CENTER_CONSOLE; Device.toString shows this form.
            return "DeviceType{" +
                    "deviceType=" + deviceType +
                    '}';
        }
    }

    /**
     * 设备操作系统
     */
    public enum OsType {
        /**
         * Code 0 for an unknown OS; the getters here and in AdActive return it in place of null.
         */
        NOT_EXIST(0),
        /**
         * 1 Android设备
         */
        ANDROID(1),
        /**
         * 2 IOS设备
         */
        IOS(2);

        private int osType;

        OsType(int osType) {
            this.osType = osType;
        }

        public int getOsType() {
            return osType;
        }

        /**
         * Same scan as DeviceType.nameOf: nameOf(1) gives ANDROID, nameOf(3) gives null.
         */
        public static OsType nameOf(int osType) {
            for (OsType type : OsType.values()) {
                if (type.getOsType() == osType) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "OsType{" +
                    "osType=" + osType +
                    '}';
        }
    }


    /**
     * NULL对象的设备
     */
    static final Device NULL = new Device();


    public Device(String deviceId, DeviceType deviceType, OsType osType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.osType = osType;
    }

    /**
     * Sets both types to NOT_EXIST explicitly; the no-argument constructor leaves them null, but
     * the getters make both cases read as NOT_EXIST.
     */
    public Device(String deviceId) {
        this.deviceId = deviceId;
        this.deviceType = DeviceType.NOT_EXIST;
        this.osType = OsType.NOT_EXIST;
    }

    public Device() {

    }

    public String getAppMainPackageName() {
        if (appMainPackageName == null) {
            return "";
        }
        return appMainPackageName;
    }

    public String getAppId() {
        if (appId == null) {
            return "";
        }
        return appId;
    }

    public String getDeviceId() {
        if (deviceId == null) {
            return "";
        }
        return deviceId;
    }


    /**
     * Reads an unset kind as NOT_EXIST with code 0, so getDeviceType().getDeviceType() never
     * throws.
     */
    public DeviceType getDeviceType() {
        if (deviceType == null) {
            return DeviceType.NOT_EXIST;
        }
        return deviceType;
    }

    public OsType getOsType() {
        if (osType == null) {
            return OsType.NOT_EXIST;
        }
        return osType;
    }

    public String getOsVersion() {
        if (osVersion == null) {
            return "";
        }
        return osVersion;
    }

    public String getAppVersion() {
        if (appVersion == null) {
            return "";
        }
        return appVersion;
    }



    public String getSdkVersion() {
        if (sdkVersion == null) {
            return "";
        }
        return sdkVersion;
    }

    public String getModels() {
        if (models == null) {
            return "";
        }
        return models;
    }


    @Override
    public String toString() {
        // Reads raw fields, so unset values print as null; models is not printed.
        return "Device{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceType=" + deviceType +
                ", osType=" + osType +
                ", osVersion='" + osVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", appId='" + appId + '\'' +
                ", appMainPackageName='" + appMainPackageName + '\'' +
                '}';
    }
}
