/*
 * Puts an ad image into the caller's ImageView and reports how it was shown. showImage reads the
 * view through the bean's reference. When no bitmap arrived it falls back to the option's default
 * picture resource. Otherwise it picks a BitmapDisplay strategy from the ImageOption display type
 * and draws the bitmap. If both request and response exist, it then reports the display and
 * attaches click handling, and for preload options it passes the ad data to the listener.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.option.ImageOption;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestReport;
import com.pelvolio.ad.sdk.core.util.LogUtil;

public class AdImageShow {

    private AdRequestReport adRequestReport;

    private BitmapDisplay bitmapDisplay;

    public void showImage(AdRequestBean adRequestBean, AdRequest adRequest,
                          AdResponse adResponse, Bitmap bitmap) {
        this.adRequestReport = new AdRequestReport();
        ImageView adParentView = adRequestBean.getImageView().get();
        // The view may already be gone; then nothing is drawn and the listener gets no
        // onAdViewShow call at all.
        if (null == adParentView) {
            LogUtil.e("IMAGE_AD", "image view is null !");
            return;
        }
        if (null == bitmap) {
            LogUtil.e("IMAGE_AD", "bitmap is null !");
            // The option must be an ImageOption or this cast throws; a defaultPic of 0 or less
            // counts as no default, so the listener gets SHOW_NULL_PIC_NO_DATA and the view keeps
            // whatever it showed.
            if (((ImageOption) adRequestBean.getAdOption()).getDefaultPic() > 0) {
                adParentView.setImageResource(((ImageOption) adRequestBean.getAdOption()).getDefaultPic());
                adRequestBean.getAdListener().onAdViewShow(ImageOption.SHOW_DEFAULT_PIC);
            } else {
                adRequestBean.getAdListener().onAdViewShow(ImageOption.SHOW_NULL_PIC_NO_DATA);
            }
        } else {
            adParentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageOption imageOption = (ImageOption) adRequestBean.getAdOption();
            //请求指定了显示图片样式
            switch (imageOption.getDisplayType()) {
                case ImageOption.DISPLAY_ROUND:
                    this.bitmapDisplay = new RoundedBitmapDisplay(imageOption.getCornerRadius());
                    break;
                case ImageOption.DISPLAY_CIRCLE:
                    this.bitmapDisplay = new CircleBitmapDisplay();
                    break;
                // DISPLAY_NORMAL and any unrecognised display type draw the bitmap unchanged.
                default:
                    this.bitmapDisplay = new SimpleBitmapDisplay();
                    break;
            }
            // The listener hears SHOW_AD_PIC before the bitmap is actually set on the view.
            adRequestBean.getAdListener().onAdViewShow(ImageOption.SHOW_AD_PIC);
            bitmapDisplay.displayBitmap(bitmap, adParentView);

            LogUtil.e("IMAGE_AD", "begin report");

            // Without both request and response the image still shows, but no display report is
            // sent and no click handler is attached.
            if ((adRequest != null) && (adResponse != null)) {
                adRequestReport.reportAdPicDisplay(adParentView.getContext(), adRequest, adResponse);
                adRequestReport.setAdOnClick(adParentView, adRequest, adResponse, adRequestBean.getAdListener());
                if (adRequestBean.getAdOption() != null) {
                    if (adRequestBean.getAdOption().isPreload()) {
                        adRequestBean.getAdListener().onGetAdData(adRequest, adResponse);
                    }
                }
            }
        }
    }
}
