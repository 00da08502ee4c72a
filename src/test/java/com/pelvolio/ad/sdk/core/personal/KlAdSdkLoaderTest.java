/*
 * Robolectric tests for the KlAdSdkLoader singleton. Each test builds an AndroidHost whose
 * constructor gives the host app id and channel that init later reads. The tests check what init
 * copies from the host app and the caller, and the fallbacks for channel and user id. They also
 * check the activation report against an AdServerStub that can refuse calls, and that destroy
 * releases the bound service, the statistics service and pending work so that a second init works
 * again. Effects that happen later are waited for with host.await, or flushed with
 * host.runPending, before the asserts.
 */
package com.pelvolio.ad.sdk.core.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.example.AndroidHost;
import com.pelvolio.ad.sdk.core.Recorder;
import com.pelvolio.ad.sdk.core.adnewrequest.option.ImageOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KlAdSdkLoaderTest {

    @Test
    public void initSetsTheSdkUpFromTheHostApp() {
        AndroidHost host = new AndroidHost("app-42", "store-7");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KlAdSdkLoader loader = KlAdSdkLoader.getInstance();

        loader.init(activity, Device.DeviceType.AUTO_CENTER_CONSOLE, "T8");
        // Runs the work that init posted, so the assertions below see its results.
        host.runPending();

        assertSame(host.app, loader.getContext());
        assertEquals("app-42", loader.getAppId());
        assertEquals("store-7", loader.getChannel());
        assertEquals(host.app.getPackageName(), loader.getAppPackageName());
        assertEquals("2.3.0", loader.getAppVersion());
        assertEquals(Device.DeviceType.AUTO_CENTER_CONSOLE, loader.getDeviceType());
        assertEquals("T8", loader.getModels());
        assertNotNull(loader.klAdConfiguration.getAdAudioOption());
        assertNotNull(loader.klAdConfiguration.getAdImageOption());
        // init binds exactly one service to the host application.
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        // The cache database is created off the calling thread, so the test waits for its file
        // instead of checking it at once.
        host.await("the ad cache database", () -> host.app.getDatabasePath("kao_la_data").exists());
    }

    @Test
    public void channelAndUserIdFallBack() {
        new AndroidHost("app-42", "store-7");
        KlAdSdkLoader loader = KlAdSdkLoader.getInstance();
        loader.setChannelId("car-maker");
        loader.init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);
        assertEquals("a channel set before init wins over the meta-data", "car-maker", loader.getChannel());
        // Without setUserId the user id is "0", and the literal string "null" also falls back to
        // "0".
        assertEquals("0", loader.getUserId());
        loader.setUserId("null");
        assertEquals("0", loader.getUserId());

        // A host with no channel makes the channel fall back to "0"; the earlier setChannelId
        // value does not carry over to this init.
        new AndroidHost("app-42", null);
        loader = KlAdSdkLoader.getInstance();
        loader.init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);
        assertEquals("0", loader.getChannel());
    }

    @Test
    public void initWithoutContextThrows() {
        new AndroidHost("app-42", "store-7");
        try {
            KlAdSdkLoader.getInstance().init(null, Device.DeviceType.APP);
        } catch (NullPointerException expected) {
            assertNull(KlAdSdkLoader.getInstance().getContext());
            return;
        }
        // Reached only when init(null) returned normally.
        throw new AssertionError("init(null) must throw");
    }

    @Test
    public void activationIsSentUntilTheServerTakesItThenNeverAgain() {
        AndroidHost host = new AndroidHost("app-42", "store-7");
        // The server refuses every call with 503, so the first activation report is recorded but
        // not taken.
        AndroidHost.server().answerWith(503);
        KlAdSdkLoader loader = KlAdSdkLoader.getInstance();
        loader.init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);
        host.await("the refused activation", () -> AndroidHost.hits("/a.gif").size() == 1);
        List<String> first = AndroidHost.hits("/a.gif").get(0).fields;
        // The activation record has twelve '|'-separated fields: index 1 holds the app id, 3 the
        // user id, 4 the channel and 10 the SDK version.
        assertEquals(12, first.size());
        assertEquals(Arrays.asList("app-42", "0", "store-7", "1"), Arrays.asList(first.get(1), first.get(3),
                first.get(4), first.get(5)));
        assertEquals(Constants.SDK_VERSION, first.get(10));
        assertFalse(loader.isActive());

        // Once normal answers are back, reportActive resends the stored record and the loader
        // becomes active.
        AndroidHost.server().answerWith(0);
        loader.reportActive();
        host.await("the activation taken", loader::isActive);
        assertEquals("the stored record is sent again, time stamp and all", first,
                AndroidHost.hits("/a.gif").get(1).fields);

        // From here on nothing may be sent. After the new host and init, isActive is already true
        // from the stored flag, and neither init nor the explicit report records an /a.gif call.
        loader.reportActive();
        new AndroidHost("app-42", "store-7");
        KlAdSdkLoader.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);
        assertTrue("the database keeps the flag", KlAdSdkLoader.getInstance().isActive());
        KlAdSdkLoader.getInstance().reportActive();
        host.runPending();
        assertTrue(AndroidHost.hits("/a.gif").isEmpty());
    }

    @Test
    public void destroyReleasesTheSdkAndALaterInitSetsItUpAgain() {
        AndroidHost host = new AndroidHost("app-42", "store-7");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KlAdSdkLoader loader = KlAdSdkLoader.getInstance();
        loader.init(activity, Device.DeviceType.APP);
        // Waits until the statistics service runs, so destroy has something to stop.
        host.await("the statistics service", host::isStatisticsServiceRunning);
        ImageView imageView = new ImageView(activity);
        activity.setContentView(imageView, new ViewGroup.LayoutParams(640, 200));
        // The 300 ms server delay keeps the image request for place 1001 open when destroy runs.
        AndroidHost.server().delay(300);
        Recorder pending = new Recorder();
        AdImageManager.getInstance().loadAd(imageView, 1001, pending, null);

        loader.destroy();
        host.runPending();
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
        assertFalse(host.isStatisticsServiceRunning());
        // The dropped request reports failed:-3, and its picture is never shown.
        host.await("the pending request dropped", () -> pending.has("failed:-3"));
        assertFalse(pending.has("show:" + ImageOption.SHOW_AD_PIC));

        AndroidHost.server().delay(0);
        loader.init(activity, Device.DeviceType.APP);
        Recorder player = new Recorder();
        PlayerManager.getInstance(activity).addPlayerStateListener(player);
        // holdAudioSources stalls the player's source until the returned Runnable runs. The
        // finally block always runs it, so a failed assertion does not leave the sources held.
        Runnable release = host.holdAudioSources();
        try {
            AdAudioManager.getInstance().playRadio(2001, new Recorder());
            host.await("the player preparing", () -> player.has("preparing"));
            // Advancing the clock 3001 ms while the source is held makes the player report error
            // 8, which shows the second init set up the timeout again.
            host.advance(3001);
            assertTrue("the audio timeout works again", player.has("player error:8"));
        } finally {
            release.run();
        }
        // Once released, the held source still reaches the playing state.
        host.await("the late source played", () -> player.has("playing"));

        loader.destroy();
        // A destroy straight after init, before MediaService has connected, must still unbind it
        // and leave no bound connections.
        loader.init(activity, Device.DeviceType.APP);
        loader.destroy();
        assertTrue("a destroy before MediaService connects unbinds too",
                shadowOf(host.app).getBoundServiceConnections().isEmpty());
    }
}
