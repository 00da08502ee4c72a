/*
 * Downloads one ad file, picture or audio, from the first creative of the task's response and
 * stores it through AdFileStoreUtil under the task's ad id. run() tries up to three times, 10
 * seconds apart. After each attempt it writes a status into the task bean and passes the bean to
 * the listener, so the listener sees intermediate states as well as final ones. On success the
 * task's request and response are stored too, so a later display can report against them. The
 * blocking sleeps mean run() belongs on a worker thread.
 */
package com.pelvolio.ad.sdk.core.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.bean.AdFileDownloadTaskBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 文件下载器
 *
 */
public class SimpleFileDownloader implements Runnable {

    /**
     * Wait after each failed attempt, in milliseconds, passed to SystemClock.sleep.
     */
    private static final int RETRY_TIME_INTERVAL = 10 * 1000;// 10 seconds
    private static final int RETRY_TIMES = 3;
    /**
     * Attempt counter; it is reset at the start of run, so an instance can be run again.
     */
    private int retryTimes = 0;

    private AdFileDownloadTaskBean fileDownloadTaskBean;
    private AdFileStoreUtil adFileStoreUtil = AdFileStoreUtil.getInstance();

    /**
     * 下载结果监听器
     */
    public interface DownloadStatusListener {
        public void onDownloadResult(AdFileDownloadTaskBean downloadTaskBean);
    }

    private DownloadStatusListener downloadStatusListener;

    public SimpleFileDownloader(AdFileDownloadTaskBean downloadTaskBean, DownloadStatusListener downloadStatusListener) {
        this.downloadStatusListener = downloadStatusListener;
        this.fileDownloadTaskBean = downloadTaskBean;
    }

    @Override
    public void run() {
        retryTimes = 0;
        // 轮询下载
        while (true) {
            // Counting first means the break happens on the fourth pass, after the third attempt.
            // If every attempt fails, attempt 1 sets STARTED, attempt 2 RETRY and attempt 3 ERROR.
            // Each status is followed by a callback and a 10 second wait.
            retryTimes++;
            if (retryTimes > RETRY_TIMES) {// 下载失败 已达重试最大次数
                break;
            }
            try {
                AdResponse response = fileDownloadTaskBean.getAdResponse();
                // These early returns, and the empty URL or id check below, end run() without
                // setting a status or calling the listener.
                if (response == null) return;
                List<AdCreative> adCreativeList = response.getAdCreative();
                if (ListUtils.equalsNull(adCreativeList)) return;
                AdCreative adCreative = adCreativeList.get(0);
                int adType = fileDownloadTaskBean.getAdType();
                String adId = String.valueOf(fileDownloadTaskBean.getAdId());
                String url = "";
                // Only the picture and audio types have a URL; any other type leaves it empty and
                // ends the run.
                switch (adType) {
                    case AdFileStoreUtil.AD_TYPE_PIC:
                        url = adCreative.getImageUrl();
                        break;
                    case AdFileStoreUtil.AD_TYPE_AUDIO:
                        url = adCreative.getAudioUrl();
                        break;
                }
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(adId)) {
                    return;
                }
                // A false result counts as a failed attempt, the same as a thrown IOException, but
                // here the listener is told before the wait rather than after it.
                boolean downLoadSucess = downLoadFromUrl(url, adId, adType);
                if (!downLoadSucess) {
                    if (retryTimes == 1) {//第一次失败，只修改下状态，不做其他操作
                        fileDownloadTaskBean.setDonwloadStatus(AdFileDownloadTaskBean.DOWNLOAD_STATUS_STARTED);
                    } else if (retryTimes < RETRY_TIMES) {//下载失败，但未达到最大重试次数
                        fileDownloadTaskBean.setDonwloadStatus(AdFileDownloadTaskBean.DOWNLOAD_STATUS_RETRY);
                    } else if (retryTimes >= RETRY_TIMES) {
                        //下载失败，已达到最大重试次数
                        fileDownloadTaskBean.setDonwloadStatus(AdFileDownloadTaskBean.DOWNLOAD_STATUS_ERROR);
                    }
                } else {
                    //下载成功
                    //设置下载标志
                    fileDownloadTaskBean.setDonwloadStatus(AdFileDownloadTaskBean.DOWNLOAD_STATUS_FINISHED);
                    //缓存request和response
                    AdFileStoreUtil.getInstance().storeAdRequestAndResponse(fileDownloadTaskBean);
                }
                // The stored path is set on the bean only in this branch. The listener sees it
                // after a success or a plain failure, but not after an exception.
                String adFilePath = AdFileStoreUtil.getInstance().getAdFilePath(adType);
                fileDownloadTaskBean.setAdFilePath(adFilePath);
                if (downloadStatusListener != null) {//下载结果回调
                    downloadStatusListener.onDownloadResult(fileDownloadTaskBean);
                }
                if (!downLoadSucess) {
                    // 下载失败，且重试次数未达到最大重试次数，则重试
                    SystemClock.sleep(RETRY_TIME_INTERVAL);
                } else {
                    // Success stops the loop; a failure loops back to the counter check.
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Here the wait comes before the status update, so the listener hears of this
                // failure about 10 seconds after it happened.
                SystemClock.sleep(RETRY_TIME_INTERVAL);
                if (retryTimes == 1) {//第一次失败，只修改下状态，不做其他操作
                    fileDownloadTaskBean.setDonwloadStatus(AdFileDownloadTaskBean.DOWNLOAD_STATUS_STARTED);
                } else if (retryTimes < RETRY_TIMES) {//下载失败，但未达到最大重试次数
                    fileDownloadTaskBean.setDonwloadStatus(AdFileDownloadTaskBean.DOWNLOAD_STATUS_RETRY);
                } else if (retryTimes >= RETRY_TIMES) {
                    //下载失败，已达到最大重试次数
                    fileDownloadTaskBean.setDonwloadStatus(AdFileDownloadTaskBean.DOWNLOAD_STATUS_ERROR);
                }
                if (downloadStatusListener != null) {//下载结果回调
                    downloadStatusListener.onDownloadResult(fileDownloadTaskBean);
                }
            }
        }
    }

    /**
     * 从给定地址下载到本地
     *
     * @param urlStr    地址
     * @param filename  文件名
     * @param adfileTag 文件类型标志
     * @return 是否成功
     * @throws IOException
     */
    private boolean downLoadFromUrl(String urlStr, String filename, int adfileTag) throws IOException {
        // Connecting and each read time out after 3000 ms; a timeout leads to the retry path in run().
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(3 * 1000);
        conn.setReadTimeout(3 * 1000);
        // HttpURLConnection usually throws here on an HTTP error status, which run() treats as a
        // failed attempt.
        InputStream inputStream = conn.getInputStream();
        if (inputStream == null) {
            return false;
        }
        // The file is named by the ad id, in the common directory, with the ad type as its slot.
        boolean status = adFileStoreUtil.storeAdFile(inputStream, filename, AdFileStoreUtil.AD_DIR_TYPE_COMMON, adfileTag);
        // The stream is closed only after storeAdFile returns. The store's result, not the
        // transfer, decides whether the attempt succeeded.
        IoUtil.closeStream(inputStream);
        if (conn != null) {
            conn.disconnect();
        }
        return status;
    }

    /**
     * 从输入流中获取字节数组
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    private byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        if (inputStream != null) {
            inputStream.close();
        }
        bos.close();
        return bos.toByteArray();
    }
}
