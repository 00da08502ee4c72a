/*
 * Holds the audio and image request options used as the SDK's ad parameters. The Builder collects
 * options, and build replaces any option left unset with a freshly constructed default. Because of
 * that, a built configuration never returns null from either getter. The fields have no setters,
 * so the options a configuration holds are fixed once it is built.
 */
package com.pelvolio.ad.sdk.core.personal;

import android.content.Context;

import com.pelvolio.ad.sdk.core.adnewrequest.option.AudioOption;
import com.pelvolio.ad.sdk.core.adnewrequest.option.ImageOption;

public final class KlAdConfiguration {
    private AudioOption adAudioOption;
    private ImageOption adImageOption;

    public AudioOption getAdAudioOption() {
        return adAudioOption;
    }

    public ImageOption getAdImageOption() {
        return adImageOption;
    }

    public static class Builder {
        private Context context;
        private AudioOption adAudioOption;/*音频广告位请求参数*/
        private ImageOption adImageOption;

        public Builder(Context context) {
            // Stores the application context rather than the one passed in, and a null context
            // throws here; the context is not copied into the built configuration.
            this.context = context.getApplicationContext();
        }

        public Builder setAdAudioOption(AudioOption adAudioOption) {
            this.adAudioOption = adAudioOption;
            return this;
        }
        
        public Builder setAdImageOption(ImageOption adImageOption) {
            this.adImageOption = adImageOption;
            return this;
        }
        

        public KlAdConfiguration build() {
            // The defaults must be filled before construction, because the constructor copies the
            // Builder's fields as they are.
            initEmptyFieldsWithDefaultValues();
            return new KlAdConfiguration(this);
        }

        /**
         * Only null fields are replaced, so options set explicitly survive; calling build twice
         * reuses the same option objects.
         */
        private void initEmptyFieldsWithDefaultValues() {
            if (adAudioOption == null) {
                this.adAudioOption = new AudioOption();
            }
            if(adImageOption == null){
              this.adImageOption = new ImageOption();
            }
        }
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private KlAdConfiguration(Builder builder) {
        adAudioOption = builder.adAudioOption;
        adImageOption = builder.adImageOption;
    }
}
