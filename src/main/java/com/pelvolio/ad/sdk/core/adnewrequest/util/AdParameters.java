/*
 * Static helpers for building an ad request. parametersCheck rejects bad input by throwing
 * IllegalArgumentException. The two factory methods return a fresh listener or callback whose
 * methods do nothing, for callers that supply none.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.util;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.listener.RequestCallback;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;

public class AdParameters {

    public static void parametersCheck(int adType, ImageView imageView) {

        // The app id check comes first, so audio requests fail here too when no app id is set.
        if (!KlAdSdkLoader.getInstance().isInitAppId()) {
            throw new IllegalArgumentException(AdException.EXCEPTION_APP_ID_NULL);
        }

        if (adType == AdRequestHelper.TYPE_IMAGE && imageView == null) {
            throw new IllegalArgumentException(AdException.EXCEPTION_VIEW_NULL);
        }

        // A view with no LayoutParams yet passes. MATCH_PARENT or a fixed size passes, but
        // WRAP_CONTENT on either axis throws; for example, width 300 with height WRAP_CONTENT is
        // rejected.
        if (adType == AdRequestHelper.TYPE_IMAGE) {

            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            if (params != null) {
                if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                        || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {

                    throw new IllegalArgumentException(AdException.EXCEPTION_VIEW_VALUE_NO_LEGAL);
                }
            }
        }
    }

    public static AdListener getAdListener() {
        return new AdListener() {
            @Override
            public void onDataLoadingStarted() {
            }

            @Override
            public void onDataLoadAdFailed(int errorType) {

            }

            @Override
            public void onAdViewShow(int adType) {

            }

            @Override
            public void onAdViewClick(String clickThroughUrl) {

            }

            @Override
            public void onGetAdData(AdRequest adRequest, AdResponse adResponse) {
            }
        };
    }

    public static RequestCallback getRequestCallback() {
        return new RequestCallback() {
            @Override
            public void onSuccess(AdRequest request, AdResponse response) {

            }

            @Override
            public void onError(int errorType) {

            }
        };
    }
}
