/*
 * Image view that fetches and shows an image ad for an ad place. showAdView checks its input and
 * reports failures through the AdListener, then builds or reuses an AdRequest cached per ad place
 * id. Without preloading, it cancels this view's pending requests, asks the network, and hands the
 * response to RequestNetUtil for display. With preloading, it first shows the picture cached by
 * AdFileStoreUtil, reports it using the stored request and response, and deletes it, then lets
 * PlayerImageAdRequestManager prepare the next ad.
 */
package com.pelvolio.ad.sdk.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.engine.api.entity.AdResult;
import com.pelvolio.ad.engine.api.entity.AdZone;
import com.pelvolio.ad.engine.api.entity.Channel;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.engine.api.entity.User;
import com.pelvolio.ad.sdk.core.bean.AbsAdImageBean;
import com.pelvolio.ad.sdk.core.bean.AdActivityBean;
import com.pelvolio.ad.sdk.core.bean.AdImageBean;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.listener.GeneralCallback;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;
import com.pelvolio.ad.sdk.core.personal.Constants;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 展现一张图片广告
 *
 */
public class AdView extends ImageView {

    /**
     * Tag on every network request from this view, so adNoPreload can cancel only this view's
     * pending requests before starting a new one.
     */
    private String mTag = "adView";

    private AdRequest adRequest;

    private static final String LOG_TAG = "com.pelvolio.ad.sdk";

    /**
     * Per-view cache keyed by ad place id. Reused requests get the current channel and user on
     * every call, but their device and picture-size config are set only when the request is first
     * created.
     */
    private Map<Long,AdRequest> sAdRequestMap = new ConcurrentHashMap<Long,AdRequest>();
    PlayerImageAdRequestManager playerImageAdRequestManager;

    public AdView(Context context) {
        super(context);
        if (null == playerImageAdRequestManager) {
            playerImageAdRequestManager = new PlayerImageAdRequestManager();
        }
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (null == playerImageAdRequestManager) {
            playerImageAdRequestManager = new PlayerImageAdRequestManager();
        }
    }

