/*
 * Singleton that sends ad requests through the shared Volley queue and shows picture ads in an
 * ImageView. requestAd wraps AdEngineServiceImpl, passes the reply to one of two callback types
 * and maps every Volley error to -1. showSuccessImg checks the response and then takes one of two
 * paths. In one it binds a previously downloaded picture and queues the new one for download; in
 * the other it loads the image live with AQuery under a CountDownTimer. The timer and its
 * timed-out flag are fields of the single instance, so each live load replaces the state of the
 * one before.
 */
package com.pelvolio.ad.sdk.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.engine.api.entity.AdResult;
import com.pelvolio.ad.sdk.core.bean.AbsAdImageBean;
import com.pelvolio.ad.sdk.core.bean.AdActivityBean;
import com.pelvolio.ad.sdk.core.bean.AdFileDownloadTaskBean;
import com.pelvolio.ad.sdk.core.bean.AdImageBean;
import com.pelvolio.ad.sdk.core.bean.AdOption;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.listener.AdCallback;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.listener.GeneralCallback;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;
import com.pelvolio.ad.sdk.core.log.AdEngineServiceImpl;

import java.io.InputStream;
import java.util.List;

/**
 * 请求网络结果
 */

public class RequestNetUtil {

    /**
     * Timer of the latest live image load; each showSuccessImg call that takes the live branch
     * replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the timer's onFinish. The image callback reads it to choose between a time-out
     * failure and showing the bitmap.
     */
    private boolean isLoadPicTimeOut;

    private RequestNetUtil() {
    }

    public static RequestNetUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        private static final RequestNetUtil INSTANCE = new RequestNetUtil();

