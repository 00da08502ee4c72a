/*
 * Keeps one shared downloader that records each submitted download task in a list and starts it
 * right away on a cached thread pool as a SimpleFileDownloader runnable. The instance is created
 * lazily by a holder class, so the list and pool are shared by every caller.
 */
package com.pelvolio.ad.sdk.core.util;

import com.pelvolio.ad.sdk.core.bean.AdFileDownloadTaskBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载管理类
 *
 */
public class AdFIleDownloadManager {

    /**
     * Tasks are only appended here; nothing in this class removes them, so the list grows by one
     * per accepted task.
     */
    private List<AdFileDownloadTaskBean> downloadTaskQueue;
    private ExecutorService cachedThreadPool;
    private AdFIleDownloadManager() {
        downloadTaskQueue = new ArrayList<>();
        cachedThreadPool = Executors.newCachedThreadPool();
    }
    public static AdFIleDownloadManager getInstance(){
        return InstanceHolder.INSTANCE;
    }
    private static class InstanceHolder{
        private static final AdFIleDownloadManager INSTANCE = new AdFIleDownloadManager();
    }

    /**
     * 添加下载任务
     * @param downloadTask
     */
    public void addDownloadTask(AdFileDownloadTaskBean downloadTask,
                                SimpleFileDownloader.DownloadStatusListener downloadStatusListener){
        // A null task is dropped silently and no listener callback fires; the listener itself is
        // passed on unchecked.
        if(downloadTask == null){
            return;
        }
        downloadTaskQueue.add(downloadTask);
        startDownloadTask(downloadTask, downloadStatusListener);

    }

    /**
     * 启动下载任务的线程
     * @param downloadTask
     * @param downloadListener
     */
    private void startDownloadTask(AdFileDownloadTaskBean downloadTask,
                                   SimpleFileDownloader.DownloadStatusListener downloadListener){
        // The cached pool reuses an idle thread or creates a new one, so several downloads added
        // together run concurrently.
        cachedThreadPool.execute(new SimpleFileDownloader(downloadTask, downloadListener));
    }

    public void deleteTaskData(){

    }
    public void deleteAllTaskData(){

    }

}
