/*
 * Holds the state of one ad file download task: a status code, the ad type, the creation
 * timestamp, the local file path once finished, an ad id, and the request sent together with the
 * server's response. All fields are plain mutable values with getters and setters.
 * setAdRequestAndResponse stores the request and response pair in a single call. Nothing ties the
 * status field to the four DOWNLOAD_STATUS constants; it holds whatever int was last set.
 */
package com.pelvolio.ad.sdk.core.bean;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;

/**
 * 添加下载任务的实体类
 * 
 */
public class AdFileDownloadTaskBean {
	/**
	 * 下载中，包括第一次下载和重试
	 */
	public static final int DOWNLOAD_STATUS_STARTED = 0;
	/**
	 * 重试
	 */
	public static final int DOWNLOAD_STATUS_RETRY = 1;
	/**
	 * 下载完成，包括广告失效和下载完成
	 */
	public static final int DOWNLOAD_STATUS_FINISHED = 2;
	/**
	 * 下载任务错误
	 */
	public static final int DOWNLOAD_STATUS_ERROR = 3;
	
	/**
	 * 下载任务的状态
	 */
	private int donwloadStatus;
	/**
	 * 广告类型
	 */
	private int adType;
	/**
	 * 任务创建时间
	 */
	private long taskCreatedTimeStamp;
	/**
	 * 如果下载完成，广告文件所在的路径
	 */
	private String adFilePath;
	
	// 请求信息
	private AdRequest adRequest;
	
	private String adId;

	// 服务端返回的广告信息
	private AdResponse adResponse;
	
	/**
	 * Returns the int last stored. It is meant to be one of the DOWNLOAD_STATUS constants, and it
	 * is 0 (STARTED) until set.
	 */
	public int getDonwloadStatus() {
		return donwloadStatus;
	}

	/**
	 * Accepts any int without a range check.
	 */
	public void setDonwloadStatus(int donwloadStatus) {
		this.donwloadStatus = donwloadStatus;
	}
	
	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public long getTaskCreatedTimeStamp() {
		return taskCreatedTimeStamp;
	}

	public void setTaskCreatedTimeStamp(long taskCreatedTimeStamp) {
		this.taskCreatedTimeStamp = taskCreatedTimeStamp;
	}
	
	public String getAdFilePath() {
		return adFilePath;
	}

	public void setAdFilePath(String adFilePath) {
		this.adFilePath = adFilePath;
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	public void setAdRequest(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	public AdResponse getAdResponse() {
		return adResponse;
	}

	public void setAdResponse(AdResponse adResponse) {
		this.adResponse = adResponse;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	/**
	 * 同时设置请求信息和广告信息
	 * 
	 * @param request
	 *            请求广告时，填写的广告请求信息
	 * @param response
	 *            服务器返回的广告信息
	 */
	public void setAdRequestAndResponse(AdRequest request, AdResponse response) {
		// Both are plain assignments with no null check, so passing null clears either one.
		setAdRequest(request);
		setAdResponse(response);
	}
	
}
