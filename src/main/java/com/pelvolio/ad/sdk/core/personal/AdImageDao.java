/*
 * Builds and sends image ad requests. One AdRequest per ad place id is created on first use, with
 * device details and ad zone, then cached and reused, with only its user replaced on each call.
 * requestAdData checks the callback, SDK app id and place id in turn, reporting the first failure
 * through the callback, and otherwise hands the request to RequestNetUtil with the SDK context and
 * slot id.
 */
package com.pelvolio.ad.sdk.core.personal;

import android.content.Context;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdZone;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.engine.api.entity.User;
import com.pelvolio.ad.sdk.core.bean.AbsAdImageBean;
import com.pelvolio.ad.sdk.core.listener.AdCallback;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.util.DeviceUtil;
import com.pelvolio.ad.sdk.core.util.RequestNetUtil;
import com.pelvolio.ad.sdk.core.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * @ClassName: AdImageDao
 * @Description: 图片广告获取类
 */
public class AdImageDao {

	private static AdImageDao instance;

	/**
	 * Cache of built requests keyed by ad place id; this class never removes entries, so device
	 * details stay as first built.
	 */
	private Map<Long, AdRequest> sAdRequestMap = new ConcurrentHashMap<Long, AdRequest>();

	private AdImageDao() {
	}

	public static AdImageDao getInstance() {
		if (instance == null) {
			synchronized (AdImageDao.class) {
				if (instance == null) {
					instance = new AdImageDao();
				}
			}
		}
		return instance;
	}

	/**
	 * An empty uid becomes "0" on both paths. Example: a first call for place 7 with uid "" builds
	 * a request with user "0" and caches it; a later call with "42" reuses it and swaps in user
	 * 42.
	 */
	private AdRequest getAdRequest(Long adPlaceId, String uid) {

		AdRequest adRequest;
		if (sAdRequestMap.containsKey(adPlaceId)) {

			if (StringUtil.isEmpty(uid)) {
				uid = "0";
			}

			adRequest = sAdRequestMap.get(adPlaceId);

			if (adRequest != null) {
				adRequest.setUser(new User(uid));
			}

		} else {
			adRequest = new AdRequest();
			if (StringUtil.isEmpty(uid)) {
				uid = "0";
			}
			adRequest.setUser(new User(uid));

			Device device = getDevice(adRequest);
			adRequest.setDevice(device);

			AdZone adZone = new AdZone(adPlaceId);
			adRequest.setAdZone(adZone);

			sAdRequestMap.put(adPlaceId, adRequest);
		}

		return adRequest;
	}

	/**
	 * Reads id, app id, OS and app versions from KlAdSdkLoader and its context, so the loader must
	 * be set up before the first request for a place.
	 */
	private Device getDevice(AdRequest adRequest) {

		Device device = new Device();

		KlAdSdkLoader adSdkLoader = KlAdSdkLoader.getInstance();

		device.setDeviceId(DeviceUtil.getUdid(adSdkLoader.getContext()));
		device.setDeviceType(Device.DeviceType.APP);
		device.setOsType(Device.OsType.ANDROID);
		device.setAppId(adSdkLoader.getAppId());
		device.setOsVersion(adSdkLoader.getOsVersion());
		device.setAppVersion(
				DeviceUtil.getVersion(KlAdSdkLoader.getInstance().getContext()));
		// The SDK version comes from the request object rather than the loader.
		device.setSdkVersion(adRequest.getVersion());

		adRequest.setDevice(device);

		return device;
	}

	/**
	 * 请求广告
	 * 
	 * @param bean
	 *            广告请求参数
	 * @param callback
	 *            广告请求回调接口
	 * @param slotId
	 */
	public void requestAdData(AbsAdImageBean bean, AdCallback callback,
			String slotId) {

		// With no callback there is nowhere to report errors, so the call returns silently.
		if (callback == null) {
			return;
		}

		KlAdSdkLoader adSdkLoader = KlAdSdkLoader.getInstance();
		if (!adSdkLoader.isInitAppId()) {
			callback.onError(ErrorCode.ERROR_APP_ID_NULL);
			return;
		}

		// -1 marks an unset place id and is reported as an ad place error before any request is
		// built.
		if (bean.getAdPlaceId() == -1L) {
			callback.onError(ErrorCode.ERROR_AD_PLACE_ID);
			return;
		}

		long adPlaceId = bean.getAdPlaceId();
		String uid = bean.getUid();

		AdRequest adRequest = getAdRequest(adPlaceId, uid);
		if (adRequest == null) {
			callback.onError(ErrorCode.ERROR_AD_PLACE_ID);
			return;
		}
		Context context = adSdkLoader.getContext();

		RequestNetUtil.getInstance().requestAd(context, adRequest, callback,
				slotId);

	}
}
