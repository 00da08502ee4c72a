package com.pelvolio.ad.engine.api.util;

/**
 * @Title: ConfigUtil
 * @Description: SDK配置信息
 */
public final class ConfigUtil {

    /**
     * SDK版本号
     */
    public static final String VERSION = "1.0.0";
}
