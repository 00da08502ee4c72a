/*
 * Image request options: picture size, default picture resource, display style and corner radius.
 * It also holds the constants AdImageShow uses to choose how the ad is drawn and what it reports
 * to the listener.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.option;

public class ImageOption extends BaseOption {
    public static final int SHOW_NULL_PIC_NO_DATA = 1;//如果请求广告图片失败，也没有传入默认图片，则adView不显示任何图片
    public static final int SHOW_DEFAULT_PIC = 2;//如果请求广告图片失败，则显示传入的默认图片
    public static final int SHOW_AD_PIC = 3;//广告图片请求成功，显示广告图片
    public static final int DISPLAY_NORMAL = 1;//图片正常显示  1：正方形 --> 正方形   4：长方形-->长方形  等比缩放显示
    public static final int DISPLAY_ROUND = 2;//按照指定的size，生成一张圆角的图片
    public static final int DISPLAY_CIRCLE = 3;//按照指定的size，生成一张圆形的图片

    private int adPicWidth;//显示广告图片的宽

    private int adPicHeight;//显示广告图片的高

    /**
     * A resource id; AdImageShow uses it only when it is greater than 0.
     */
    private int defaultPic;//默认广告图片

    /**
     * Values other than the three DISPLAY constants are drawn the same way as DISPLAY_NORMAL.
     */
    private int displayType = DISPLAY_NORMAL;//广告图片显示类型  1:正常   2：圆角   3：圆形

    /**
     * Passed to RoundedBitmapDisplay and read only for DISPLAY_ROUND.
     */
    private int cornerRadius;//圆角幅度

    public int getAdPicWidth() {
        return adPicWidth;
    }

    public void setAdPicWidth(int adPicWidth) {
        this.adPicWidth = adPicWidth;
    }

    public int getAdPicHeight() {
        return adPicHeight;
    }

    public void setAdPicHeight(int adPicHeight) {
        this.adPicHeight = adPicHeight;
    }

    public int getDefaultPic() {
        return defaultPic;
    }

    public void setDefaultPic(int defaultPic) {
        this.defaultPic = defaultPic;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

}
