/*
 * Holds the changing state of one ad request as it moves through the URL request, image download
 * and audio download stages. It keeps the caller's option and listener, the engine request and
 * response, the target ImageView, the result callbacks and a retry counter for each stage. The
 * counters only go up through the add methods and have no limit or reset here, so any retry cap
 * has to live in the code that reads them. The view is held through a WeakReference so a pending
 * request does not pin it.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.bean;

import android.content.Context;
import android.widget.ImageView;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdRequestResultCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.option.BaseOption;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.listener.RequestCallback;
import com.pelvolio.ad.sdk.core.util.StringUtil;

import java.lang.ref.WeakReference;

public class AdRequestBean {

    private long id;
    private BaseOption adOption;
    private AdListener adListener;
    private AdResponse adResponse;
    private AdRequest adRequest;
    private int adType;

    private Context context;
    private String fileName;
    private long requestCountTime;
    private String tag;
    /**
     * Null until setImageView is first called. Each call replaces it with a new WeakReference.
     */
    private WeakReference<ImageView> imageView;

    /**
     * These three counters start at 0 and only change through their add methods, one step per
     * call, with no bound check.
     */
    private int retryUrlCount;
    private int retryDownloadImageCount;
    private int retryDownloadAudioCount;
    private int state;


    private AdRequestResultCallback adRequestResultCallback;
    private RequestCallback requestCallback;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRetryUrlCount() {
        return retryUrlCount;
    }

    public void addRetryUrlCount() {
        this.retryUrlCount++;
    }

    public int getRetryDownloadImageCount() {
        return retryDownloadImageCount;
    }

    public void addRetryDownloadImageCount() {
        this.retryDownloadImageCount++;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public BaseOption getAdOption() {
        return adOption;
    }

    public void setAdOption(BaseOption adOption) {
        this.adOption = adOption;
    }

    /**
     * Falls back to the id as text when StringUtil.isEmpty reports the tag empty, and stores that
     * value. A later setId does not change a tag that was already derived this way. Example: id 42
     * with no tag returns "42", and after setId(7) it still returns "42".
     */
    public String getTag() {
        if(StringUtil.isEmpty(tag)){
            tag=String.valueOf(id);
        }
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public AdRequestResultCallback getAdRequestResultCallback() {
        return adRequestResultCallback;
    }

    public int getRetryDownloadAudioCount() {
        return retryDownloadAudioCount;
    }

    public void setAdRequestResultCallback(AdRequestResultCallback adRequestResultCallback) {
        this.adRequestResultCallback = adRequestResultCallback;
    }

    public void addRetryDownloadAudioCount() {
        this.retryDownloadAudioCount++;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public long getRequestCountTime() {
        return requestCountTime;
    }

    public void setRequestCountTime(long requestCountTime) {
        this.requestCountTime = requestCountTime;
    }

    public RequestCallback getRequestCallback() {
        return requestCallback;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * Returns null if setImageView was never called. Even when set, the view it points to may be
     * cleared by the garbage collector at any time, so callers must check get() for null.
     */
    public WeakReference<ImageView> getImageView() {
        return imageView;
    }

    /**
     * Passing null stores a WeakReference whose get() returns null, not a null field.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = new WeakReference<>(imageView);
    }
}
