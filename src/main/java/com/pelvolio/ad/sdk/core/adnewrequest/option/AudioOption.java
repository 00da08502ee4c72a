/*
 * Audio request options: the shared timeout, retry and preload settings plus a default audio
 * resource id.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.option;

public class AudioOption extends BaseOption {

    private int defaultAudioResId;

    public int getDefaultAudioResId() {
        return defaultAudioResId;
    }

    public void setDefaultAudioResId(int defaultAudioResId) {
        this.defaultAudioResId = defaultAudioResId;
    }
}
