/*
 * Holds the process-wide state of the picture-ad fetch. This is the flag that an earlier fetch is
 * still open, the counts of URL attempts and downloads with their limit of three, and a show-ended
 * flag that RequestNetUtil sets. The one shared instance comes from getInstance.
 */
package com.pelvolio.ad.sdk.core.util;

public class PlayerImageAdRequestManagerHelper {
    private static final int REQUEST_URL_MAX_COUNT = 3;
    private static final int DOWNLOAD_FILE_MAX_COUNT = 3;
    /**
     * Delay in milliseconds between URL attempts, passed to Handler.postDelayed.
     */
    public static final int TIMER_DISTANCE = 10 * 1000;
    private boolean isHasOldRequest = false;
    private int requestUrlCount = 0;
    private int downloadFileCount = 0;
    private boolean isShowEnd = true;

    private PlayerImageAdRequestManagerHelper() {
    }

    public boolean isShowEnd() {
        return isShowEnd;
    }

    public void setShowEnd(boolean showEnd) {
        isShowEnd = showEnd;
    }

    /**
     * Holder class: the instance is built when getInstance first touches it, and JVM class
     * initialisation makes that happen once.
     */
    static class PLAY_IMAGE_AD_CLASS_INSTANCE {
        private static final PlayerImageAdRequestManagerHelper PLAY_IMAGE_AD = new PlayerImageAdRequestManagerHelper();

        private PLAY_IMAGE_AD_CLASS_INSTANCE() {
        }
    }

    public static PlayerImageAdRequestManagerHelper getInstance() {
        return PLAY_IMAGE_AD_CLASS_INSTANCE.PLAY_IMAGE_AD;
    }

    public boolean isHasOldRequest() {
        return isHasOldRequest;
    }

    public void setHasOldRequest(boolean hasOldRequest) {
        isHasOldRequest = hasOldRequest;
    }

    public int getRequestUrlCount() {
        return requestUrlCount;
    }

    public void setRequestUrlCount(int requestUrlCount) {
        this.requestUrlCount = requestUrlCount;
    }

    public int getDownloadFileCount() {
        return downloadFileCount;
    }

    public void setDownloadFileCount(int downloadFileCount) {
        this.downloadFileCount = downloadFileCount;
    }

    public void addRequestUrlCount() {
        ++requestUrlCount;
    }

    public void addDownloadFileCount() {
        ++downloadFileCount;
    }

    /**
     * True while fewer than three attempts have been counted. Counts run 1, 2, 3, so the third
     * attempt is the last.
     */
    public boolean isNeedRequest() {
        return requestUrlCount < REQUEST_URL_MAX_COUNT;
    }

    public boolean isNeedDownload() {
        return downloadFileCount < DOWNLOAD_FILE_MAX_COUNT;
    }

}
