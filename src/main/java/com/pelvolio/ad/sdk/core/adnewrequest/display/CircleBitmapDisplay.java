package com.pelvolio.ad.sdk.core.adnewrequest.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelvolio.ad.sdk.core.util.BitmapUtil;

/**
 * Used for DISPLAY_CIRCLE. Sets a square bitmap, as wide as the shorter side, holding the centre of
 * the image cut to a circle: its corners rounded by half its side.
 */
public class CircleBitmapDisplay implements BitmapDisplay {

    @Override
    public void displayBitmap(Bitmap bitmap, ImageView imageView) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        imageView.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(square, size / 2));
    }
}
