/*
 * Strategy for drawing a bitmap into an ImageView, chosen per display type.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

interface BitmapDisplay {
    void displayBitmap(Bitmap bitmap, ImageView imageView);
}
