/*
 * Turns image and audio ad requests into jobs for a staged pipeline, acting as the single entry
 * point. Each public start method fills in defaults and rejects an ad ID that is already in
 * flight. It then builds an AdRequestBean that carries one shared result callback, and either
 * starts a network request or, in preload mode, first asks the database for a cached ad. Stage
 * results come back through three anonymous callbacks, for network, database and local-file
 * outcomes, which show or play the ad, store preloaded data, report errors and start the next
 * stage. Every stage is started by submitting a producer and a consumer over one shared queue to a
 * cached thread pool.
 */
package com.pelvolio.ad.sdk.core.adnewrequest;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseParametersBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdLocalFileParametersBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdReportBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdDatabaseCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdLocalFileCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestResultCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.database.AdDatabaseManager;
import com.pelvolio.ad.sdk.core.adnewrequest.display.AdImageShow;
import com.pelvolio.ad.sdk.core.adnewrequest.option.AudioOption;
import com.pelvolio.ad.sdk.core.adnewrequest.option.BaseOption;
import com.pelvolio.ad.sdk.core.adnewrequest.option.ImageOption;
import com.pelvolio.ad.sdk.core.adnewrequest.queuemanager.AdRequestConsumer;
import com.pelvolio.ad.sdk.core.adnewrequest.queuemanager.AdRequestProducer;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdLocalFileManager;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdParameters;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestHelper;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestUtil;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.listener.RequestCallback;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.personal.PlayerManager;
import com.pelvolio.ad.sdk.core.util.LogUtil;
import com.pelvolio.ad.sdk.core.util.PreLoadAudioUtil;
import com.pelvolio.ad.sdk.core.util.StringUtil;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @Title: AdRequestManager
 * @Description: 广告请求服务入口
 */

public class AdRequestManager {

    /**
     * Shared by every producer and consumer created in startRequest, so jobs for all ad IDs and
     * types pass through this one unbounded queue.
     */
    private BlockingQueue<AdRequestBean> requestQueue = new LinkedBlockingQueue<>();
    /**
     * A cached pool creates threads on demand and reuses idle ones, so each startRequest call adds
     * two tasks with no fixed cap on concurrency.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Holder idiom: the manager is created only when getInstance first reads this class's static
     * field, and JVM class initialization makes that creation happen once even under concurrent
     * first calls.
     */
    static class AD_REQUEST_MANAGER_CLASS_INSTANCE {
        private AD_REQUEST_MANAGER_CLASS_INSTANCE() {
        }

        private static final AdRequestManager AD_REQUEST_MANAGER = new AdRequestManager();
    }

