package com.pelvolio.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.sdk.core.bean.AdActivityBean;
import com.pelvolio.ad.sdk.core.bean.AdOption;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.listener.RequestCallback;
import com.pelvolio.ad.sdk.core.mediaplayer.IPlayerStateListener;
import com.pelvolio.ad.sdk.core.personal.AdAudioManager;
import com.pelvolio.ad.sdk.core.personal.AdImageManager;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.personal.PlayerManager;
import com.pelvolio.ad.sdk.core.util.AdView;
import com.pelvolio.ad.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example host app: a screen with a fixed-size banner and an AdView that, like a host app with
 * kl_ad_app_id and kl_ad_channel in its manifest's meta-data, sets the SDK up, shows an image ad
 * from the stand-in ad server in each, then plays an audio ad to its end.
 * Run it with: mvn -q test -Dtest=ExampleHostApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    /** The stand-in's image zone. */
    static final long BANNER_ZONE = 1001;

    /** The stand-in's zone for the AdView. */
    static final long ADVIEW_ZONE = 3001;

    /** The stand-in's audio zone. */
    static final long RADIO_ZONE = 2001;

    /** Prints each AdListener callback of one ad. */
    static class PrintingAdListener implements AdListener {

        /**
         * Label put before every printed line, so the banner's and the AdView's output can be told
         * apart.
         */
        private final String ad;

        /**
         * Set by onAdViewShow; run() polls it through AndroidHost.await, which runs the main
         * looper between checks.
         */
        boolean shown;

        PrintingAdListener(String ad) {
            this.ad = ad;
        }

        @Override
        public void onDataLoadingStarted() {
            System.out.println("host: " + ad + " onDataLoadingStarted");
        }

        @Override
        public void onDataLoadAdFailed(int errorCode) {
            System.out.println("host: " + ad + " onDataLoadAdFailed " + errorCode);
        }

        @Override
        public void onAdViewShow(int resultType) {
            System.out.println("host: " + ad + " onAdViewShow " + resultType);
            shown = true;
        }

        @Override
        public void onAdViewClick(String linkUrl) {
            System.out.println("host: " + ad + " onAdViewClick " + linkUrl);
        }

        @Override
        public void onGetAdData(AdRequest request, AdResponse response) {
            // Prints only the first creative of the answer: its id and image URL.
            System.out.println("host: " + ad + " onGetAdData creative " + response.getAdCreative().get(0).getCreativeId()
                    + " " + response.getAdCreative().get(0).getImageUrl());
        }
    }

    public static class BannerActivity extends Activity {

        ImageView banner;

        final PrintingAdListener bannerListener = new PrintingAdListener("banner");

        final PrintingAdListener adViewListener = new PrintingAdListener("AdView");

        /**
         * Set by the player listener's onPlayerEnd; the test waits for it together with the second
         * /p.gif hit.
         */
        boolean audioEnded;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout screen = new LinearLayout(this);
            screen.setOrientation(LinearLayout.VERTICAL);
            banner = new ImageView(this);
            // The banner and the AdView both get a fixed 640 by 200 px size.
            screen.addView(banner, new ViewGroup.LayoutParams(640, 200));
            AdView adView = new AdView(this);
            screen.addView(adView, new ViewGroup.LayoutParams(640, 200));
            setContentView(screen);

            // The SDK is set up with this Activity before any manager below is asked for an ad.
            KlAdSdkLoader.getInstance().init(this, Device.DeviceType.APP);
            AdImageManager.getInstance().loadAd(banner, BANNER_ZONE, bannerListener, null);

            AdActivityBean adViewBean = new AdActivityBean();
            adViewBean.setActivity(this);
            adViewBean.setAdPlaceId(ADVIEW_ZONE);
            adViewBean.setAdOption(new AdOption());
            adView.showAdView(adViewBean, adViewListener);

            // Registered before playRadio, so the listener is in place before the audio ad is
            // requested.
            PlayerManager.getInstance(this).addPlayerStateListener(new IPlayerStateListener() {
                @Override
                public void onPlayerPreparing() {
                    System.out.println("host: onPlayerPreparing");
                }

                @Override
                public void onPlayerPlaying() {
                    System.out.println("host: onPlayerPlaying");
                }

                @Override
                public void onPlayerEnd() {
                    System.out.println("host: onPlayerEnd");
                    audioEnded = true;
                }

                @Override
                public void onPlayerError(int code) {
                    System.out.println("host: onPlayerError " + code);
                }

                @Override
                public void onProgress(String audioPath, int currentTime, int totalTime) {
                    System.out.println("host: onProgress " + currentTime + "/" + totalTime + " ms");
                }

                @Override
                public void onPlayerPause() {
                    System.out.println("host: onPlayerPause");
                }

                @Override
                public void onPlayerPlay() {
                    System.out.println("host: onPlayerPlay");
                }
            });
            // This callback only prints; the test finds the end of the audio through onPlayerEnd.
            AdAudioManager.getInstance().playRadio(RADIO_ZONE, new RequestCallback() {
                @Override
                public void onSuccess(AdRequest request, AdResponse response) {
                    System.out.println("host: audio onSuccess " + response.getAdCreative().get(0).getAudioUrl());
                }

                @Override
                public void onError(int errCode) {
                    System.out.println("host: audio onError " + errCode);
                }
            });
        }
    }

    @Test
    public void run() {
        // Built first: the constructor ends any earlier host, resets the SDK's static state,
        // writes the two meta-data keys and binds MediaService, so the activity starts in what
        // looks like a new process.
        AndroidHost host = new AndroidHost("demo-app-1", "demo-store");
        // setup() drives onCreate, which sends all three ad requests.
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
        host.await("the banner ad", () -> activity.bannerListener.shown);
        host.await("the AdView ad", () -> activity.adViewListener.shown);
        // Two /s.gif hits means one pv log for each of the two image ads.
        host.await("their pv logs", () -> AndroidHost.hits("/s.gif").size() == 2);
        host.await("the audio ad's start log", () -> AndroidHost.hits("/p.gif").size() == 1);
        // AUDIO_DURATION, 5000 ms, is the length AndroidHost gives every audio source, so moving
        // the clock by that much lets the player reach its end.
        host.advance(AndroidHost.AUDIO_DURATION);
        host.await("the audio ad's end log", () -> activity.audioEnded && AndroidHost.hits("/p.gif").size() == 2);
        host.await("the activation report", () -> KlAdSdkLoader.getInstance().isActive());

        System.out.println("host: the stand-in ad server recorded, as StatisticsService uploaded them:");
        for (AdServerStub.Hit hit : AndroidHost.server().hits()) {
            System.out.println("  " + hit);
        }
    }
}
