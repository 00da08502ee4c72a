/*
 * Mutable settings for loading one ad: default picture resource id, corner radius, file type,
 * timeout, picture size, and next-ad flags with a URL. AdImageBean reads defaultPic and degres.
 * Fields without an initializer start at 0, false or null. isLoadNextAD and isLoadNext are
 * separate flags, each with its own accessors, and neither one updates the other.
 */
package com.pelvolio.ad.sdk.core.bean;

public class AdOption {
	private int url = 0 ;
	/**
	 * AdImageBean shows no default picture when this is zero or less.
	 */
	private int defaultPic;
	private boolean isLoadNextAD = false;  //是否加载下一个广告
	private String nextAdUrl; //下一个广告的URL
	/**
	 * AdImageBean passes this as the corner radius to BitmapUtil.getRoundedCornerBitmap. It is 0
	 * until set.
	 */
	private int degres;
	private int adFileType = 0;
	private static final int DEFAULT_TIME_OUT = 3000;
	/**
	 * Starts at 3000. setTimeOut accepts any int without a check.
	 */
	private int timeOut = DEFAULT_TIME_OUT;
	private int adPicWidth;
	private int adPicHeight;
	private String defaultAudio;
	private boolean isLoadNext;

	public boolean isLoadNext() {
		return isLoadNext;
	}

	public void setLoadNext(boolean isLoadNext) {
		this.isLoadNext = isLoadNext;
	}
	
	public int getDegres() {
		return degres;
	}
	public void setDegres(int degres) {
		this.degres = degres;
	}
	
	public int getUrl() {
		return url;
	}
	public void setUrl(int url) {
		this.url = url;
	}
	public int getDefaultPic() {
		return defaultPic;
	}
	public void setDefaultPic(int defaultPic) {
		this.defaultPic = defaultPic;
	}
	public boolean isLoadNextAD() {
		return isLoadNextAD;
	}
	public void setLoadNextAD(boolean isLoadNextAD) {
		this.isLoadNextAD = isLoadNextAD;
	}
	public String getNextAdUrl() {
		return nextAdUrl;
	}
	public void setNextAdUrl(String nextAdUrl) {
		this.nextAdUrl = nextAdUrl;
	}
	
	public int getAdFileType() {
		return adFileType;
	}
	public void setAdFileType(int adFileType) {
		this.adFileType = adFileType;
	}
	
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	
	public int getAdPicHeight() {
		return adPicHeight;
	}
	public void setAdPicHeight(int adPicHeight) {
		this.adPicHeight = adPicHeight;
	}
	
	public int getAdPicWidth() {
		return adPicWidth;
	}
	public void setAdPicWidth(int adPicWidth) {
		this.adPicWidth = adPicWidth;
	}
	
}
