/*
 * Process-wide registry of in-flight ad requests keyed by bean id, plus the shared constants for
 * ad types, pipeline states and cache directories. Request steps ask it whether to retry
 * (isNeedRetry) and then record the retry (retry). They also ask whether the time is up and look
 * up beans. addRequestUrlResult replaces a registered bean with the one returned by the URL step
 * and moves that bean into its download state. Every method is a linear scan of requestList that
 * matches on getId.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.util;

import android.os.SystemClock;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;

import java.util.ArrayList;
import java.util.List;

public class AdRequestHelper {

    private AdRequestHelper() {

    }

    /**
     * A retry is allowed while count + 1 < 3, that is, while the counter is 0 or 1.
     */
    private static final int REQUEST_URL_MAX_COUNT = 3;

    private static final int DOWNLOAD_FILE_MAX_COUNT = 3;

    public static final int STATE_REQUEST_URL = 1;
    public static final int STATE_DOWNLOAD_IMAGE = 2;
    public static final int STATE_DOWNLOAD_AUDIO = 3;

    public static final int TYPE_IMAGE = 1;

    public static final int TYPE_AUDIO = 2;

    public static final String CACHE_IMAGE_DIR = "kao_la_image_cache";

    public static final String CACHE_AUDIO_DIR = "kao_la_audio_cache";

    /**
     * addRequest appends without checking ids; isValidRequest is how callers detect an id that is
     * already registered.
     */
    private List<AdRequestBean> requestList = new ArrayList<>();

    static class AD_REQUEST_HELPER_CLASS_INSTANCE {
        private AD_REQUEST_HELPER_CLASS_INSTANCE() {
        }

        private static final AdRequestHelper AD_REQUEST_HELPER = new AdRequestHelper();
    }

    public static AdRequestHelper getInstance() {
        return AD_REQUEST_HELPER_CLASS_INSTANCE.AD_REQUEST_HELPER;
    }

    public void addRequest(AdRequestBean adRequestBean) {
        requestList.add(adRequestBean);
    }

    public void removeRequest(long id) {

        for (int i = 0; i < requestList.size(); i++) {
            if (id == requestList.get(i).getId()) {
                requestList.remove(i);
            }
        }
    }

    /**
     * True means the id is not registered yet; a registered id returns false.
     */
    public boolean isValidRequest(long id) {

        for (int i = 0; i < requestList.size(); i++) {
            if (id == requestList.get(i).getId()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false for an unknown id, for any non-preload bean and for an unrecognized state;
     * otherwise it compares the counter for that state against its limit.
     */
    public boolean isNeedRetry(long id, int state) {

        for (int i = 0; i < requestList.size(); i++) {

            AdRequestBean bean = requestList.get(i);

            if (id == bean.getId()) {

                if (!bean.getAdOption().isPreload()) {
                    return false;
                }

                switch (state) {
                    case STATE_REQUEST_URL:
                        if (bean.getRetryUrlCount() + 1 < REQUEST_URL_MAX_COUNT) {
                            return true;
                        } else {
                            return false;
                        }

                    case STATE_DOWNLOAD_IMAGE:
                        if (bean.getRetryDownloadImageCount() + 1 < DOWNLOAD_FILE_MAX_COUNT) {
                            return true;
                        } else {
                            return false;
                        }

                    case STATE_DOWNLOAD_AUDIO:
                        if (bean.getRetryDownloadAudioCount() + 1 < DOWNLOAD_FILE_MAX_COUNT) {
                            return true;
                        } else {
                            return false;
                        }

                }

                return false;
            }
        }

        return false;
    }

    /**
     * Increments the counter for the given state on every bean with this id; an unknown id or
     * state changes nothing.
     */
    public void retry(long id, int state) {

        for (int i = 0; i < requestList.size(); i++) {

            AdRequestBean bean = requestList.get(i);

            if (id == bean.getId()) {

                switch (state) {
                    case STATE_REQUEST_URL:
                        bean.addRetryUrlCount();
                        break;

                    case STATE_DOWNLOAD_IMAGE:
                        bean.addRetryDownloadImageCount();
                        break;

                    case STATE_DOWNLOAD_AUDIO:
                        bean.addRetryDownloadAudioCount();
                        break;

                }
            }
        }
    }

    /**
     * The new state is set on the incoming bean but chosen from the registered bean's type: audio
     * moves to STATE_DOWNLOAD_AUDIO, image to STATE_DOWNLOAD_IMAGE. Any other type keeps its state
     * but is still swapped in.
     */
    public void addRequestUrlResult(AdRequestBean adRequestBean) {

        for (int i = 0; i < requestList.size(); i++) {

            AdRequestBean bean = requestList.get(i);

            if (adRequestBean.getId() == bean.getId()) {

                if (bean.getAdType() == TYPE_AUDIO) {

                    adRequestBean.setState(STATE_DOWNLOAD_AUDIO);

                } else if (bean.getAdType() == TYPE_IMAGE) {

                    adRequestBean.setState(STATE_DOWNLOAD_IMAGE);
                }

                requestList.set(i, adRequestBean);
            }
        }
    }

    /**
     * An unregistered id counts as timed out, and a preload bean never does. Otherwise, for
     * example, a count time of 10,000 ms, a current time of 13,500 ms and a timeout of 3,000 ms
     * give 3,500 > 3,000, which is true.
     */
    public boolean isTimeOut(long id) {

        for (int i = 0; i < requestList.size(); i++) {

            AdRequestBean bean = requestList.get(i);

            if (id == bean.getId()) {

                if (!bean.getAdOption().isPreload()) {
                    return SystemClock.elapsedRealtime() - bean.getRequestCountTime() > bean.getAdOption().getTimeOut();
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when no bean with this id is registered.
     */
    public AdRequestBean getRequestBean(long id) {

        for (int i = 0; i < requestList.size(); i++) {

            AdRequestBean bean = requestList.get(i);

            if (id == bean.getId()) {
                return bean;
            }
        }
        return null;
    }

    public void clearAllRequest() {
        requestList.clear();
    }
}
