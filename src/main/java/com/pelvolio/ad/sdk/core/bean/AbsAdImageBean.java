package com.pelvolio.ad.sdk.core.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Base for an ad image holder. It keeps uid, option and ad place id, and leaves drawing the image
 * to subclasses through show.
 */
public  abstract class AbsAdImageBean {
	
	private String uid;
	
	private AdOption adOption;

	private long adPlaceId;

	/**
	 * get this bean's uid
	 * @return
	 */
	public String getUid() {
		return this.uid;
	}

	/**
	 * set this bean's uid
	 * @param uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * get this bean's adoption
	 * @return
	 */
	public AdOption getAdOption() {
		return adOption;
	}

	/**
	 * set this bean's adoption
	 * @param adOption
	 */
	public void setAdOption(AdOption adOption) {
		this.adOption = adOption;
	}

	/**
	 * get this bean's ad place id
	 * @return
	 */
	public long getAdPlaceId() {
		return adPlaceId;
	}

	/**
	 * set this bean's ad place id
	 * @param adPlaceId
	 */
	public void setAdPlaceId(long adPlaceId) {
		this.adPlaceId = adPlaceId;
	}
	
	/**
	 * 广告图片显示
	 * @param context
	 * @param bitmap
	 * @param imageView
	 * @param option
	 */
	public abstract void show(Context context, Bitmap bitmap, ImageView imageView,
			AdOption option) ;

}
