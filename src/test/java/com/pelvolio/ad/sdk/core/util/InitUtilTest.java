/*
 * Checks how InitUtil.getChannel maps a channel name. FANGYITONG becomes the customer id of a
 * registered device provider, or "0" without one, while any other name, and null, come back
 * unchanged.
 */
package com.pelvolio.ad.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvolio.ad.example.AndroidHost;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitUtilTest {

    @Test
    public void fangyitongBecomesTheDevicesCustomerId() {
        AndroidHost host = new AndroidHost("app-1", "store-1");
        KlAdSdkLoader.getInstance().init(host.app, com.pelvolio.ad.engine.api.entity.Device.DeviceType.APP);
        assertEquals("no provider gives 0", "0", InitUtil.getChannel(InitUtil.FANGYITONG));

        // After the host registers a provider with id 37, the same lookup gives "37".
        host.registerDeviceProvider(37);
        assertEquals("37", InitUtil.getChannel(InitUtil.FANGYITONG));
        assertEquals("store-1", InitUtil.getChannel("store-1"));
        assertNull(InitUtil.getChannel(null));
    }
}
