package com.pelvolio.ad.sdk.core.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An ad image holder for an Activity: the AdView takes its context from the held Activity and the
 * image is put into the AdView itself.
 */
public class AdActivityBean extends AbsAdImageBean {

	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void show(Context context, Bitmap bitmap, ImageView imageView,
			AdOption option) {
		// A null bitmap means nothing was downloaded, so the option's default picture is used
		// instead, if it has one.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (option != null && option.getDefaultPic() > 0) {
			imageView.setImageResource(option.getDefaultPic());
		}
	}
}
