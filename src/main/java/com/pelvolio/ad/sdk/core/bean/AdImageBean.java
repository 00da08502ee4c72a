/*
 * Shows an ad image inside the host view stored on the bean. If a downloaded bitmap is passed, its
 * corners are rounded using the option's degres. Otherwise the option's default drawable resource
 * is used instead. When the host view is a ViewGroup, the given ImageView receives the drawable
 * and is added as a child with RelativeLayout params. For any other View, the drawable becomes its
 * background. setView must be called before show, because a null view matches neither instanceof
 * check and nothing is displayed.
 */
package com.pelvolio.ad.sdk.core.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvolio.ad.sdk.core.util.BitmapUtil;

public class AdImageBean extends AbsAdImageBean {

	/**
	 * this bean's index in list
	 */
	private int index;

	/**
	 * this bean's context
	 */
	private Context context;
	
	/**
	 * this bean's view in list
	 */
	private View view;

	/**
	 * get this bean's index in list
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * set this bean's index in list
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public View getView() {
		return view;
	}

	/**
	* set this bean's view in list
	*/
	public void setView(View view) {
		this.view = view;
	}
	
	@Override
	public void show(Context context, Bitmap bitmap, ImageView imageView,
			AdOption adOption) {
		// A null bitmap means no download is available, so the local default picture is shown.
		if (bitmap == null) {
			this.showLocal(context, imageView, adOption);
		} else {
			this.showDownload(context, bitmap, imageView, adOption);
		}
	}
	
	private void showLocal(Context context, ImageView imageView, AdOption adOption) {
		int defaultImageId = 0;
		if (adOption != null) {
			defaultImageId = adOption.getDefaultPic();
		}
		// A missing option or a resource id of zero or less leaves every view untouched.
		if (defaultImageId <= 0) {
			return;
		}
		Drawable bm = context.getResources().getDrawable(defaultImageId);

		if (bm != null) {
			if (view instanceof ViewGroup) {
				imageView.setImageDrawable(bm);
				// The default picture wraps its content, while downloaded images fill the parent.
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (((ViewGroup) view).getParent() != null) {
				}
				// If addView throws, for example because the ImageView already has a parent from
				// an earlier call, the exception is swallowed. In that case the drawable just set
				// is the only visible change.
				try {
					((ViewGroup) view).addView(imageView, rl);
				} catch (Exception e) {
				}
			} else if (view instanceof View) {
				// On this path imageView is not used, and the drawable is applied as the host
				// view's background.
				view.setBackgroundDrawable(bm);
			}
		}
	}

	private void showDownload(Context context, Bitmap bitmap,
			ImageView imageView, AdOption adOption) {
		int tempRadius = 0;
		if (adOption != null) {
			tempRadius = adOption.getDegres();
		}

		// The corner radius is 0 when there is no option.
		Bitmap imgBm = BitmapUtil.getRoundedCornerBitmap(bitmap, tempRadius);
		Drawable bm = new BitmapDrawable(context.getResources(),imgBm);

		if (bm != null) {
			if (view instanceof ViewGroup) {
				// FIT_CENTER keeps the aspect ratio while fitting the image inside the
				// match-parent bounds.
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageDrawable(bm);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				if (((ViewGroup) view).getParent() != null) {
				}
				try {
					((ViewGroup) view).addView(imageView, rl);
				} catch (Exception e) {
				}
			} else if (view instanceof View) {
				view.setBackgroundDrawable(bm);
			}
		}
	}

}
