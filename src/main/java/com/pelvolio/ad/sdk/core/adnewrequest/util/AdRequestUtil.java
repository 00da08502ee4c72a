/*
 * Builds engine AdRequest objects for image and audio ad slots, and also offers helpers for the
 * app's version code and for turning a string into an MD5 hex cache key. Both request builders
 * take the channel, user id and device values from the shared KlAdSdkLoader instance, and they
 * fill the channel, user, device and ad zone in the same order. getDevice attaches the Device to
 * the request and also returns it. Only the image builder adds extra config, a size hint.
 * hashKeyForDisk hands its digest to bytesToHexString, and falls back to String.hashCode when MD5
 * is unavailable.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdZone;
import com.pelvolio.ad.engine.api.entity.Channel;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.engine.api.entity.User;
import com.pelvolio.ad.sdk.core.adnewrequest.option.AudioOption;
import com.pelvolio.ad.sdk.core.adnewrequest.option.ImageOption;
import com.pelvolio.ad.sdk.core.personal.Constants;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.util.DeviceUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求广告相关的帮助类
 * 
 */
public class AdRequestUtil {
	
	
	/**
	 * 根据 {@link ImageOption}及广告位 id 生成 {@link AdRequest}
	 * @param imgOption
	 * @param adZoneId
	 * @return
	 */
	public static AdRequest getImageAdRequest(ImageOption imgOption, long adZoneId) {

        // The channel, user id and device fields are all read from this loader at call time, so
        // the request reflects whatever the loader holds right now.
        KlAdSdkLoader adSdkLoader = KlAdSdkLoader.getInstance();

        // AdChannel
        Channel adChannel = new Channel();
        adChannel.setChannelId(adSdkLoader.getChannel());

        // AdRequest
        AdRequest adRequest = new AdRequest();
        adRequest.setChannel(adChannel);
        User user = new User(adSdkLoader.getUserId());
        adRequest.setUser(user);

        // getDevice already calls adRequest.setDevice with the same object, so this assignment
        // repeats it.
        adRequest.setDevice(getDevice(adRequest));

        AdZone adz = new AdZone(Long.valueOf(adZoneId));
        adRequest.setAdZone(adz);
        // The size hint is sent only when both dimensions are positive. For example, width 320 and
        // height 0 adds no config at all, and the request goes without any size.
        if (imgOption.getAdPicWidth() > 0 && imgOption.getAdPicHeight() > 0) {
            Map<String, String> config = new HashMap<String, String>();
            // Sizes are stored as decimal strings, so a width of 320 becomes "320".
            config.put("picWidth", String.valueOf(imgOption.getAdPicWidth()));
            config.put("picHeight", String.valueOf(imgOption.getAdPicHeight()));
            adRequest.setConfig(config);
        }
        return adRequest;
    }

	/**
	 * 根据 {@link AudioOption}及广告位 id 生成 {@link AdRequest}
	 * @param audioOption
	 * @param adZoneId
	 * @return
	 */
    public static AdRequest getAudioAdRequest(AudioOption audioOption, long adZoneId) {

        KlAdSdkLoader adSdkLoader = KlAdSdkLoader.getInstance();

        // AdChannel
        Channel adChannel = new Channel();
        adChannel.setChannelId(adSdkLoader.getChannel());

        // AdRequest
        AdRequest adRequest = new AdRequest();
        adRequest.setChannel(adChannel);
        User user = new User(adSdkLoader.getUserId());
        adRequest.setUser(user);

        // Same steps as the image builder. audioOption is never read, so no config is attached.
        adRequest.setDevice(getDevice(adRequest));

        AdZone adz = new AdZone(Long.valueOf(adZoneId));
        adRequest.setAdZone(adz);

        return adRequest;
    }

    /**
     * Fills a Device from the loader, the device id utility and the SDK constant, sets it on the
     * given request as a side effect, and returns it.
     */
    private static Device getDevice(AdRequest adRequest) {
        // Device
    	Device device = new Device();
        
        KlAdSdkLoader adSdkLoader = KlAdSdkLoader.getInstance();
        device.setDeviceId(DeviceUtil.getUdid(adSdkLoader.getContext()));
        device.setDeviceType(adSdkLoader.getDeviceType());
        // The OS type is always ANDROID. The SDK version comes from a compile-time constant, not
        // from the loader.
        device.setOsType(Device.OsType.ANDROID);
        device.setAppId(adSdkLoader.getAppId());
        device.setOsVersion(adSdkLoader.getOsVersion());
        device.setAppVersion(adSdkLoader.getAppVersion());
        device.setSdkVersion(Constants.SDK_VERSION);
        device.setModels(adSdkLoader.getModels());
        
        adRequest.setDevice(device);
        
        return device;
    }

    /**
     * Reads versionCode for the app's own package. If the lookup throws NameNotFoundException, the
     * trace is printed and 1 is returned.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 生成一个MD5字符串，作为缓存的key
     * 
     * @param key
     * @return
     */
    public static String hashKeyForDisk(String key) {

        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the same key can hash differently
            // on platforms whose defaults differ.
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback key is the decimal form of hashCode, which may start with a minus sign.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Converts the bytes array to HEX string(lower one).
     * 
     * @param digest
     * @return
     */
    private static String bytesToHexString(byte[] digest) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255 so it doesn't sign-extend. Byte -1
            // gives "ff", and byte 10 gives "a", padded below to "0a". A 16-byte MD5 digest
            // therefore becomes 32 lowercase hex characters.
            String hex = Integer.toHexString(0xFF & digest[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }

        return sb.toString();
    }
}
