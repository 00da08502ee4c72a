package com.pelvolio.ad.sdk.core.adnewrequest.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelvolio.ad.sdk.core.util.BitmapUtil;

/**
 * Used for DISPLAY_ROUND. Sets the bitmap with its corners rounded by the given radius.
 */
public class RoundedBitmapDisplay implements BitmapDisplay {

    private final int cornerRadius;

    public RoundedBitmapDisplay(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void displayBitmap(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, cornerRadius));
    }
}
