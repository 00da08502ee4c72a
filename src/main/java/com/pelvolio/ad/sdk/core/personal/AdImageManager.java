/*
 * Image-ad entry point, kept as one lazily created shared instance. Public loading is handed
 * straight to AdRequestManager. The private helpers cover the rest of the image-ad flow: checking
 * whether a request may go out given the display-ended state, building an AdView from an image or
 * activity bean, fetching ad data through AdImageDao, and sending click, impression, play-end and
 * third-party reports. Each report helper builds a fresh AdEngineLogServiceImpl over the
 * VolleyManager request queue. releaseAdImageView frees the bitmap behind an ImageView once the ad
 * is no longer shown.
 */
package com.pelvolio.ad.sdk.core.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.engine.api.entity.AdResult;
import com.pelvolio.ad.sdk.core.adnewrequest.AdRequestManager;
import com.pelvolio.ad.sdk.core.adnewrequest.option.ImageOption;
import com.pelvolio.ad.sdk.core.bean.AbsAdImageBean;
import com.pelvolio.ad.sdk.core.bean.AdActivityBean;
import com.pelvolio.ad.sdk.core.bean.AdImageBean;
import com.pelvolio.ad.sdk.core.bean.AdOption;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.listener.AdCallback;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;
import com.pelvolio.ad.sdk.core.util.AdView;
import com.pelvolio.ad.sdk.core.util.PlayerImageAdRequestManagerHelper;

/**
 * 图片广告管理类
 */
public class AdImageManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdImageManager mInstance;

    private AdImageManager() {
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static AdImageManager getInstance() {
        if (null == mInstance) {
            synchronized (AdImageManager.class) {
                if (null == mInstance) {
                    mInstance = new AdImageManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 加载图片广告
     */
    public void loadAd(ImageView imageView, long adId, AdListener adListener, ImageOption imageOption) {
        // Arguments pass through unchanged; this class does no checking of its own before the
        // request manager takes over.
        AdRequestManager.getInstance().startLoadingImageAd(imageView, adId, adListener, imageOption);
    }


    /**
     * 判断是否是合理请求
     *
     * @param option 请求参数
     *               {@link AdOption}
     */
    private boolean isValidRequest(AdOption option) {
        //是否已展示结束
        boolean isPlayEnd = PlayerImageAdRequestManagerHelper.getInstance().isShowEnd();
        //没有请求参数时，以展示结束状态为准
        if (option == null && isPlayEnd) {
            // With no option, a request is allowed only after the current display has ended.
            return true;
        } else if (option != null && !option.isLoadNextAD() && isPlayEnd) {
            return true;
        } else if (option != null && option.isLoadNextAD()) {
            // Asking for the next ad allows the request whatever the display state, so the whole
            // check reduces to isPlayEnd or option.isLoadNextAD().
            return true;
        }
        // Reached only when display has not ended and the option is null or does not ask for the
        // next ad.
        return false;
    }

    /**
     * 创建广告显示view
     */
    private void showAdView(AbsAdImageBean adBean, AdListener adListener) {
        AdView mAdView = null;

        // An image bean's AdView is built on its view's context, while an activity bean's AdView
        // uses the activity itself.
        if (adBean instanceof AdImageBean) {
            mAdView = new AdView(((AdImageBean) adBean).getView().getContext());
        } else if (adBean instanceof AdActivityBean) {
            mAdView = new AdView(((AdActivityBean) adBean).getActivity());
        }

        // A null bean or any other subclass fails both instanceof tests and lands here, so
        // adListener must not be null.
        if (mAdView == null) {
            adListener.onDataLoadAdFailed(ErrorCode.ERROR_AD_VIEW_GROUP_ISNULL);
            return;
        }
        mAdView.showAdView(adBean, adListener);
    }

    /**
     * 发送网络请求，加载广告数据
     */
    private void loadAdData(AbsAdImageBean adBean, AdCallback callback, String flag) {
        // Requests under this flag are cancelled before requestAdData is called with the same
        // flag, so the new request is not the one being cancelled.
        VolleyManager.getInstance(KlAdSdkLoader.getInstance().getContext()).cancelAllRequest(flag);
        AdImageDao.getInstance().requestAdData(adBean, callback, flag);
    }

    /**
     * 点击log
     */
    private void clickLog(Context context, AdRequest adRequest, AdResponse adResponse, AdCreative adCreative) {
        // The "1" argument is the same for every report helper here, and no service instance is
        // kept between calls.
        AdEngineLogServiceImpl logService = new AdEngineLogServiceImpl(VolleyManager.getInstance(context).getRequestQueue(), "1");
        logService.clicklog(adRequest, adResponse, adCreative);
    }

    /**
     * 展示统计
     */
    private void showReport(Context context, AdResult adResult, AdRequest adRequest, int adCreativeId) {
        AdEngineLogServiceImpl logService = new AdEngineLogServiceImpl(VolleyManager.getInstance(context).getRequestQueue(), "1");
        // Failed results send no impression report at all.
        if (adResult.isSuccess()) {
            AdCreative adCreative = adResult.getResult().getAdCreative().get(adCreativeId);
            logService.pvlog(adRequest, adResult.getResult(), adCreative);
            // getPvMonitorUrl must not return null, since equals is called on it; the third-party
            // GET is skipped only for the empty string.
            if (!adCreative.getPvMonitorUrl().equals("")) {
                logService.sendGetRequest(adCreative.getPvMonitorUrl());
            }
        }
    }

    /**
     * 发送第三方统计
     */
    private void sendGetRequest(Context context, String url) {
        AdEngineLogServiceImpl logService = new AdEngineLogServiceImpl(VolleyManager.getInstance(context).getRequestQueue(), "1");
        logService.sendGetRequest(url);
    }

    /**
     * 取消所有请求
     */
    private void cancelAllRequest(Context context, String flag) {
        VolleyManager.getInstance(context).cancelAllRequest(flag);
    }

    /**
     * 播放结束统计
     */
    private void playEndReport(Context context, AdRequest adRequest, AdResponse adResponse, Long timePlayedInSeconds) {
        AdEngineLogServiceImpl logService = new AdEngineLogServiceImpl(VolleyManager.getInstance(context).getRequestQueue(), "1");
        logService.playEndLog(adRequest, adResponse, timePlayedInSeconds);
    }

    /**
     * 释放广告图片资源
     * @param adImageView imageView控件
     */
    public void releaseAdImageView(ImageView adImageView) {
        // A null view is a no-op.
        if (adImageView == null) {
            return;
        }
        try {
            Drawable drawable = adImageView.getDrawable();
            // Only BitmapDrawable content is freed; other drawable types are left alone.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // The isRecycled guard keeps a second release call harmless. The view still holds
                // the drawable, and Android refuses to draw a recycled bitmap, so the view needs
                // new content before it draws again.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller is never told the release did not
            // happen.
            Log.e(Constants.LOG_IMAGE_TAG, "release ad imageView error :" + e.getMessage());
        }
    }
}
