/*
 * Robolectric tests that drive AdImageManager.loadAd end to end against an AndroidHost whose stub
 * ad server answers the requests. They check three things: the words a Recorder listener collects,
 * the bitmap placed in the ImageView, and the log and monitor hits the host records per path. Each
 * test builds the host and calls KlAdSdkLoader init, since a load before init is refused.
 * Asynchronous steps are waited for with host.await, virtual time is moved with host.advance, and
 * host.awaitRequestDone lets a zone's request finish before the same zone is loaded again.
 */
package com.pelvolio.ad.sdk.core.adnewrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.example.AndroidHost;
import com.pelvolio.ad.sdk.core.Recorder;
import com.pelvolio.ad.sdk.core.adnewrequest.option.ImageOption;
import com.pelvolio.ad.sdk.core.adnewrequest.database.AdDatabaseManager;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdException;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdLocalFileManager;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestHelper;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestUtil;
import com.pelvolio.ad.sdk.core.personal.AdImageManager;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.util.IoUtil;
import com.pelvolio.ad.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageAdTest {

    /**
     * Ad zone the stub fills with an image creative. The tests also use zone 9999, which the stub
     * answers without creatives, and zone 3001.
     */
    private static final long IMAGE_ZONE = 1001;

    private AndroidHost host;

    /**
     * Returns an ImageView of the given width and 200 px high, set as the activity's content,
     * after the SDK is initialised for an app. The view needs a concrete width, because
     * badCallsAreRefused shows that a WRAP_CONTENT width is refused.
     */
    private ImageView startHostApp(int width) {
        host = new AndroidHost("app-1", "store-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView imageView = new ImageView(activity);
        activity.setContentView(imageView, new ViewGroup.LayoutParams(width, 200));
        KlAdSdkLoader.getInstance().init(activity, Device.DeviceType.APP);
        return imageView;
    }

    /**
     * Throws ClassCastException unless the view holds a BitmapDrawable, so call it only after a
     * show:SHOW_AD_PIC word has arrived.
     */
    private Bitmap shown(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /**
     * Full path of a live load. The listener sees started, then data:<creativeId>. The image is
     * drawn 320 px wide in a 640 px view, and its bytes sit in the disk cache. One pv log and one
     * pv monitor hit go out, and a click adds its word plus one click log and one click monitor
     * hit.
     */
    @Test
    public void liveImageAdIsShownLoggedAndClicked() {
        ImageView imageView = startHostApp(640);
        Recorder listener = new Recorder();

        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, listener, null);
        host.await("the ad shown", () -> listener.has("show:" + ImageOption.SHOW_AD_PIC));

        assertEquals("started", listener.events.get(0));
        AdCreative creative = listener.response.getAdCreative().get(0);
        assertEquals("data:" + creative.getCreativeId(), listener.events.get(1));
        assertEquals(320, shown(imageView).getWidth());
        // The cache file is named by hashKeyForDisk of the image URL plus ".0", inside the image
        // cache directory. A non-zero length shows the download was written.
        File cached = new File(IoUtil.getDiskCacheDir(host.app, AdRequestHelper.CACHE_IMAGE_DIR),
                AdRequestUtil.hashKeyForDisk(creative.getImageUrl()) + ".0");
        assertTrue(cached.length() > 0);
        host.await("the pv log and monitor", () -> AndroidHost.hits("/s.gif").size() == 1
                && AndroidHost.hits("/monitor/pv").size() == 1);
        // Fields of the pv log as the host splits them: index 10 holds the zone, 13 the creative
        // id and 21 the store id given to AndroidHost.
        List<String> pv = AndroidHost.hits("/s.gif").get(0).fields;
        assertEquals(String.valueOf(IMAGE_ZONE), pv.get(10));
        assertEquals(String.valueOf(creative.getCreativeId()), pv.get(13));
        assertEquals("store-1", pv.get(21));

        imageView.performClick();
        assertTrue(listener.has("click:" + creative.getClickUrl()));
        host.await("the click log and monitor", () -> AndroidHost.hits("/c.gif").size() == 1
                && AndroidHost.hits("/monitor/click").size() == 1);

        // the request's timers are done with: time passing later reports nothing more
        host.advance(10_000);
        // Four words are expected: started, data, show and click. A fifth word after 10 s of
        // virtual time would mean a timer still fired.
        assertEquals(listener.events.toString(), 4, listener.events.size());
    }

    /**
     * NATIVE graphics mode makes Robolectric really draw pixels, so the alpha of the rounded and
     * circular images can be read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageIsShownInTheDisplayTypeAskedFor() {
        ImageView imageView = startHostApp(640);
        ImageOption round = new ImageOption();
        round.setDisplayType(ImageOption.DISPLAY_ROUND);
        round.setCornerRadius(30);
        Recorder first = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, first, round);
        host.await("the rounded ad", () -> first.has("show:" + ImageOption.SHOW_AD_PIC));
        Bitmap rounded = shown(imageView);
        // getPixel(...) >>> 24 keeps only the alpha byte. The top-left pixel lies outside the 30
        // px rounded corner and is transparent (0), while (160, 50), well inside, is opaque
        // (0xFF).
        assertEquals(0, rounded.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, rounded.getPixel(160, 50) >>> 24);

        ImageOption circle = new ImageOption();
        circle.setDisplayType(ImageOption.DISPLAY_CIRCLE);
        circle.setAdPicWidth(180);
        circle.setAdPicHeight(90);
        Recorder second = new Recorder();
        // The first request for this zone must finish first, because a second load of a zone still
        // in progress gets failed:10 instead of an ad.
        host.awaitRequestDone(IMAGE_ZONE);
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, second, circle);
        host.await("the round ad", () -> second.has("show:" + ImageOption.SHOW_AD_PIC));
        Bitmap disc = shown(imageView);
        // Asked for 180 by 90, the circle comes out as a 90 by 90 square. Pixel (2, 2) lies
        // outside the disc and is transparent, while its centre (45, 45) is opaque.
        assertEquals(90, disc.getWidth());
        assertEquals(90, disc.getHeight());
        assertEquals(0, disc.getPixel(2, 2) >>> 24);
        assertEquals(0xFF, disc.getPixel(45, 45) >>> 24);
    }

    /**
     * Denying READ_PHONE_STATE through the TelephonyManager shadow must not stop the request: the
     * ad is still shown.
     */
    @Test
    public void anAppWithoutThePhonePermissionGetsItsAd() {
        ImageView imageView = startHostApp(640);
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Recorder listener = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, listener, null);
        host.await("the ad shown", () -> listener.has("show:" + ImageOption.SHOW_AD_PIC));
    }

    /**
     * Refusals are thrown synchronously as IllegalArgumentException carrying the AdException
     * message. The order matters: the app id check fails before init, and the two view checks are
     * reached only after init.
     */
    @Test
    public void badCallsAreRefused() {
        host = new AndroidHost("app-1", "store-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView wrapped = new ImageView(activity);
        // WRAP_CONTENT width with a fixed height. After init, this view is refused as not legal.
        activity.setContentView(wrapped, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 200));

        assertRefused(AdException.EXCEPTION_APP_ID_NULL, wrapped);
        KlAdSdkLoader.getInstance().init(activity, Device.DeviceType.APP);
        assertRefused(AdException.EXCEPTION_VIEW_NULL, null);
        assertRefused(AdException.EXCEPTION_VIEW_VALUE_NO_LEGAL, wrapped);
    }

    /**
     * Fails the test unless loadAd throws an IllegalArgumentException whose message equals the
     * given constant.
     */
    private void assertRefused(String message, ImageView imageView) {
        try {
            AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, new Recorder(), null);
            fail("expected " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * The second call for the same zone, made before the first finishes, is answered at once with
     * failed:10 and nothing else. The first call still goes on to show its ad.
     */
    @Test
    public void anAdIdStillInProgressIsRefused() {
        ImageView imageView = startHostApp(640);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, first, null);
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, second, null);
        assertEquals("[failed:10]", second.events.toString());
        host.await("the first ad", () -> first.has("show:" + ImageOption.SHOW_AD_PIC));
    }

    /**
     * Three kinds of failure all reach the listener as failed:-3: a zone answered without
     * creatives, a 503 from the server, and an answer slower than the request's timer. The empty
     * zone also sends one e.gif error log, whose field 21 holds the engine's status "4".
     */
    @Test
    public void everyFailureOfTheAdRequestReachesTheListenerAsTimeOut() {
        ImageView imageView = startHostApp(640);
        Recorder noCreatives = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, 9999, noCreatives, null);
        host.await("the empty zone to fail", () -> noCreatives.has("failed:-3"));
        host.await("its error log", () -> AndroidHost.hits("/e.gif").size() == 1);
        assertEquals("the engine's status", "4", AndroidHost.hits("/e.gif").get(0).fields.get(21));

        AdServerStub server = AndroidHost.server();
        // answerWith makes the stub return the given HTTP status. answerWith(0), used next, gets
        // normal ad answers again.
        server.answerWith(503);
        Recorder serverError = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, serverError, null);
        host.await("the server error to fail", () -> serverError.has("failed:-3"));

        server.answerWith(0);
        server.delay(1500);
        Recorder late = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, late, null);
        // the request's timer is posted before the call goes out
        host.await("the ad request sent", () -> AndroidHost.hits("/1.0.0/ad_engine").size() == 3);
        host.advance(3001);
        // After 3001 ms the listener must get failed:-3 exactly once and no data word, so the
        // answer that arrives after the timeout is not reported.
        host.await("the slow answer to time out", () -> late.has("failed:-3"));
        assertFalse(late.events.toString(), late.events.stream().anyMatch(e -> e.startsWith("data:")));
        assertEquals(1, late.count("failed:-3"));
    }

    /**
     * With preload, each load shows what the previous request stored and then fetches the next ad.
     * The first call has nothing stored, so it shows the default picture before it even reports
     * started, and it sends no pv log.
     */
    @Test
    public void preloadedImageAdIsShownFromTheCacheAndTheNextOneStored() {
        ImageView imageView = startHostApp(640);
        ImageOption preload = new ImageOption();
        preload.setPreload(true);
        preload.setDefaultPic(android.R.drawable.ic_dialog_info);

        Recorder first = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, first, preload);
        host.awaitRequestDone(IMAGE_ZONE);
        assertEquals("[show:" + ImageOption.SHOW_DEFAULT_PIC + ", started]", first.events.toString());
        assertTrue(AndroidHost.hits("/s.gif").isEmpty());

        Recorder second = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, second, preload);
        host.await("the stored ad shown", () -> second.has("show:" + ImageOption.SHOW_AD_PIC));
        // The test expects the next creative the stub hands out to have id stored + 1, which the
        // third load must show.
        long stored = second.response.getAdCreative().get(0).getCreativeId();
        assertEquals("data:" + stored, second.events.get(1));
        assertEquals(320, shown(imageView).getWidth());
        host.await("its pv log", () -> AndroidHost.hits("/s.gif").size() == 1);
        assertEquals(String.valueOf(stored), AndroidHost.hits("/s.gif").get(0).fields.get(13));
        imageView.performClick();
        assertTrue(second.has("click:" + second.response.getAdCreative().get(0).getClickUrl()));
        host.awaitRequestDone(IMAGE_ZONE);

        Recorder third = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, third, preload);
        host.await("the ad stored second shown", () -> third.has("data:" + (stored + 1)));

        // Zone 3001, with preload and no default picture, gives SHOW_NULL_PIC_NO_DATA.
        ImageOption noDefault = new ImageOption();
        noDefault.setPreload(true);
        Recorder empty = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, 3001, empty, noDefault);
        host.await("nothing to show", () -> empty.has("show:" + ImageOption.SHOW_NULL_PIC_NO_DATA));
        host.awaitRequestDone(3001);
        host.finishTasks();
        // After finishTasks, the private taskCollection sets of the file and database managers,
        // read by reflection, must be empty, so finished tasks are not kept.
        assertTrue("finished file tasks are let go", ReflectionHelpers.<Set<?>>getField(
                AdLocalFileManager.getInstance(), "taskCollection").isEmpty());
        assertTrue("finished database tasks are let go", ReflectionHelpers.<Set<?>>getField(
                AdDatabaseManager.getInstance(), "taskCollection").isEmpty());
    }

    /**
     * releaseAdImageView recycles the bitmap of a BitmapDrawable, leaves any other drawable in
     * place, and accepts a null view without throwing.
     */
    @Test
    public void releaseAdImageViewRecyclesOnlyABitmapDrawable() {
        ImageView imageView = startHostApp(640);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        imageView.setImageBitmap(bitmap);
        AdImageManager.getInstance().releaseAdImageView(imageView);
        assertTrue(bitmap.isRecycled());

        ColorDrawable color = new ColorDrawable(0xFF2E7D32);
        imageView.setImageDrawable(color);
        AdImageManager.getInstance().releaseAdImageView(imageView);
        assertSame(color, imageView.getDrawable());
        AdImageManager.getInstance().releaseAdImageView(null);
    }

    /**
     * A preload request that gets 503 retries after getRetryTime() ms instead of failing the
     * listener. The retry counts 1 and 2 are seen, then with normal answers restored the third try
     * succeeds, and the next load shows the ad that try stored.
     */
    @Test
    public void preloadRequestRetriesUpToThreeTimes() {
        ImageView imageView = startHostApp(640);
        ImageOption preload = new ImageOption();
        preload.setPreload(true);
        AndroidHost.server().answerWith(503);
        Recorder listener = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, listener, preload);

        AdRequestHelper helper = AdRequestHelper.getInstance();
        // getRetryUrlCount on the zone's request bean counts the tries made so far. Each advance
        // of getRetryTime() + 1 ms lets the next try run.
        host.await("the first try", () -> helper.getRequestBean(IMAGE_ZONE).getRetryUrlCount() == 1);
        host.advance(preload.getRetryTime() + 1);
        host.await("the second try", () -> helper.getRequestBean(IMAGE_ZONE).getRetryUrlCount() == 2);
        AndroidHost.server().answerWith(0);
        host.advance(preload.getRetryTime() + 1);
        host.awaitRequestDone(IMAGE_ZONE);
        assertFalse(listener.events.toString(), listener.has("failed:-3"));

        Recorder shown = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, IMAGE_ZONE, shown, preload);
        host.await("the ad of the third try shown", () -> shown.has("show:" + ImageOption.SHOW_AD_PIC));
        host.awaitRequestDone(IMAGE_ZONE);
    }

}