        private InstanceHolder() {
        }
    }

    /**
     * Passes the request back with the result, so one callback object can serve several requests.
     * Any Volley error reaches onError as -1.
     */
    public void requestAd(Context context, AdRequest adRequest, final AdCallback adCallback, String tag) {
        AdEngineServiceImpl adEngineService = new AdEngineServiceImpl(VolleyManager.getInstance(context).getRequestQueue(), new Response.Listener<AdResult>() {
            @Override
            public void onResponse(AdResult result) {
                if (adCallback != null) {
                    adCallback.onResult(result, adRequest);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (adCallback != null)
                    adCallback.onError(-1);
            }
        }, tag);
        adEngineService.showAd(adRequest);
    }

    public void requestAd(Context context, AdRequest adRequest, final GeneralCallback generalCallback, String tag) {
        // A null request fails synchronously with ERROR_DATA_NULL, and no request is sent.
        if (adRequest == null) {
            generalCallback.onError(ErrorCode.ERROR_DATA_NULL);
            return;
        }
        AdEngineServiceImpl adEngineService = new AdEngineServiceImpl(VolleyManager.getInstance(context).getRequestQueue(), new Response.Listener<AdResult>() {
            @Override
            public void onResponse(AdResult result) {
                if (generalCallback != null) {
                    generalCallback.onResult(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (generalCallback != null)
                    generalCallback.onError(-1);
            }
        }, tag);
        adEngineService.showAd(adRequest);
    }

    /**
     * 默认广告
     */
    public void showErrorImg(AbsAdImageBean absAdImageBean, ImageView adImg, AdListener adListener) {
        // The context comes from the bean type: the view's context for AdImageBean, the activity
        // for AdActivityBean. Any other subclass leaves it null, so a non-zero defaultPic needs
        // one of those two types.
        Context context = null;
        if (absAdImageBean instanceof AdImageBean) {
            context = ((AdImageBean) absAdImageBean).getView().getContext();
        } else if (absAdImageBean instanceof AdActivityBean) {
            context = ((AdActivityBean) absAdImageBean).getActivity();
        }
        AdOption adOption = absAdImageBean.getAdOption();
        int defaultPic = adOption.getDefaultPic();
        // A defaultPic of 0 means no fallback image: nothing is shown and the listener is not
        // told. Otherwise the raw resource is decoded, its stream closed, and onAdViewShow gets 1,
        // against 2 for a live image.
        if (defaultPic != 0) {
            InputStream inputStream = context.getResources().openRawResource(defaultPic);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            IoUtil.closeStream(inputStream);
            absAdImageBean.show(context, bitmap, adImg, adOption);
            if (adListener != null)
                adListener.onAdViewShow(1);
        }
    }


    /**
     * 展示广告
     */
    public void showSuccessImg(AbsAdImageBean absAdImageBean, final AdResponse adResponse, final ImageView adImg, final AdRequest mAdRequest, final AdListener adListener, final Context context) {
        // Read before the null checks. A missing option gives 0, but the value is used only in the
        // live branch, which is reached only with a non-null option.
        long timeOut = absAdImageBean.getAdOption() == null ? 0 : absAdImageBean.getAdOption().getTimeOut();
        final AdOption adOption = absAdImageBean.getAdOption();
        // Each early exit here sets the show-ended flag and reports ERROR_DATA_NULL. The cases are
        // no response, no creative list, an empty list, or an empty image URL on the first
        // creative.
        if (adResponse == null) {
            PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
            adListener.onDataLoadAdFailed(ErrorCode.ERROR_DATA_NULL);
            return;
        }
        List<AdCreative> adCreative = adResponse.getAdCreative();
        if (adCreative == null) {
            PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
            adListener.onDataLoadAdFailed(ErrorCode.ERROR_DATA_NULL);
            return;
        }
        if (adCreative.size() < 1) {
            PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
            adListener.onDataLoadAdFailed(ErrorCode.ERROR_DATA_NULL);
            return;
        }
        AdCreative creative = adCreative.get(0);
        String picUrl = creative.getImageUrl();
        String adId = String.valueOf(mAdRequest.getAdZone().getAdZoneId());
        if (StringUtil.isEmpty(picUrl)) {
            PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
            adListener.onDataLoadAdFailed(ErrorCode.ERROR_DATA_NULL);
            return;
        }

        // A null option or isLoadNextAD selects the cached mode: nothing is drawn here, and the
        // current creative is only downloaded for a later call. Otherwise the image is loaded and
        // shown now.
        if (adOption == null || adOption.isLoadNextAD()) {

            String fillAdPath = AdFileStoreUtil.getInstance().getAdFilePath(AdFileStoreUtil.AD_TYPE_PIC);
            // When an earlier download left a picture on disk, click and display reporting use the
            // request and response stored with that picture, not the current ones. The file is
            // then deleted so the new download can take its place.
            if (!TextUtils.isEmpty(fillAdPath)) {
                //说明本地已有广告
                //实现展现统计上报和图片点击跳转
                Object[] adReport = AdFileStoreUtil.getInstance().getAdReport(AdFileStoreUtil.AD_TYPE_PIC);
                if (adReport != null && adReport.length > 0) {
                    // Expects index 0 to hold the request and index 1 the response, as stored with
                    // the downloaded file.
                    AdRequest storedRequest = (AdRequest) adReport[0];
                    AdResponse storedResponse = (AdResponse) adReport[1];
                    setAdOnClick(adImg, storedRequest, storedResponse, adListener);
                    reportAdPicDisplay(adImg.getContext(), storedRequest, storedResponse);
                }
                AdFileStoreUtil.getInstance().deleteAdFile(AdFileStoreUtil.AD_DIR_TYPE_COMMON, AdFileStoreUtil.AD_TYPE_PIC);
            }

            if (TextUtils.isEmpty(creative.getImageUrl())) {
                return;
            }
            AdFileDownloadTaskBean fileDownloadTaskBean = new AdFileDownloadTaskBean();
            fileDownloadTaskBean.setAdType(AdFileStoreUtil.AD_TYPE_PIC);
            fileDownloadTaskBean.setAdRequestAndResponse(mAdRequest, adResponse);
            fileDownloadTaskBean.setAdId(adId);
            // The download result is not acted on here. A successful download stores the file with
            // its request and response for the next call in this mode.
            AdFIleDownloadManager.getInstance().addDownloadTask(fileDownloadTaskBean, new SimpleFileDownloader.DownloadStatusListener() {
                @Override
                public void onDownloadResult(AdFileDownloadTaskBean downloadTaskBean) {
                    downloadTaskBean.getDonwloadStatus();
                }
            });
        } else {
            // Reset before the timer starts, so a time-out from an earlier load cannot mark this
            // one.
            isLoadPicTimeOut = false;
            // timeOut is used as milliseconds. With 3000, a bitmap arriving at 1200 ms cancels the
            // timer and is shown. One arriving at 3500 ms finds the flag set and reports
            // ERROR_TIME_OUT instead.
            startTimeOutCheck(timeOut);
            AQuery aq = new AQuery(context);
            // AQuery is told to use neither its memory cache nor its file cache, with no target
            // width and no fallback image, so each call fetches the URL.
            aq.id(adImg).image(creative.getImageUrl(), false, false, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bitmap, AjaxStatus status) {
                    // Every callback ends the show and stops the timer before the flag is checked.
                    PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
                    cancelTimeOutCheck();
                    if (isLoadPicTimeOut) {
                        adListener.onDataLoadAdFailed(ErrorCode.ERROR_TIME_OUT);
                        return;
                    }
                    // A failed load without a time-out returns with no listener call.
                    if (bitmap == null) {
                        return;
                    }
                    absAdImageBean.show(context, bitmap, adImg, adOption);
                    adListener.onAdViewShow(2);
                    // Click binding and reporting happen only after the bitmap is shown, and they
                    // use the current request and response.
                    setAdOnClick(adImg, mAdRequest, adResponse, adListener);
                    reportAdPicDisplay(adImg.getContext(), mAdRequest, adResponse);
                }
            });
        }
    }

    /**
     * Each call builds a log service on the shared queue. Nothing is logged when
     * ListUtils.equalsNull flags the creatives. Otherwise a pv log is sent for the first creative,
     * plus a GET to its pv monitor URL when one is set.
     */
    private void reportAdPicDisplay(Context context, AdRequest requestOption, AdResponse adResponse) {
        AdEngineLogServiceImpl adEngineLogService = new AdEngineLogServiceImpl(VolleyManager.getInstance(context).getRequestQueue(), "");
        if (ListUtils.equalsNull(adResponse.getAdCreative())) return;
        AdCreative adCreative = adResponse.getAdCreative().get(0);
        adEngineLogService.pvlog(requestOption, adResponse, adCreative);
        if (!TextUtils.isEmpty(adCreative.getPvMonitorUrl())) {
            adEngineLogService.sendGetRequest(adCreative.getPvMonitorUrl());
        }
    }

    /**
     * The click log uses the shared request queue. A missing click URL reaches the listener as "".
     */
    private void setAdOnClick(ImageView adImg, final AdRequest requestOption, final AdResponse adResponse, final AdListener adListener) {
        // Replaces any earlier click listener on the view. The creative list is read again on each
        // click, and the click monitor GET goes out only when that URL is non-empty.
        adImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ListUtils.equalsNull(adResponse.getAdCreative())) return;
                AdCreative adCreative = adResponse.getAdCreative().get(0);
                AdEngineLogServiceImpl adEngineLogService = new AdEngineLogServiceImpl(VolleyManager.getInstance(adImg.getContext()).getRequestQueue(), "");
                adEngineLogService.clicklog(requestOption, adResponse, adCreative);
                String url = adCreative.getClickUrl();
                String clickMonitorUrl = adCreative.getClickMonitorUrl();
                if (!StringUtil.isEmpty(clickMonitorUrl)) {
                    adEngineLogService.sendGetRequest(clickMonitorUrl);
                }
                if (StringUtil.isEmpty(url)) {
                    adListener.onAdViewClick("");
                } else {
                    adListener.onAdViewClick(url);
                }
            }
        });
    }


    private void startTimeOutCheck(long millisInFuture) {
        // Ticks every second but does nothing on them. Only onFinish matters: it marks the load as
        // timed out and the show as ended.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isLoadPicTimeOut = true;
                PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
            }
        }.start();
    }

    private void cancelTimeOutCheck() {

        // Also ends the show; when no timer was ever started, the call does nothing.
        if (countDownTimer != null) {
            PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
            countDownTimer.cancel();
        }
    }
}