    /**
     * A missing uid is sent as "0", for example when no user is signed in to the loader.
     */
    private AdRequest getAdRequest(AbsAdImageBean bean) {
        long adPlaceId = bean.getAdPlaceId();
        String uid = bean.getUid();
        Channel channel = new Channel();
        String channelId = KlAdSdkLoader.getInstance().getChannel();
        channel.setChannelId(channelId);
        if (sAdRequestMap.containsKey(adPlaceId)) {
            //根据广告位ID获取缓存中的request对象
            AdRequest request = sAdRequestMap.get(adPlaceId);
            //修改请求中的channel
            request.setChannel(channel);
            if (StringUtil.isEmpty(uid)) {
                uid = "0";
            }
            if (sAdRequestMap.get(adPlaceId) != null) {
                sAdRequestMap.get(adPlaceId).setUser(new User(uid));
            }
            return request;
        } else {
            //新建request对象
            AdRequest request = new AdRequest();
            if (StringUtil.isEmpty(uid)) {
                uid = "0";
            }
            request.setChannel(channel);
            request.setUser(new User(uid));
            // getDevice already stores the device on the request, so this setDevice stores the
            // same object a second time.
            request.setDevice(getDevice(request));
            AdZone adZone = new AdZone(adPlaceId);
            request.setAdZone(adZone);
            // Size config is added only when both dimensions are positive; for example, 720 by
            // 1280 becomes {"picWidth":"720","picHeight":"1280"}.
            if (bean.getAdOption() != null && bean.getAdOption().getAdPicWidth() > 0 && bean.getAdOption().getAdPicHeight() > 0) {

                Map map = new HashMap();
                map.put("picWidth", String.valueOf(bean.getAdOption().getAdPicWidth()));
                map.put("picHeight", String.valueOf(bean.getAdOption().getAdPicHeight()));

                request.setConfig(map);
            }

            // Later calls for the same place id return this same object, changed in place.
            sAdRequestMap.put(adPlaceId, request);
            return request;
        }
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    private Device getDevice(AdRequest request) {

        Device device = new Device();
        KlAdSdkLoader instance = KlAdSdkLoader.getInstance();
        device.setDeviceId(DeviceUtil.getUdid(instance.getContext()));
        device.setDeviceType(instance.getDeviceType());
        device.setOsType(Device.OsType.ANDROID);
        device.setAppId(instance.getAppId());
        device.setOsVersion(instance.getOsVersion());
        device.setAppVersion(instance.getAppVersion());
        device.setSdkVersion(Constants.SDK_VERSION);

        request.setDevice(device);
        return device;
    }

    /**
     * @param bean AbsAdImageBean:广告动作行为接口
     */
    public void showAdView(final AbsAdImageBean bean, final AdListener listener) {
        if(listener == null){
            return;
        }
        listener.onDataLoadingStarted();

        KlAdSdkLoader instance = KlAdSdkLoader.getInstance();
        if(!instance.isInitAppId()){
            listener.onDataLoadAdFailed(ErrorCode.ERROR_APP_ID_NULL);
            return;
        }
        if((bean instanceof AdImageBean) && ((AdImageBean)bean).getView() == null){
            listener.onDataLoadAdFailed(ErrorCode.ERROR_AD_VIEW_GROUP_ISNULL);
            return;
        }
        if((bean instanceof AdActivityBean) && ((AdActivityBean)bean).getActivity() == null){
            listener.onDataLoadAdFailed(ErrorCode.ERROR_AD_VIEW_GROUP_ISNULL);
            return;
        }
        if (bean.getAdPlaceId() == -1) {
            listener.onDataLoadAdFailed(ErrorCode.ERROR_AD_PLACE_ID);
            return;
        }
        //设置用户ID
        bean.setUid(instance.getUserId());
        adRequest = getAdRequest(bean);
        if (adRequest == null) {
            listener.onDataLoadAdFailed(ErrorCode.ERROR_AD_PLACE_ID);
            return;
        }

        // With no ad option, nothing happens after onDataLoadingStarted; isLoadNextAD chooses
        // preloading.
        if (bean != null && bean.getAdOption() != null) {
            if (bean.getAdOption().isLoadNextAD()) {
                adPreload(bean, listener);
            } else {
                PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(false);
                adNoPreload(bean, listener);
            }
        }
    }

    //非预加载
    private void adNoPreload(final AbsAdImageBean bean, final AdListener listener) {
        //取消网络请求
        VolleyManager.getInstance(getContext()).cancelAllRequest(mTag);
        // Show-end is set to false before this request and back to true on every failure path. A
        // result that is not an AdResult and an onError both report code 4, and an exception
        // reports -1.
        RequestNetUtil.getInstance().requestAd(getContext(), adRequest, new GeneralCallback() {
            @Override
            public void onResult(Object response) {
                if (response instanceof AdResult) {
                    AdResponse adResponse = ((AdResult) response).getResult();
                    if (null != listener) {
                        // The raw response goes to the listener before showSuccessImg renders it.
                        listener.onGetAdData(adRequest, adResponse);
                    }
                    RequestNetUtil.getInstance().showSuccessImg(bean, adResponse, AdView.this, adRequest, listener, getContext());
                }else{
                    listener.onDataLoadAdFailed(4);
                    PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
                }
            }

            @Override
            public void onError(int errorCode) {
                listener.onDataLoadAdFailed(4);
                PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
            }

            @Override
            public void onException(Throwable throwable) {
                listener.onDataLoadAdFailed(-1);
                PlayerImageAdRequestManagerHelper.getInstance().setShowEnd(true);
            }
        }, mTag);
    }

    //预加载
    private void adPreload(AbsAdImageBean bean, AdListener listener) {
        //先展示本次的广告数据：直接从本地获取文件以及网络请求暂存的数据来渲染
        showPreload(bean, listener);
        //执行下次的广告预加载的数据准备工作
        playerImageAdRequestManager.init(bean, adRequest, listener, getContext(), this);
    }

    /**
     * With no cached file, the bean shows a null bitmap and no show callback, click handler or
     * display report follows. decodeFile gives null if the file cannot be decoded, and that null
     * is passed to bean.show.
     */
    private void showPreload(AbsAdImageBean bean, AdListener listener) {
        //从本地取出数据渲染
        String path = AdFileStoreUtil.getInstance().getAdFilePath(AdFileStoreUtil.AD_TYPE_PIC);

        if (TextUtils.isEmpty(path)) {
            //缺省图
            bean.show(getContext(), null, this, bean.getAdOption());
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            bean.show(getContext(), bitmap, this, bean.getAdOption());
            listener.onAdViewShow(1);
            // The report pair is null if either stored object could not be read; then the picture
            // is shown without a click handler or display report.
            Object[] adReport = AdFileStoreUtil.getInstance().getAdReport(AdFileStoreUtil.AD_TYPE_PIC);
            if (adReport != null && adReport.length > 0) {
                AdRequest request = (AdRequest) adReport[0];
                AdResponse response = (AdResponse) adReport[1];
                setAdOnClick(this, request, response, listener);
                reportAdPicDisplay(getContext(), request, response);
            }
            // The cached picture is deleted after it has been shown and reported.
            AdFileStoreUtil.getInstance().deleteAdFile(AdFileStoreUtil.AD_DIR_TYPE_COMMON, AdFileStoreUtil.AD_TYPE_PIC);
        }
    }

    private void setAdOnClick(final ImageView imageView, final AdRequest adRequest, final AdResponse adResponse, final AdListener listener) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first creative is used; with no creatives the click is ignored, and no
                // click log is sent.
                if (ListUtils.equalsNull(adResponse.getAdCreative())) {
                    return;
                }

                AdCreative adCreative = adResponse.getAdCreative().get(0);
                AdEngineLogServiceImpl logServiceImpl = new AdEngineLogServiceImpl(VolleyManager.getInstance(imageView.getContext()).getRequestQueue(), "");
                logServiceImpl.clicklog(adRequest, adResponse, adCreative);

                String clickUrl = adCreative.getClickUrl();
                String clickMonitorUrl = adCreative.getClickMonitorUrl();
                if (!StringUtil.isEmpty(clickMonitorUrl)) {
                    logServiceImpl.sendGetRequest(clickMonitorUrl);
                }
                // An empty or null click URL reaches the listener as "".
                if(StringUtil.isEmpty(clickUrl)){
                    listener.onAdViewClick("");
                }else{
                    listener.onAdViewClick(clickUrl);
                }

            }
        });
    }

    /**
     * Logs a page view for the first creative and then sends a GET to its page-view monitor URL
     * when one is set; a response with no creatives is not reported.
     */
    private void reportAdPicDisplay(Context context, AdRequest adRequest, AdResponse adResponse) {
        AdEngineLogServiceImpl logServiceImpl = new AdEngineLogServiceImpl(VolleyManager.getInstance(context).getRequestQueue(), "");
        if (ListUtils.equalsNull(adResponse.getAdCreative())) {
            return;
        }
        AdCreative adCreative = adResponse.getAdCreative().get(0);
        //广告展现上报
        logServiceImpl.pvlog(adRequest, adResponse, adCreative);
        String pvUrl = adCreative.getPvMonitorUrl();
        if (!TextUtils.isEmpty(pvUrl)) {
            // 处理广告展现监测信息
            logServiceImpl.sendGetRequest(pvUrl);
        }
    }


}
