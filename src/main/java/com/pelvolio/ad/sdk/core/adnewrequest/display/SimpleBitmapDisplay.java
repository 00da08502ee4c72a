/*
 * Draws the bitmap as is, with no rounding or cropping; used for normal and unknown display types.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class SimpleBitmapDisplay implements BitmapDisplay {

    @Override
    public void displayBitmap(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
    }
}
