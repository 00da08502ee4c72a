/*
 * Static helpers for audio ads. They read a timeout from ad options, check for and return the
 * cached audio path kept by AdFileStoreUtil, and read the preload flag. They also pick the audio
 * URL from the first creative of a response and delete the cached audio.
 */
package com.pelvolio.ad.sdk.core.util;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.option.AudioOption;
import com.pelvolio.ad.sdk.core.adnewrequest.option.BaseOption;
import com.pelvolio.ad.sdk.core.bean.AdOption;

import java.util.List;

/**
 * 播放音频工具类
 */

public class PreLoadAudioUtil {

    private PreLoadAudioUtil() {
    }

    /**
     * 播放音频
     */
    public static final int PLAY_LINE_AUDIO = 0;
    /**
     * 播放准备音频
     */
    public static final int PLAY_PREPARE_AUDIO = 1;
    /**
     * 播放默认音频
     */
    public static final int PLAY_DEFAULT_AUDIO = 2;


    /**
     * 获得超时时间
     */
    public static long getTimeOut(AdOption adOption) {
        // The value 3 is used only when no option object is given; otherwise the option's own
        // value is returned as is.
        long timeOut = 3;
        if (adOption != null) {
            timeOut = adOption.getTimeOut();
        }
        return timeOut;
    }

    /**
     * 是否有缓存
     */
    public static boolean isCachedAudio() {
        // Cached means AdFileStoreUtil reports a non-empty path for the audio type; the file
        // itself is not checked here.
        return !StringUtil.isEmpty(AdFileStoreUtil.getInstance().getAdFilePath(AdFileStoreUtil.AD_TYPE_AUDIO));
    }

    public static String getCacheAudio() {
        return AdFileStoreUtil.getInstance().getAdFilePath(AdFileStoreUtil.AD_TYPE_AUDIO);
    }

    /**
     * 是否需要预加载  true 预加载
     */
    public static boolean isPrepareLoad(AudioOption audioOption) {
        // audioOption must be non-null; unlike the overload below, there is no fallback.
        return audioOption.isPreload();
    }

    public static boolean isPrepareLoad(AdRequestBean requestBean) {
        // Defaults to false when the request carries no option.
        boolean isPreLoad = false;
        BaseOption baseOption = requestBean.getAdOption();
        if (baseOption != null) {
            isPreLoad = baseOption.isPreload();
        }
        return isPreLoad;
    }

    /**
     * 返回地址
     */
    public static String getAudioUrl(AdRequestBean requestBean) {
        // Returns "" when there is no response or ListUtils.equalsNull flags the creative list.
        // Otherwise the first creative's audio URL is returned unchanged.
        String url = "";
        AdResponse adResponse = requestBean.getAdResponse();
        if (adResponse == null) {
            return url;
        }
        List<AdCreative> adCreativeList = adResponse.getAdCreative();
        if (ListUtils.equalsNull(adCreativeList)) {
            return url;
        }
        AdCreative adCreative = adCreativeList.get(0);
        url = adCreative.getAudioUrl();
        return url;
    }

    /**
     * 删除音频文件
     */
    public static void deleteAudio() {
        // Deletion runs only when a cached path exists, so a call with nothing cached does
        // nothing.
        if (isCachedAudio()) {
            // The common directory is where the downloader stores the file through storeAdFile.
            AdFileStoreUtil.getInstance().deleteAdFile(AdFileStoreUtil.AD_DIR_TYPE_COMMON, AdFileStoreUtil.AD_TYPE_AUDIO);
        }
    }
}
