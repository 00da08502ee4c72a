/*
 * Robolectric tests for AdView against the AdServerStub. They use IMAGE_ZONE, whose reply carries
 * an image, and zone 2001, whose reply does not. A Recorder listener collects the view's callbacks
 * as strings such as started, data:<id>, show:<n>, click:<url> and failed:<code>, and the tests
 * compare those lists. They cover a live load that is shown, logged and clicked; the checks that
 * fail a load before any request; server errors and a slow image; and the preload mode. In preload
 * mode the view shows a stored image at once, and PlayerImageAdRequestManagerHelper fetches the
 * next one with up to three tries.
 */
package com.pelvolio.ad.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.android.volley.NetworkDispatcher;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.example.AndroidHost;
import com.pelvolio.ad.sdk.core.Recorder;
import com.pelvolio.ad.sdk.core.bean.AdActivityBean;
import com.pelvolio.ad.sdk.core.bean.AdImageBean;
import com.pelvolio.ad.sdk.core.bean.AdOption;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private static final long IMAGE_ZONE = 1001;

    private AndroidHost host;
    private Activity activity;

    private void startHostApp() {
        host = new AndroidHost("app-1", "store-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KlAdSdkLoader.getInstance().init(activity, Device.DeviceType.APP);
    }

    /**
     * Builds the bean that names a parent view; a null parent or a negative place id lets the
     * checks in showAdView fail it.
     */
    private AdImageBean imageBean(FrameLayout parent, long adPlaceId, AdOption option) {
        AdImageBean bean = new AdImageBean();
        bean.setView(parent);
        bean.setAdPlaceId(adPlaceId);
        bean.setAdOption(option);
        return bean;
    }

    /** The request threads of the Volley queues started so far and not stopped. */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Builds options with the given preload flag and the platform info icon as the default
     * picture, which the preload test expects on screen straight away.
     */
    private AdOption loadNext(boolean loadNext) {
        AdOption option = new AdOption();
        option.setLoadNextAD(loadNext);
        option.setDefaultPic(android.R.drawable.ic_dialog_info);
        return option;
    }

    @Test
    public void liveAdViewIsShownLoggedAndClicked() {
        startHostApp();
        FrameLayout parent = new FrameLayout(activity);
        AdView adView = new AdView(activity);
        Recorder listener = new Recorder();

        // A live load reports started, then the ad data, then show:2 once the image is on screen.
        adView.showAdView(imageBean(parent, IMAGE_ZONE, loadNext(false)), listener);
        host.await("the ad shown", () -> listener.has("show:2"));

        long creativeId = listener.response.getAdCreative().get(0).getCreativeId();
        assertEquals("[started, data:" + creativeId + ", show:2]", listener.events.toString());
        assertEquals("0", listener.request.getUser().getUserId());
        assertEquals("store-1", listener.request.getChannel().getChannelId());
        // showAdView adds the AdView to the given parent as its first child.
        assertSame(adView, parent.getChildAt(0));
        // With no size in the option, the bitmap keeps the width the server drew, which is 320 for
        // this zone.
        assertEquals(320, ((BitmapDrawable) adView.getDrawable()).getBitmap().getWidth());
        // Showing the ad sends one /s.gif log and calls the creative's pv monitor URL once.
        host.await("the pv log", () -> AndroidHost.hits("/s.gif").size() == 1 && AndroidHost.hits("/monitor/pv").size() == 1);
        // A click hands the creative's click URL to the listener and sends one /c.gif log.
        adView.performClick();
        assertTrue(listener.has("click:" + listener.response.getAdCreative().get(0).getClickUrl()));
        host.await("the click log", () -> AndroidHost.hits("/c.gif").size() == 1);

        // AdActivityBean names an activity instead of a parent view.
        AdActivityBean activityBean = new AdActivityBean();
        activityBean.setActivity(activity);
        activityBean.setAdPlaceId(IMAGE_ZONE);
        AdOption sized = loadNext(false);
        // The server draws the image at the requested c_picWidth, so a 200-pixel bitmap shows that
        // the option's size reaches the ad request.
        sized.setAdPicWidth(200);
        sized.setAdPicHeight(80);
        activityBean.setAdOption(sized);
        AdView activityView = new AdView(activity);
        Recorder second = new Recorder();
        activityView.showAdView(activityBean, second);
        host.await("the activity's ad shown", () -> second.has("show:2"));
        assertEquals(200, ((BitmapDrawable) activityView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void adViewChecksAndFailures() {
        host = new AndroidHost("app-1", "store-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        AdView adView = new AdView(activity);
        // A null listener must not throw; the calls below pass listeners to see the outcome.
        adView.showAdView(imageBean(parent, IMAGE_ZONE, loadNext(false)), null);
        Recorder noAppId = new Recorder();
        // Before init there is no app id, and the load fails with 6.
        adView.showAdView(imageBean(parent, IMAGE_ZONE, loadNext(false)), noAppId);
        assertEquals("[started, failed:6]", noAppId.events.toString());

        KlAdSdkLoader.getInstance().init(activity, Device.DeviceType.APP);
        Recorder noView = new Recorder();
        // With the SDK set up, a missing parent and an activity bean without an activity both fail
        // with 4, and a negative place id fails with 5.
        adView.showAdView(imageBean(null, IMAGE_ZONE, loadNext(false)), noView);
        Recorder noActivity = new Recorder();
        AdActivityBean activityBean = new AdActivityBean();
        activityBean.setAdOption(loadNext(false));
        adView.showAdView(activityBean, noActivity);
        Recorder noPlace = new Recorder();
        adView.showAdView(imageBean(parent, -1, loadNext(false)), noPlace);
        assertEquals("[started, failed:4]", noView.events.toString());
        assertEquals("[started, failed:4]", noActivity.events.toString());
        assertEquals("[started, failed:5]", noPlace.events.toString());
        Recorder noOption = new Recorder();
        // A bean without options gets no callback after started.
        adView.showAdView(imageBean(parent, IMAGE_ZONE, null), noOption);
        assertEquals("[started]", noOption.events.toString());

        Recorder noImage = new Recorder();
        // Zone 2001's reply has no image, which fails the load with 1.
        adView.showAdView(imageBean(parent, 2001, loadNext(false)), noImage);
        host.await("the ad without image", () -> noImage.has("failed:1"));

        // A refused ad engine call also fails the load with 4.
        AndroidHost.server().answerWith(503);
        Recorder failed = new Recorder();
        adView.showAdView(imageBean(parent, IMAGE_ZONE, loadNext(false)), failed);
        host.await("the failed request", () -> failed.has("failed:4"));

        AndroidHost.server().answerWith(0);
        // The 1000 ms delay holds back the ad data first and then the image.
        AndroidHost.server().delay(1000);
        Recorder late = new Recorder();
        adView.showAdView(imageBean(parent, IMAGE_ZONE, loadNext(false)), late);
        host.await("the ad data", () -> late.response != null);
        // Advancing the clock 3001 ms while the image answer is still held makes the load give up
        // with -3, and the image that comes later is not shown.
        host.advance(3001);
        host.await("the late image", () -> late.has("failed:-3"));
        assertFalse(late.has("show:2"));
    }

    @Test
    public void preloadedAdViewShowsTheStoredImageAndStoresTheNext() {
        startHostApp();
        FrameLayout parent = new FrameLayout(activity);
        Recorder first = new Recorder();
        AdView adView = new AdView(activity);
        // In preload mode the default picture is set at once, and the ad fetched now is stored as
        // a file for the next show.
        adView.showAdView(imageBean(parent, IMAGE_ZONE, loadNext(true)), first);
        assertTrue("the default picture", adView.getDrawable() != null);
        // The fetch is over once a picture path is stored and the helper reports no open request.
        host.await("the next ad stored", () -> AdFileStoreUtil.getInstance().getAdFilePath(AdFileStoreUtil.AD_TYPE_PIC) != null
                && !PlayerImageAdRequestManagerHelper.getInstance().isHasOldRequest());
        // The creative of the first reply is the one the next view shows.
        long stored = first.response.getAdCreative().get(0).getCreativeId();
        File file = new File(AdFileStoreUtil.getInstance().getAdFilePath(AdFileStoreUtil.AD_TYPE_PIC));

        Recorder second = new Recorder();
        AdView next = new AdView(activity);
        // Counting the Volley request threads before and after shows whether showing the stored ad
        // opened a new queue.
        long threads = volleyThreads();
        // The stored image is shown at once, before any network answer, and is reported as show:1.
        next.showAdView(imageBean(parent, IMAGE_ZONE, loadNext(true)), second);
        assertTrue(second.has("show:1"));
        assertEquals(320, ((BitmapDrawable) next.getDrawable()).getBitmap().getWidth());
        next.performClick();
        // The click goes to the stored creative's URL from the first reply.
        assertTrue(second.has("click:" + first.response.getAdCreative().get(0).getClickUrl()));
        host.await("its logs", () -> AndroidHost.hits("/s.gif").size() == 1 && AndroidHost.hits("/c.gif").size() == 1);
        // Field 13 of the show log carries the stored creative's id.
        assertEquals(String.valueOf(stored), AndroidHost.hits("/s.gif").get(0).fields.get(13));
        assertEquals("the logs go out on the SDK's request queue", threads, volleyThreads());
        // The second view also fetches a fresh ad and stores it again under the same file.
        host.await("the next ad stored in its place", () -> second.response != null
                && !PlayerImageAdRequestManagerHelper.getInstance().isHasOldRequest() && file.exists());
    }

    @Test
    public void preloadFetchTriesThreeTimesTenSecondsApart() {
        startHostApp();
        // Every call is refused, so each fetch try fails.
        AndroidHost.server().answerWith(503);
        Recorder listener = new Recorder();
        new AdView(activity).showAdView(imageBean(new FrameLayout(activity), IMAGE_ZONE, loadNext(true)), listener);
        Recorder meanwhile = new Recorder();
        // A second preload view while the fetch is open starts no fetch of its own and only
        // reports started.
        new AdView(activity).showAdView(imageBean(new FrameLayout(activity), IMAGE_ZONE, loadNext(true)), meanwhile);

        host.await("the first try", () -> PlayerImageAdRequestManagerHelper.getInstance().getRequestUrlCount() == 1);
        // Tries are ten seconds apart: each 10 000 ms advance lets the next one run, and the third
        // failure ends the fetch with failed:4.
        host.advance(10_000);
        host.await("the second try", () -> PlayerImageAdRequestManagerHelper.getInstance().getRequestUrlCount() == 2);
        host.advance(10_000);
        host.await("the third try to fail", () -> listener.has("failed:4"));
        assertEquals(3, PlayerImageAdRequestManagerHelper.getInstance().getRequestUrlCount());
        assertEquals("one fetch open at a time", "[started]", meanwhile.events.toString());

        // a reply with no image to download ends the fetch too
        AndroidHost.server().answerWith(0);
        Recorder noImage = new Recorder();
        new AdView(activity).showAdView(imageBean(new FrameLayout(activity), 2001, loadNext(true)), noImage);
        host.await("the reply without an image", () -> noImage.has("failed:1"));
        // The fetch has ended, so no request stays open.
        assertFalse(PlayerImageAdRequestManagerHelper.getInstance().isHasOldRequest());
    }

    @Test
    public void aStalledImageDownloadTimesOutAndTheFetchEnds() {
        startHostApp();
        // The delay is set only once the ad data arrives, so the engine call is answered at once
        // and each image download waits 4 s.
        Recorder listener = new Recorder() {
            @Override
            public void onGetAdData(AdRequest request, AdResponse response) {
                super.onGetAdData(request, response);
                // each try of the image download that follows gets its answer only after 4 s
                AndroidHost.server().delay(4000);
            }
        };
        new AdView(activity).showAdView(imageBean(new FrameLayout(activity), IMAGE_ZONE, loadNext(true)), listener);
        // The fetch ends after the three image tries time out, without storing a picture.
        host.await("the three tries given up", () -> listener.response != null
                && !PlayerImageAdRequestManagerHelper.getInstance().isHasOldRequest());
        assertNull("every try timed out", AdFileStoreUtil.getInstance().getAdFilePath(AdFileStoreUtil.AD_TYPE_PIC));
    }
}
