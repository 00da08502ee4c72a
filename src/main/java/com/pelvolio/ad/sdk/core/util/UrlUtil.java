/*
 * Builds image URLs that ask for a sized variant, and builds "|"-separated strings.
 * getCustomPicUrl swaps the file name of a JPG, JPEG or PNG URL for a size path such as the PIC_
 * constants and keeps the original extension; the appendValue overloads add values to a shared
 * builder.
 */
package com.pelvolio.ad.sdk.core.util;

import android.text.TextUtils;

public final class UrlUtil {
    public static final String PIC_100_100 = "/100_100";
    public static final String PIC_250_250 = "/250_250";
    public static final String PIC_340_340 = "/340_340";
    public static final String PIC_720_254 = "/720_254";
    public static final String PIC_550_550 = "/550_550";

    private static final String JPG_STR = ".JPG";
    private static final String JPEG_STR = ".JPEG";
    private static final String PNG_STR = ".PNG";

    private UrlUtil() {
    }

    /**
     * 图片对应尺寸
     *
     * @param picSize 根据尺寸拼接
     */
    public static String getCustomPicUrl(String picSize, String url) {
        if (url == null) {
            return "";
        }
        if (TextUtils.isEmpty(picSize)) {
            return url;
        }
        int dotIndex = url.lastIndexOf(".");
        int slatch = url.lastIndexOf("/");
        if (dotIndex < 0 || slatch < 0 || TextUtils.isEmpty(url)) {
            return url;
        }
        String end = url.substring(dotIndex);
        // Upper-casing makes the extension check ignore case, so ".Jpg" also matches.
        String endUpperCase = end.toUpperCase();
        if (JPG_STR.equals(endUpperCase) || PNG_STR.equals(endUpperCase)
                || JPEG_STR.equals(endUpperCase)) {
            return StringUtil.join(url.substring(0, slatch), picSize, end);
        } else {
            return url;
        }
    }

    /**
     * 转化成字符串拼接在一起
     */

    public static void appendValue(StringBuilder builder, String value) {
        if (builder == null) {
            return;
        }
        // A null value is appended as the text "null".
        builder.append(value).append("|");
    }

    /**
     * 转化成字符串拼接在一起
     *
     * @param hasMore 用于判断后续是否还有参数
     */
    public static void appendValue(StringBuilder builder, String value, boolean hasMore) {
        if (builder == null) {
            return;
        }
        builder.append(value);
        // Pass false for the last value so no trailing "|" is added.
        if (hasMore) {
            builder.append("|");
        }
    }
}
