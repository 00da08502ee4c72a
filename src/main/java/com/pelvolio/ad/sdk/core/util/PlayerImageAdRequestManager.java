/*
 * Fetches one picture ad in two stages: an ad request sent up to three times, 10 seconds apart,
 * then a download of the first creative's image into the local ad file store. All progress lives
 * in the singleton PlayerImageAdRequestManagerHelper. Its open-request flag therefore blocks a
 * second fetch from any instance until the first one ends. init resets the counters and calls
 * beginRequestURL. A reply holding an AdResult stops the timer and moves on to beginDownloadFile.
 * A failure waits for the timer, and only the last failure reaches the listener.
 */
package com.pelvolio.ad.sdk.core.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.engine.api.entity.AdResult;
import com.pelvolio.ad.sdk.core.bean.AbsAdImageBean;
import com.pelvolio.ad.sdk.core.bean.AdFileDownloadTaskBean;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.listener.GeneralCallback;

import java.util.List;

public class PlayerImageAdRequestManager {

    private String mTag = "PlayerImageAdRequestManager";

    /**
     * Shared singleton, so this flag and these counters are seen by every manager instance, not
     * only this one.
     */
    PlayerImageAdRequestManagerHelper helper = PlayerImageAdRequestManagerHelper.getInstance();

    AdListener adListener;
    Context context;
    ImageView imageView;

    /**
     * Built with the Looper of the thread that creates this object, which must have one; the retry
     * runnable runs on that thread.
     */
    Handler mHandler = new Handler();

    AdRequest adRequest;
    AdResponse adResponse;

    AbsAdImageBean absAdImageBean;

    /**
     * Returns without any callback while an earlier fetch is still open. The open flag is cleared
     * when the last URL attempt fails, the reply has no image to download, or the download reports
     * a final status. The counters
     * are reset before the first attempt.
     */
    public void init(AbsAdImageBean absAdImageBean, AdRequest adRequest, final AdListener adListener, Context context, ImageView imageView) {
        if (helper.isHasOldRequest()) {
            return;
        }
        this.absAdImageBean = absAdImageBean;
        this.adListener = adListener;
        this.context = context;
        this.imageView = imageView;
        this.adRequest = adRequest;
        helper.setHasOldRequest(true);
        helper.setDownloadFileCount(0);
        helper.setRequestUrlCount(0);
        beginRequestURL();
    }


    /**
     * The attempt is counted before it is sent, so the retry check sees the new total. The next
     * attempt is scheduled at once and is cancelled only by a reply with a result or by the final
     * failure.
     */
    void beginRequestURL() {
        helper.addRequestUrlCount();
        requestUrl();
        mHandler.postDelayed(runnableRequest, PlayerImageAdRequestManagerHelper.TIMER_DISTANCE);
    }


    /**
     * Fires TIMER_DISTANCE after each attempt. With the limit of three, attempts go out at 0, 10
     * and 20 seconds unless a reply with a result arrives first.
     */
    Runnable runnableRequest = new Runnable() {
        @Override
        public void run() {
            if (helper.isNeedRequest()) {
                beginRequestURL();
            }
        }
    };

    /**
     * A failure is silent while attempts remain, because the pending timer will retry. On attempt
     * 2, the count 2 < 3 means nothing happens. On attempt 3, 3 < 3 is false: failType goes to the
     * listener, the timer is dropped and the open flag is cleared.
     */
    void requestUrlEnd(boolean isSuccess, int failType) {
        if (!isSuccess) {
            if (!helper.isNeedRequest()) {
                adListener.onDataLoadAdFailed(failType);
                mHandler.removeCallbacks(runnableRequest);
                helper.setHasOldRequest(false);
            }
        } else {
            mHandler.removeCallbacks(runnableRequest);
        }
    }

    /**
     * Any earlier request queued under this tag is cancelled first, so the reply of an older
     * attempt should not overlap the new one. A non-AdResult reply or an error is reported as
     * failType 4, and an exception as -1.
     */
    public void requestUrl() {
        VolleyManager volleyManager = VolleyManager.getInstance(context);
        if (volleyManager != null) {
            volleyManager.cancelAllRequest(mTag);
        }
        RequestNetUtil.getInstance().requestAd(
                context,
                adRequest,
                new GeneralCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (result instanceof AdResult) {
                            adResponse = ((AdResult) result).getResult();
                            if (adListener != null)
                                adListener.onGetAdData(adRequest, adResponse);
                            // Ends the retry cycle before the download starts, so the timer cannot
                            // send another request during the download.
                            requestUrlEnd(true, 0);
                            //请求接口后才下载图片
                            beginDownloadFile();
                        } else {
                            requestUrlEnd(false, 4);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        requestUrlEnd(false, 4);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        requestUrlEnd(false, -1);
                    }
                }, mTag);
    }

    void beginDownloadFile() {
        helper.addDownloadFileCount();
        downloadFile();
    }

    /**
     * Clears the open flag so the next init can start a fetch.
     */
    void downloadFileEnd() {
        helper.setHasOldRequest(false);
    }

    /**
     * Uses only the first creative. A missing response, an empty creative list or an empty image
     * URL reports code 1 and ends the fetch.
     */
    public void downloadFile() {
        absAdImageBean.getAdOption();
        if (adResponse == null) {
            downloadFileEnd();
            adListener.onDataLoadAdFailed(ErrorCode.ERROR_DATA_NULL);
            return;
        }
        List<AdCreative> adCreative = adResponse.getAdCreative();
        if (adCreative == null) {
            downloadFileEnd();
            adListener.onDataLoadAdFailed(ErrorCode.ERROR_DATA_NULL);
            return;
        }
        if (adCreative.size() < 1) {
            downloadFileEnd();
            adListener.onDataLoadAdFailed(ErrorCode.ERROR_DATA_NULL);
            return;
        }
        AdCreative creative = adCreative.get(0);
        String picUrl = creative.getImageUrl();

        // The ad zone id becomes the task's ad id, which the downloader uses as the stored file
        // name.
        String adId = String.valueOf(adRequest.getAdZone().getAdZoneId());
        if (StringUtil.isEmpty(picUrl)) {
            downloadFileEnd();
            adListener.onDataLoadAdFailed(ErrorCode.ERROR_DATA_NULL);
            return;
        }
        if (TextUtils.isEmpty(creative.getImageUrl())) {
            return;
        }
        AdFileDownloadTaskBean fileDownloadTaskBean = new AdFileDownloadTaskBean();
        fileDownloadTaskBean.setAdType(AdFileStoreUtil.AD_TYPE_PIC);
        fileDownloadTaskBean.setAdRequestAndResponse(adRequest, adResponse);
        fileDownloadTaskBean.setAdId(adId);
        // The listener may be called several times for one task. Only the error and finished
        // statuses end the fetch; intermediate statuses keep it open, so init keeps returning
        // early.
        AdFIleDownloadManager.getInstance().addDownloadTask(fileDownloadTaskBean, new SimpleFileDownloader.DownloadStatusListener() {
            @Override
            public void onDownloadResult(AdFileDownloadTaskBean downloadTaskBean) {
                int downloadStatus = downloadTaskBean.getDonwloadStatus();
                // 3: 下载失败（已达最大重试次数） 2: 下载成功
                if (downloadStatus == AdFileDownloadTaskBean.DOWNLOAD_STATUS_ERROR
                        || downloadStatus == AdFileDownloadTaskBean.DOWNLOAD_STATUS_FINISHED) {
                    downloadFileEnd();
                }
            }
        });
    }

}