    public static AdRequestManager getInstance() {
        return AD_REQUEST_MANAGER_CLASS_INSTANCE.AD_REQUEST_MANAGER;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private AdRequestManager() {

    }

    /**
     * 初始化操作
     */
    public void init() {
        // Sets up the database that the preload lookups, cache inserts and deletions further down
        // go through.
        AdDatabaseManager.getInstance().initDatabase();
    }

    /**
     * 开始请求广告图片
     * 默认的监听器对象、默认的图片配置选项
     *
     * @param imageView 展示的imageView
     * @param adId      广告ID
     */
    public void startLoadingImageAd(ImageView imageView, final long adId) {
        // Passing nulls makes the four-argument overload pick the listener from AdParameters and
        // the image option from the SDK configuration.
        startLoadingImageAd(imageView, adId, null, null);
    }

    /**
     * 开始请求广告图片-默认的监听器对象
     *
     * @param imageView 展示的imageView
     * @param adId      广告ID
     * @param option    图片的配置项
     */
    public void startLoadingImageAd(ImageView imageView, final long adId, ImageOption option) {

        startLoadingImageAd(imageView, adId, null, option);
    }

    /**
     * 开始请求广告图片-默认的图片配置选项
     *
     * @param imageView      展示的imageView
     * @param adId           广告ID
     * @param adListener     广告事件监听
     */
    public void startLoadingImageAd(ImageView imageView, final long adId,
                                    AdListener adListener) {

        startLoadingImageAd(imageView, adId, adListener, null);
    }

    /**
     * 开始请求广告图片
     *
     * @param imageView    展示的imageView
     * @param adId         广告ID
     * @param adListener   广告事件监听
     * @param option       图片的配置项
     */
    public void startLoadingImageAd(ImageView imageView, final long adId,
                                    AdListener adListener, ImageOption option) {

        // Checks the request against the image type and the given view before any request state is
        // created.
        AdParameters.parametersCheck(AdRequestHelper.TYPE_IMAGE, imageView);

        ImageOption adImageOption = option;
        // A null option falls back to the configured default image option. The chosen option
        // shapes the request built below and decides which preload branch is taken.
        if (adImageOption == null) {
            adImageOption = KlAdSdkLoader.getInstance().klAdConfiguration.getAdImageOption();
        }

        AdListener listener = adListener;
        // A null listener is replaced by the default from AdParameters, so the later listener
        // calls in this method have a listener to call.
        if (listener == null) {
            listener = AdParameters.getAdListener();
        }

        AdRequestHelper helper = AdRequestHelper.getInstance();
        // Guards against a second concurrent flow for the same ad ID. A duplicate is reported to
        // the listener with ERROR_REQUEST_ID_IS_REPEAT, and nothing is registered or queued.
        boolean result = helper.isValidRequest(adId);
        if (!result) {
            listener.onDataLoadAdFailed(ErrorCode.ERROR_REQUEST_ID_IS_REPEAT);
            LogUtil.i("IMAGE_AD", "当前的广告位ID正在进行下载流程");
            return;
        }

        AdRequestBean adRequestBean = new AdRequestBean();
        adRequestBean.setId(adId);
        adRequestBean.setImageView(imageView);
        adRequestBean.setAdListener(listener);
        adRequestBean.setAdType(AdRequestHelper.TYPE_IMAGE);
        adRequestBean.setAdOption(adImageOption);
        adRequestBean.setContext(KlAdSdkLoader.getInstance().getContext());
        // Stamped with elapsedRealtime, a monotonic clock counted from boot, so the value is not
        // shifted by changes to the wall clock.
        adRequestBean.setRequestCountTime(SystemClock.elapsedRealtime());
        // Every new request begins in the URL-request state, whichever branch follows.
        adRequestBean.setState(AdRequestHelper.STATE_REQUEST_URL);

        adRequestBean.setAdRequest(AdRequestUtil.getImageAdRequest(adImageOption, adId));
        // All requests share the same result callback, which routes each outcome by ad type and
        // preload flag.
        adRequestBean.setAdRequestResultCallback(adRequestResultCallback);

        // Image requests are registered with the helper before the branch. The ad ID is therefore
        // tracked both while the database is consulted and while the network request runs.
        helper.addRequest(adRequestBean);

        // Preload mode first asks the database for a cached ad. The answer arrives in
        // disposeGetResult, which shows any cached image and then starts a fresh request so that
        // the cache is refilled.
        if (adImageOption.isPreload()) {
            LogUtil.i("IMAGE_AD", "begin add request, preload !");
            AdDatabaseParametersBean adDatabaseParametersBean = new AdDatabaseParametersBean();
            adDatabaseParametersBean.setAdId(adRequestBean.getId());
            adDatabaseParametersBean.setDisposeDatabaseCallback(adDatabaseCallback);
            adDatabaseParametersBean.setAdRequestBean(adRequestBean);
            AdDatabaseManager.getInstance().getData(adDatabaseParametersBean);
        } else {
            LogUtil.i("IMAGE_AD", "begin add request, no preload !");
            // Without preload, the listener hears that loading has started and the network request
            // begins at once.
            listener.onDataLoadingStarted();
            startRequest(adRequestBean);
        }
    }

    /**
     * 开始请求音频
     *  默认的回调接口
     * @param adId                广告id
     * @param audioOption         音频广告的配置项
     */
    public void startLoadingAudioAd(final long adId, AudioOption audioOption) {

        startLoadingAudioAd(adId, null, audioOption);
    }

    /**
     * 开始请求音频
     * 默认的音频配置选项
     *
     * @param adId                广告id
     * @param requestCallback     音频广告回调接口
     */
    public void startLoadingAudioAd(final long adId, RequestCallback requestCallback) {

        startLoadingAudioAd(adId, requestCallback, null);
    }

    /**
     * 开始请求音频
     *
     * @param adId                广告id
     * @param requestCallback     音频广告回调接口
     * @param audioOption         音频广告的配置项
     */
    public void startLoadingAudioAd(final long adId, RequestCallback requestCallback, AudioOption audioOption) {

        // Audio has no view, so null is passed in its place.
        AdParameters.parametersCheck(AdRequestHelper.TYPE_AUDIO, null);

        RequestCallback callback = requestCallback;
        // A null callback is replaced by the default from AdParameters, so the duplicate check and
        // later stages can always report through it.
        if (callback == null) {
            callback = AdParameters.getRequestCallback();
        }


        AudioOption adAudioOption = audioOption;
        if (adAudioOption == null) {
            adAudioOption = KlAdSdkLoader.getInstance().klAdConfiguration.getAdAudioOption();
        }

        AdRequestHelper helper = AdRequestHelper.getInstance();
        // Same duplicate-ID guard as for images, but the error is reported through onError on the
        // audio callback.
        boolean result = helper.isValidRequest(adId);
        if (!result) {
            callback.onError(ErrorCode.ERROR_REQUEST_ID_IS_REPEAT);
            LogUtil.i("com.pelvolio.ad.sdk", "当前的广告位ID正在进行下载流程");
            return;
        }

        AdRequestBean adRequestBean = new AdRequestBean();
        adRequestBean.setId(adId);
        adRequestBean.setContext(KlAdSdkLoader.getInstance().getContext());
        adRequestBean.setRequestCallback(callback);
        adRequestBean.setAdOption(adAudioOption);
        adRequestBean.setAdType(AdRequestHelper.TYPE_AUDIO);
        adRequestBean.setState(AdRequestHelper.STATE_REQUEST_URL);
        adRequestBean.setRequestCountTime(SystemClock.elapsedRealtime());

        adRequestBean.setAdRequest(AdRequestUtil.getAudioAdRequest(adAudioOption, adId));
        adRequestBean.setAdRequestResultCallback(adRequestResultCallback);

        // In preload mode the bean is not registered with the helper here. Within this class it is
        // registered only when startPreloadRequest runs, for example after playback ends via
        // playEndToStartLoadingAudioAd.
        if (adAudioOption.isPreload()) {
            AdDatabaseParametersBean adDatabaseParametersBean = new AdDatabaseParametersBean();
            adDatabaseParametersBean.setAdId(adRequestBean.getId());
            adDatabaseParametersBean.setAdType(AdRequestHelper.TYPE_AUDIO);
            adDatabaseParametersBean.setDisposeDatabaseCallback(adDatabaseCallback);
            adDatabaseParametersBean.setAdRequestBean(adRequestBean);
            AdDatabaseManager.getInstance().getData(adDatabaseParametersBean);
        } else {
            // Without preload, the ID is registered and the network request starts immediately.
            helper.addRequest(adRequestBean);
            startRequest(adRequestBean);
        }

    }


    public void closeRequestAd() {
    }


    /**
     * 开始预加载在播预加载请求音频广告接口
     *
     * @param adRequestBean
     */
    private void startPreloadRequest(AdRequestBean adRequestBean) {
        // Resets the start time so the new attempt is measured from now rather than from the
        // original request. The ID is then registered again and the pipeline restarted.
        adRequestBean.setRequestCountTime(SystemClock.elapsedRealtime());
        AdRequestHelper helper = AdRequestHelper.getInstance();
        helper.addRequest(adRequestBean);
        startRequest(adRequestBean);
    }

    /**
     * 每一次播放结束了需要调用这个重新预加载在播预加载请求音频广告接口
     *
     * @param adRequestBean
     */
    public void playEndToStartLoadingAudioAd(AdRequestBean adRequestBean) {
        // A null bean is ignored. Otherwise the same bean, with its option and callbacks, is
        // reused for a new preload request.
        if (adRequestBean != null) {
            startPreloadRequest(adRequestBean);
        }
    }

    /**
     * Receives the results of local-file reads and removals started by showPreloadImage,
     * playPreloadAudio and disposeDeleteResult.
     */
    private AdLocalFileCallback adLocalFileCallback = new AdLocalFileCallback() {
        @Override
        public void readImageAdResult(AdDatabaseBean adDatabaseBean, AdRequestBean adRequestBean, Object object) {
            // Shows the cached bitmap together with the request and response stored in the
            // database record, so the displayed ad is paired with the data it was downloaded
            // under.
            AdImageShow show = new AdImageShow();
            show.showImage(adRequestBean, adDatabaseBean.getAdReportBean().getAdRequest(), adDatabaseBean.getAdReportBean().getAdResponse(), (Bitmap) object);
            // Removes the record that was just shown and then starts a new request. In preload
            // mode the image that request downloads is saved by saveReportData as the next cached
            // ad.
            AdDatabaseParametersBean adDatabaseParametersBean = new AdDatabaseParametersBean();
            adDatabaseParametersBean.setAdId(adRequestBean.getId());
            adDatabaseParametersBean.setAdType(AdRequestHelper.TYPE_IMAGE);
            adDatabaseParametersBean.setDisposeDatabaseCallback(adDatabaseCallback);
            AdDatabaseManager.getInstance().deleteData(adDatabaseParametersBean);

            adRequestBean.getAdListener().onDataLoadingStarted();
            // 开启下一个请求
            AdRequestManager.this.startRequest(adRequestBean);
        }

        @Override
        public void readAudioAdResult(AdDatabaseBean adDatabaseBean, AdRequestBean adRequestBean, Object object) {
            // The object is the local file path, or null when no path was found.
            String path = (String) object;
            if (path != null) {
                File localFile = new File(path);
                // File.length returns 0 for a missing file as well as for an empty one. In both
                // cases the file entry is deleted and the default audio plays instead.
                if (localFile.length() > 0) {
                    PlayerManager.getInstance(adRequestBean.getContext()).playCacheAudio(path, adRequestBean, adDatabaseBean);
                } else {
                    Log.d("AD_AUDIO", "本地音频文件不存在，被手动删除了");
                    localFile.delete();
                    playDefaultAudio(adRequestBean);
                }
            } else {
                playDefaultAudio(adRequestBean);
            }
        }

        @Override
        public void deleteAudioAdResult(AdRequestBean adRequestBean) {
            // After a preloaded audio file is removed, a new preload request starts to fetch the
            // next ad. Non-preload requests stop here.
            if (adRequestBean != null && adRequestBean.getAdOption().isPreload()) {
                playEndToStartLoadingAudioAd(adRequestBean);
            }
        }
    };

    /**
     * Receives database results: lookups from the two start methods, and deletions from
     * readImageAdResult and deletePreloadAudioData.
     */
    private AdDatabaseCallback adDatabaseCallback = new AdDatabaseCallback() {
        @Override
        public void disposeGetResult(AdRequestBean adRequestBean, Object object) {
            // The object is the cached record or null. The show and play helpers treat null as no
            // cached ad.
            if (adRequestBean.getAdType() == AdRequestHelper.TYPE_IMAGE) {
                AdDatabaseBean adDatabaseBean = (AdDatabaseBean) object;
                showPreloadImage(adRequestBean, adDatabaseBean);
            } else if (adRequestBean.getAdType() == AdRequestHelper.TYPE_AUDIO) {
                AdDatabaseBean adDatabaseBean = (AdDatabaseBean) object;
                playPreloadAudio(adRequestBean, adDatabaseBean);
            }
        }

        @Override
        public void disposeDeleteResult(long adId, int adType, Object object, Object object1) {
            // Only audio deletions that returned the deleted record go on to remove the local
            // file. Object1 is cast back to the request bean supplied with the delete parameters.
            if (adType == AdRequestHelper.TYPE_AUDIO && object != null) {
                LogUtil.i("AD_AUDIO", "reportPlayEnd disposeDeleteResult");
                AdDatabaseBean adDatabaseBean = (AdDatabaseBean) object;
                AdLocalFileParametersBean adLocalFileParametersBean = new AdLocalFileParametersBean();
                adLocalFileParametersBean.setFileName(adDatabaseBean.getFileName());
                adLocalFileParametersBean.setAdRequestBean((AdRequestBean) object1);
                adLocalFileParametersBean.setAdType(AdRequestHelper.TYPE_AUDIO);
                adLocalFileParametersBean.setAdLocalFileCallback(adLocalFileCallback);
                // The removal result returns through deleteAudioAdResult, which may start the next
                // preload request.
                AdLocalFileManager.getInstance().removeFile(adLocalFileParametersBean);
            }
        }
    };

    /**
     * Shows a freshly downloaded bitmap with the request and response held on the bean itself,
     * whereas the cached path uses the values stored in the database record.
     */
    private void showImage(Bitmap bitmap, AdRequestBean adRequestBean) {
        AdImageShow show = new AdImageShow();
        show.showImage(adRequestBean, adRequestBean.getAdRequest(), adRequestBean.getAdResponse(), bitmap);
    }

    private void showPreloadImage(AdRequestBean adRequestBean, AdDatabaseBean adDatabaseBean) {
        // When a cached record exists, the bitmap is read from its local file and the flow
        // continues in readImageAdResult.
        if (adDatabaseBean != null) {
            AdLocalFileParametersBean adLocalFileParametersBean = new AdLocalFileParametersBean();
            adLocalFileParametersBean.setAdDatabaseBean(adDatabaseBean);
            adLocalFileParametersBean.setAdRequestBean(adRequestBean);
            adLocalFileParametersBean.setAdType(AdRequestHelper.TYPE_IMAGE);
            adLocalFileParametersBean.setAdLocalFileCallback(adLocalFileCallback);
            adLocalFileParametersBean.setFileName(adDatabaseBean.getFileName());
            AdLocalFileManager.getInstance().getBitmap(adLocalFileParametersBean);
        } else {
            // With no cached ad, the show helper is called with null request, response and bitmap.
            // The listener is then told loading started and a network request begins.
            AdImageShow show = new AdImageShow();
            show.showImage(adRequestBean, null, null, null);
            adRequestBean.getAdListener().onDataLoadingStarted();
            startRequest(adRequestBean);
        }
    }

    /**
     * Acts only when the option is an AudioOption; for any other option type the method does
     * nothing.
     */
    public void playDefaultAudio(AdRequestBean adRequestBean) {
        BaseOption baseOption = adRequestBean.getAdOption();
        if (baseOption instanceof AudioOption) {
            int defaultResId = ((AudioOption)baseOption).getDefaultAudioResId();
            // A resource ID of 0 means no default audio is configured. The player is then given
            // ERROR_PLAY_NO_RES and a preload request is started.
            if (defaultResId != 0) {
                PlayerManager.getInstance(adRequestBean.getContext()).playDefaultAudio(defaultResId, adRequestBean);
            } else {
                PlayerManager.getInstance(adRequestBean.getContext()).onPlayError(ErrorCode.ERROR_PLAY_NO_RES);
                startPreloadRequest(adRequestBean);
            }
        }
    }

    private void playPreloadAudio(AdRequestBean adRequestBean, AdDatabaseBean adDatabaseBean) {
        // A cached record leads to resolving the audio file path, which continues in
        // readAudioAdResult. Without a record, the default audio plays.
        if (adDatabaseBean != null) {
            AdLocalFileParametersBean adLocalFileParametersBean = new AdLocalFileParametersBean();
            adLocalFileParametersBean.setAdDatabaseBean(adDatabaseBean);
            adLocalFileParametersBean.setAdRequestBean(adRequestBean);
            adLocalFileParametersBean.setAdType(AdRequestHelper.TYPE_AUDIO);
            adLocalFileParametersBean.setAdLocalFileCallback(adLocalFileCallback);
            adLocalFileParametersBean.setFileName(adDatabaseBean.getFileName());
            AdLocalFileManager.getInstance().getAudioPath(adLocalFileParametersBean);
        } else {
            playDefaultAudio(adRequestBean);
        }
    }

    /**
     * 删除本地音频文件
     *
     * @param adId            广告ID
     * @param adRequestBean   请求广告类
     */
    public void deletePreloadAudioData(long adId, AdRequestBean adRequestBean) {
        // Starts a chain: the database delete triggers disposeDeleteResult, which removes the
        // file, and the resulting deleteAudioAdResult starts a new preload request when the option
        // preloads.
        AdDatabaseParametersBean adDatabaseParametersBean = new AdDatabaseParametersBean();
        adDatabaseParametersBean.setAdId(adId);
        adDatabaseParametersBean.setAdRequestBean(adRequestBean);
        adDatabaseParametersBean.setAdType(AdRequestHelper.TYPE_AUDIO);
        adDatabaseParametersBean.setDisposeDatabaseCallback(adDatabaseCallback);
        AdDatabaseManager.getInstance().deleteData(adDatabaseParametersBean);
    }

    /**
     * Packs the request and response into a report bean and stores it under the ad ID with the
     * downloaded file name. A later cached show reads them back from this record.
     */
    private void saveReportData(AdRequestBean adRequestBean) {
        AdReportBean adReportBean = new AdReportBean();
        adReportBean.setAdRequest(adRequestBean.getAdRequest());
        adReportBean.setAdResponse(adRequestBean.getAdResponse());
        AdDatabaseBean adDatabaseBean = new AdDatabaseBean();
        adDatabaseBean.setId(adRequestBean.getId());
        adDatabaseBean.setFileName(adRequestBean.getFileName());
        adDatabaseBean.setAdReportBean(adReportBean);

        AdDatabaseParametersBean adDatabaseParametersBean = new AdDatabaseParametersBean();
        adDatabaseParametersBean.setAdId(adRequestBean.getId());
        adDatabaseParametersBean.setAdType(adRequestBean.getAdType());
        adDatabaseParametersBean.setAdDatabaseBean(adDatabaseBean);
        adDatabaseParametersBean.setAdRequestBean(adRequestBean);
        AdDatabaseManager.getInstance().insertData(adDatabaseParametersBean);
    }

    /**
     * Routes the outcome of each network stage, covering URL requests, image downloads and audio
     * downloads, by ad type and preload flag.
     */
    private AdRequestResultCallback adRequestResultCallback = new AdRequestResultCallback() {
        @Override
        public void requestUrlResult(boolean result, AdRequestBean adRequestBean, Object object) {
            AdRequestHelper helper = AdRequestHelper.getInstance();
            int adType = adRequestBean.getAdType();
            LogUtil.i("IMAGE_AD", "AdRequestResultCallback: type = " + adType);
            // A success that arrives after the helper marks the ID as timed out takes the failure
            // branch.
            if (result && !helper.isTimeOut(adRequestBean.getId())) {
                helper.addRequestUrlResult(adRequestBean);

                switch (adType) {
                    case AdRequestHelper.TYPE_IMAGE:
                        LogUtil.i("IMAGE_AD", "AdRequestResultCallback: request url image success !");
                        // 如果是预加载模式下，只是下载，不做回调，直接进入下一个请求
                        if (adRequestBean != null) {
                            // In preload mode the listener is not told about the data; the request
                            // only moves on so the result can be downloaded and stored.
                            if (!adRequestBean.getAdOption().isPreload()) {
                                LogUtil.i("IMAGE_AD", "AdRequestResultCallback: request url image success ! call back !");
                                adRequestBean.getAdListener()
                                        .onGetAdData(adRequestBean.getAdRequest(), adRequestBean.getAdResponse());
                            }
                            // The bean is queued again in both modes so the pipeline continues
                            // with it.
                            startRequest(adRequestBean);
                        }
                        break;
                    case AdRequestHelper.TYPE_AUDIO:
                        LogUtil.i("IMAGE_AD", "AdRequestResultCallback: request url audio success !");

                        // 如果是预加载模式下，只是下载，不做回调，直接进入下一个请求
                        if (adRequestBean != null) {
                            if (!adRequestBean.getAdOption().isPreload()) {
                                LogUtil.i("IMAGE_AD", "AdRequestResultCallback: request url audio success ! call back !");
                                adRequestBean.getRequestCallback()
                                        .onSuccess(adRequestBean.getAdRequest(), adRequestBean.getAdResponse());
                            }

                            // For audio, requestUrlAudioResult decides between continuing to
                            // download and playing the URL online.
                            requestUrlAudioResult(adRequestBean, helper);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Both real failures and late successes report ERROR_TIME_OUT and then free the ad
                // ID, so a new request for it passes the duplicate guard.
                switch (adType) {
                    case AdRequestHelper.TYPE_AUDIO:
                        if (adRequestBean.getRequestCallback() != null) {
                            LogUtil.i("IMAGE_AD", "AdRequestResultCallback: request audio url error ! call back");
                            adRequestBean.getRequestCallback().onError(ErrorCode.ERROR_TIME_OUT);
                        }
                        break;
                    default:
                        if (adRequestBean.getAdListener() != null) {
                            LogUtil.i("IMAGE_AD", "AdRequestResultCallback: request image url error ! call back");
                            adRequestBean.getAdListener().onDataLoadAdFailed(ErrorCode.ERROR_TIME_OUT);
                        }
                        break;
                }
                helper.removeRequest(adRequestBean.getId());
            }
        }

        @Override
        public void downloadImageResult(boolean result, AdRequestBean adRequestBean, Object object) {
            LogUtil.i("IMAGE_AD", "AdRequestResultCallback: downloadImageResult isSuccess = " + result);
            // On failure the object carries the error code as an Integer.
            if (result) {
                if (!AdRequestHelper.getInstance().isTimeOut(adRequestBean.getId())) {
                    LogUtil.i("IMAGE_AD", "AdRequestResultCallback: downloadImageResult success ");
                    if (!adRequestBean.getAdOption().isPreload()) {
                        LogUtil.i("IMAGE_AD", "AdRequestResultCallback: downloadImageResult success is not preload");
                        // The view is read through a reference. If that yields null, the bitmap is
                        // dropped without any listener callback.
                        ImageView imageView = adRequestBean.getImageView().get();
                        if (imageView != null) {
                            LogUtil.i("IMAGE_AD", "AdRequestResultCallback: downloadImageResult success image is not null ");
                            // The display work is posted to the view, so it runs on the Android UI
                            // thread that owns the view rather than on the worker thread
                            // delivering this result.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (object != null) {
                                        LogUtil.i("IMAGE_AD", "AdRequestResultCallback: downloadImageResult success show");
                                        showImage((Bitmap) object, adRequestBean);
                                    }
                                }
                            });
                        }
                    } else {
                        LogUtil.i("IMAGE_AD", "AdRequestResultCallback: downloadImageResult success preload save data !");
                        // Preload downloads are stored in the database instead of shown, which
                        // makes them available to the next preload lookup.
                        saveReportData(adRequestBean);
                    }

                } else {
                    // For a timed-out download, only non-preload requests tell the listener; a
                    // preload request ends silently.
                    if (!adRequestBean.getAdOption().isPreload()) {
                        if (adRequestBean.getAdListener() != null) {
                            adRequestBean.getAdListener().onDataLoadAdFailed(ErrorCode.ERROR_TIME_OUT);
                        }
                    }
                }
            } else {
                LogUtil.i("IMAGE_AD", "AdRequestResultCallback: downloadImageResult error call back");
                adRequestBean.getAdListener().onDataLoadAdFailed((Integer) object);
            }
            // Every download outcome frees the ad ID, whichever branch ran.
            AdRequestHelper.getInstance().removeRequest(adRequestBean.getId());
        }

