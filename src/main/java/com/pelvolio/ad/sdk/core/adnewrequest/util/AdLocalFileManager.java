/*
 * Runs disk work for cached ad files off the calling thread: decoding a cached image, finding a
 * cached audio file, or removing a cache entry. Each public method wraps its bean in a
 * FileWorkerTask of the matching kind, adds the task to taskCollection and executes it.
 * doInBackground dispatches by kind to a worker method. onPostExecute removes the task from the
 * set and passes the result to the bean's AdLocalFileCallback. Files are found by using the bean's
 * file name as a DiskLruCache key inside the image or audio cache directory, where entry 0 of a
 * key is the file "<key>.0".
 */
package com.pelvolio.ad.sdk.core.adnewrequest.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jakewharton.disklrucache.DiskLruCache;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdLocalFileParametersBean;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.util.IoUtil;
import com.pelvolio.ad.sdk.core.util.LogUtil;
import com.pelvolio.ad.sdk.core.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class AdLocalFileManager {

    /**
     * The worker kinds are matched twice, once in doInBackground to choose the work and once in
     * onPostExecute to choose the callback method.
     */
    private static final int WORKER_GET_BITMAP = 1;
    private static final int WORKER_GET_AUDIO_PATH = 2;
    private static final int WORKER_DELETE_FILE = 3;

    /**
     * Keeps a reference to each task from submission until onPostExecute removes it.
     */
    private Set<FileWorkerTask> taskCollection;

    private AdLocalFileManager() {
        taskCollection = new HashSet<>();
    }

    /**
     * Holder idiom: the JVM creates FILE_AD on the first getInstance call, and class
     * initialization ensures there is only one instance.
     */
    static class AD_LOCAL_FILE_CLASS_INSTANCE {
        private AD_LOCAL_FILE_CLASS_INSTANCE() {
        }

        private static final AdLocalFileManager FILE_AD = new AdLocalFileManager();
    }

    public static AdLocalFileManager getInstance() {
        return AD_LOCAL_FILE_CLASS_INSTANCE.FILE_AD;
    }

    /**
     * Returns at once; the decoded Bitmap, or null, arrives later through readImageAdResult.
     */
    public void getBitmap(AdLocalFileParametersBean adLocalFileParametersBean) {
        FileWorkerTask fileWorkerTask = new FileWorkerTask(WORKER_GET_BITMAP, adLocalFileParametersBean);
        taskCollection.add(fileWorkerTask);
        fileWorkerTask.execute();
    }

    /**
     * The absolute path of the cached audio file, or null, arrives later through
     * readAudioAdResult.
     */
    public void getAudioPath(AdLocalFileParametersBean adLocalFileParametersBean) {
        FileWorkerTask fileWorkerTask = new FileWorkerTask(WORKER_GET_AUDIO_PATH, adLocalFileParametersBean);
        taskCollection.add(fileWorkerTask);
        fileWorkerTask.execute();
    }

    /**
     * deleteAudioAdResult is called when the task finishes, whether the entry was removed, missing
     * or failed, and also for image ads.
     */
    public void removeFile(AdLocalFileParametersBean adLocalFileParametersBean) {
        FileWorkerTask fileWorkerTask = new FileWorkerTask(WORKER_DELETE_FILE, adLocalFileParametersBean);
        taskCollection.add(fileWorkerTask);
        fileWorkerTask.execute();
    }

    class FileWorkerTask extends AsyncTask<Void, Void, Object> {

        AdLocalFileParametersBean bean;
        int type;

        FileWorkerTask(int type, AdLocalFileParametersBean bean) {
            this.type = type;
            this.bean = bean;
        }

        @Override
        protected Object doInBackground(Void... voids) {

            // Deletion produces no value, so it falls through to the null return.
            if (type == WORKER_DELETE_FILE) {
                removeWorker(bean.getFileName(), bean.getAdType());
            } else if (type == WORKER_GET_BITMAP) {
                return getBitmapWorker(bean.getFileName());
            } else if (type == WORKER_GET_AUDIO_PATH) {
                return getAudioPathWorker(bean.getFileName());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The task leaves the set before the callback runs.
            taskCollection.remove(this);

            switch (type) {
                case WORKER_GET_BITMAP:
                    if (bean.getAdLocalFileCallback() != null) {
                        bean.getAdLocalFileCallback().readImageAdResult(
                                bean.getAdDatabaseBean(), bean.getAdRequestBean(), o);
                    }
                    break;

                case WORKER_GET_AUDIO_PATH:
                    if (bean.getAdLocalFileCallback() != null) {
                        bean.getAdLocalFileCallback().readAudioAdResult(
                                bean.getAdDatabaseBean(), bean.getAdRequestBean(), o);
                    }
                    break;

                case WORKER_DELETE_FILE:
                    if (bean.getAdLocalFileCallback() != null) {
                        bean.getAdLocalFileCallback().deleteAudioAdResult(
                                bean.getAdRequestBean());
                    }
                    break;
            }
        }
    }

    /**
     * Only checks that the file DiskLruCache keeps for the key (entry 0, "<key>.0") exists in the
     * audio cache directory. Returns the path, or null if it is absent.
     */
    private Object getAudioPathWorker(String hashKey) {

        // The directory is resolved with the loader's context rather than anything on the bean.
        String cachePath = IoUtil.getDiskCacheDirPath(KlAdSdkLoader.getInstance().getContext(), AdRequestHelper.CACHE_AUDIO_DIR);

        String path = StringUtil.join(cachePath, File.separator, hashKey, ".0");

        try {
            File file = new File(path);
            if (file.exists()) {
                return path;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception from the existence check is treated the same as a missing file.
            return null;
        }
    }

    private Object getBitmapWorker(String hashKey) {

        Bitmap bitmap = null;

        String cachePath = IoUtil.getDiskCacheDirPath(KlAdSdkLoader.getInstance().getContext(), AdRequestHelper.CACHE_IMAGE_DIR);

        String path = StringUtil.join(cachePath, File.separator, hashKey, ".0");

        // A missing file throws FileNotFoundException, an IOException, so the callback receives a
        // null Bitmap.
        try {
            bitmap = IoUtil.stream2Bitmap(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private void removeWorker(String hashKey, int adType) {

        File cacheDir = null;

        // An ad type other than audio or image removes nothing, but the callback still fires.
        if (adType == AdRequestHelper.TYPE_AUDIO) {
            cacheDir = IoUtil.getDiskCacheDir(KlAdSdkLoader.getInstance().getContext(), AdRequestHelper.CACHE_AUDIO_DIR);
        } else if (adType == AdRequestHelper.TYPE_IMAGE) {
            cacheDir = IoUtil.getDiskCacheDir(KlAdSdkLoader.getInstance().getContext(), AdRequestHelper.CACHE_IMAGE_DIR);
        } else {
            return;
        }

        if (!cacheDir.exists()) {
            return;
        }

        DiskLruCache mDiskLruCache = null;

        try {
            // The cache is opened with the app version and one value per entry, the layout behind
            // the "<key>.0" name, and a maximum size of 10 * 1024 * 1024 = 10,485,760 bytes;
            // remove deletes that key's files.
            mDiskLruCache = DiskLruCache.open(cacheDir, AdRequestUtil.getAppVersion(KlAdSdkLoader.getInstance().getContext()), 1, 10 * 1024 * 1024);
            mDiskLruCache.remove(hashKey);

            LogUtil.i("AD_FILE", "reportPlayEnd removeWorker");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally, so the cache is released even when open or remove
            // throws.
            close(mDiskLruCache);
        }
    }

    /**
     * Skips a null or already closed cache; a failure to close is only printed.
     */
    public void  close(DiskLruCache mDiskLruCache) {
        try {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                mDiskLruCache.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
