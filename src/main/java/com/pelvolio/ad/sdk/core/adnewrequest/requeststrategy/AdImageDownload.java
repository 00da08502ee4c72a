/*
 * Downloads an ad image into a size-limited disk cache, decodes it from the cached file and
 * reports the bitmap under a request timeout. startRequest, holding one lock, stores the bean and
 * consumer callback, starts the timer unless the request is a preload, opens the cache and calls
 * downloadFile. downloadFile fetches the image on a miss, decodes it and passes the bitmap or null
 * to disposeResult. disposeResult reports to the bean's result callback and to the consumer, then
 * closes the cache. One lazily created instance is shared, so its fields describe only the current
 * request.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.requeststrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestInterface;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestResultForThreadCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestHelper;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestTimer;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestUtil;
import com.jakewharton.disklrucache.DiskLruCache;
import com.pelvolio.ad.sdk.core.listener.ErrorCode;
import com.pelvolio.ad.sdk.core.util.IoUtil;
import com.pelvolio.ad.sdk.core.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AdImageDownload implements AdRequestInterface {
	/**
	 * http STREAM_MAX_SIZE：普通网络访问缓存大小
	 */
	private final int STREAM_MAX_SIZE = 8 * 1024;

	/**
	 * http HTTP_TIME_OUT：网络链接时间
	 */
	private final int HTTP_TIME_OUT = 10 * 1000;

	/**
	 * 本地磁盘缓存大小
	 */
	public static final int CACHE_MAX_SIZE = 10 * 1024 * 1024;

	private AdRequestTimer adRequestTimer;

	private AdRequestResultForThreadCallback adRequestResultForThreadCallback;

	private DiskLruCache mDiskLruCache;

	private AdRequestBean adRequestBean;

	private final Object mDiskCacheLock = new Object();

	private AdRequestHelper adRequestHelper = AdRequestHelper.getInstance();

	private AdImageDownload() {

	}

	static class AD_IMAGE_DOWNLOAD_CLASS_INSTANCE {
		private AD_IMAGE_DOWNLOAD_CLASS_INSTANCE() {
		}

		private static final AdImageDownload AD_IMAGE_DOWNLOAD = new AdImageDownload();
	}

	public static AdImageDownload getInstance() {
		return AD_IMAGE_DOWNLOAD_CLASS_INSTANCE.AD_IMAGE_DOWNLOAD;
	}

	private void initPath(Context context) {

		synchronized (mDiskCacheLock) {
			try {
				// 在应用缓存目录下创建图片磁盘缓存
				File cacheDir = IoUtil.getDiskCacheDir(context, AdRequestHelper.CACHE_IMAGE_DIR);
				
				if (!cacheDir.exists()) {
					
					cacheDir.mkdirs();
				}

				// Reopened on every request, because disposeResult ends in close() on each path
				// and close() nulls this field.
				mDiskLruCache = DiskLruCache.open(cacheDir, AdRequestUtil.getAppVersion(context), 1,
						CACHE_MAX_SIZE);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void flushCache() {

		synchronized (mDiskCacheLock) {
			if (mDiskLruCache != null) {
				try {
					mDiskLruCache.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void disposeResult(Bitmap bitmap) {

		// A fired timer has already reported the timeout to the bean's callback and stopped the
		// consumer, so a late bitmap is only kept in the cache.
		if (isTimeOut()) {
			if (bitmap != null) {
				flushCache();
			}
			close();
			return;
		}

		if (bitmap != null) {

			adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
			adRequestBean.getAdRequestResultCallback().downloadImageResult(true, adRequestBean, bitmap);

			flushCache();
		} else {

			// The helper counts retries per bean id and STATE_DOWNLOAD_IMAGE; when none are left,
			// the error code passed is ERROR_TIME_OUT.
			if (!adRequestHelper.isNeedRetry(adRequestBean.getId(), AdRequestHelper.STATE_DOWNLOAD_IMAGE)) {
				adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
				adRequestBean.getAdRequestResultCallback().downloadImageResult(false, adRequestBean, ErrorCode.ERROR_TIME_OUT);
			} else {
				adRequestHelper.retry(adRequestBean.getId(), AdRequestHelper.STATE_DOWNLOAD_IMAGE);
				adRequestResultForThreadCallback.requestEndIsNeedRetry(true);
			}

		}
		close();
	}

	private void downloadFile() {

		synchronized (mDiskCacheLock) {
			Bitmap bitmap = null;
			DiskLruCache.Snapshot snapshot = null;
			AdCreative adCreative = adRequestBean.getAdResponse().getAdCreative().get(0);
			String imageUrl = adCreative.getImageUrl();
			try {
				String key = AdRequestUtil.hashKeyForDisk(imageUrl);
				// The hashed URL is the cache key and is also saved as the bean's file name.
				adRequestBean.setFileName(key);

				// 更新缓存bitmap
				snapshot = mDiskLruCache.get(key);
				if (snapshot == null) {
					// 缓存不存在
					//下载图片到磁盘
					DiskLruCache.Editor editor = mDiskLruCache.edit(key);
					if (editor != null) {
						OutputStream outputStream = editor.newOutputStream(0);// index >= 0 && index < this.valueCount
						if (IoUtil.downloadUrlToStream(imageUrl, outputStream, HTTP_TIME_OUT, STREAM_MAX_SIZE)) {
							editor.commit();
						} else {
							editor.abort();
						}
					}

					// The entry is read back after the write, so the bitmap always comes from the
					// cached file; after an abort this returns null.
					snapshot = mDiskLruCache.get(key);
				}
				if (snapshot != null) {//图片保存成功   此时相同的广告再次领取的话就不用再下载图片了
					// DiskLruCache snapshot streams are file streams, which this cast relies on.
					FileInputStream fileInputStream = (FileInputStream) snapshot.getInputStream(0);
					bitmap = IoUtil.stream2Bitmap(fileInputStream);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (snapshot != null) snapshot.close();
			}

			//图片文件下载失败或者因为超时而中断
			disposeResult(bitmap);
		}
	}

	@Override
	public void startRequest(final AdRequestBean adRequestBean,AdRequestResultForThreadCallback adRequestResultForThreadCallback) {

		synchronized (mDiskCacheLock) {

			this.adRequestBean = adRequestBean;

			// The callback field is set before the timer starts, because timerFinish reads it.
			this.adRequestResultForThreadCallback = adRequestResultForThreadCallback;

			initTimeOut();

			initPath(adRequestBean.getContext());
			downloadFile();
		}
	}

	public void close() {
		synchronized (mDiskCacheLock) {
			try {
				if (!mDiskLruCache.isClosed()) {
					mDiskLruCache.close();
					mDiskLruCache = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initTimeOut() {
		// The timer gets the timeout left for this request: a 5000 ms timeout with 4200 ms already
		// spent leaves an 800 ms timer.
		if (!adRequestBean.getAdOption().isPreload()) {
			long elapsedRealtime = SystemClock.elapsedRealtime();
			long mCountTime = elapsedRealtime - adRequestBean.getRequestCountTime();
			long time = adRequestBean.getAdOption().getTimeOut() - mCountTime;
			LogUtil.i("IMAGE_AD", "AdImageDownload: time = " + time);
			adRequestTimer = new AdRequestTimer();
			adRequestTimer.startTimeOutCheck(time, onTimerFinish);
		}
	}

	private boolean isTimeOut() {
		if (adRequestBean.getAdOption().isPreload()) {
			return false;
		}
		if (adRequestTimer.isTimeClose()) {
			return true;
		}
		// Cancelling here keeps a timer that has not yet fired from reporting a timeout after the
		// result.
		adRequestTimer.cancelTimeOutCheck();
		return false;
	}

	private AdRequestTimer.OnTimerFinish onTimerFinish = new AdRequestTimer.OnTimerFinish() {

		@Override
		public void timerFinish() {
			LogUtil.i("IMAGE_AD", "AdImageDownload: download image timer out !");
			// Runs when the remaining time reaches zero, possibly while downloadFile is still
			// working, and stops the consumer with no retry.
			adRequestResultForThreadCallback.requestEndIsNeedRetry(false);
			adRequestBean.getAdRequestResultCallback().downloadImageResult(false, adRequestBean, ErrorCode.ERROR_TIME_OUT);
		}
	};
}
