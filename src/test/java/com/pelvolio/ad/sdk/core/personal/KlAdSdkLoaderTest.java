package com.pelvolio.ad.sdk.core.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.example.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KlAdSdkLoaderTest {

    @Test
    public void initSetsTheSdkUpFromTheHostApp() {
        AndroidHost host = new AndroidHost("app-42", "store-7");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KlAdSdkLoader loader = KlAdSdkLoader.getInstance();

        loader.init(activity, Device.DeviceType.AUTO_CENTER_CONSOLE, "T8");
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
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        host.await("the ad cache database", () -> host.app.getDatabasePath("kao_la_data").exists());
    }

    @Test
    public void channelAndUserIdFallBack() {
        new AndroidHost("app-42", "store-7");
        KlAdSdkLoader loader = KlAdSdkLoader.getInstance();
        loader.setChannelId("car-maker");
        loader.init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);
        assertEquals("a channel set before init wins over the meta-data", "car-maker", loader.getChannel());
        assertEquals("0", loader.getUserId());
        loader.setUserId("null");
        assertEquals("0", loader.getUserId());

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
        throw new AssertionError("init(null) must throw");
    }
}