        @Override
        public void downloadAudioResult(boolean result, AdRequestBean adRequestBean, Object object) {
            if (result) {
                if (!AdRequestHelper.getInstance().isTimeOut(adRequestBean.getId())) {
                    LogUtil.i("AD_AUDIO", "下载音频成功---" + adRequestBean.getId());
                    // Once on time, audio downloads are saved in both modes, unlike images, which
                    // are saved only when preloading.
                    saveReportData(adRequestBean);
                } else {
                    if (!adRequestBean.getAdOption().isPreload()) {
                        if (adRequestBean.getRequestCallback() != null) {
                            adRequestBean.getRequestCallback().onError(ErrorCode.ERROR_TIME_OUT);
                        }
                    }
                    LogUtil.i("AD_AUDIO", "下载音频失败---超时");
                }
            } else {
                // On failure the object is the Integer error code passed straight to the callback.
                adRequestBean.getRequestCallback().onError((Integer) object);
                LogUtil.i("AD_AUDIO", "下载音频失败---");
            }
            AdRequestHelper.getInstance().removeRequest(adRequestBean.getId());
        }
    };

    /**
     * 请求成功之后获取广告数据，处理事件
     *
     * @param adRequestBean
     * @param helper
     */
    private void requestUrlAudioResult(AdRequestBean adRequestBean, AdRequestHelper helper) {
        // isPrepareLoad decides between queuing the bean again for the download stage and playing
        // the audio URL online straight away.
        if (PreLoadAudioUtil.isPrepareLoad(adRequestBean)) {
            LogUtil.i("com.pelvolio.ad.sdk", "预加载模式请求成功即将进入下载音频Url流程");
            startRequest(adRequestBean);
        } else {
            String audioUrl = PreLoadAudioUtil.getAudioUrl(adRequestBean);
            // An empty or missing audio URL is reported as ERROR_DATA_NULL and the ID is freed.
            if (StringUtil.isEmpty(audioUrl)) {
                adRequestBean.getRequestCallback().onError(ErrorCode.ERROR_DATA_NULL);
                helper.removeRequest(adRequestBean.getId());
            } else {
                // 在线播放
                PlayerManager.getInstance(adRequestBean.getContext()).playLineAudio(audioUrl, adRequestBean);
                // The ID is freed as soon as playback is handed to the player, so the same ad ID
                // can be requested again while it plays.
                helper.removeRequest(adRequestBean.getId());
            }
        }
    }

    /**
     * Each call submits two tasks, a producer built with this bean and a consumer, both bound to
     * the shared requestQueue. The consumer receives only the queue, not this bean, so the queue
     * decides which job it handles.
     */
    private void startRequest(AdRequestBean adRequestBean) {
        // 生产者提供任务数据
        AdRequestProducer producer = new AdRequestProducer(requestQueue, adRequestBean);
        executorService.execute(producer);
        // 消费者消费任务
        AdRequestConsumer consumer = new AdRequestConsumer(requestQueue);
        executorService.execute(consumer);

    }
}
