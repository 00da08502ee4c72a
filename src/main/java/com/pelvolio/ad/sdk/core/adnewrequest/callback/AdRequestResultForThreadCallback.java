package com.pelvolio.ad.sdk.core.adnewrequest.callback;

/**
 * The retry flag is the only result passed back to the caller when a request ends.
 */
public interface AdRequestResultForThreadCallback {
    /**
     * @param isNeedRetry true 需要重新请求 false 不需要请求
     */
    void requestEndIsNeedRetry(boolean isNeedRetry);
}
