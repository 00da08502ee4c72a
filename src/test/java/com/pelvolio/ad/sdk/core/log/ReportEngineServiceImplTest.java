/*
 * Tests that ReportEngineServiceImpl.report fills the request's Device from the initialised SDK
 * (app id, main package name and Android OS type) before sending. It also tests that, with no
 * report server configured, the send ends in the Volley error listener rather than the success
 * one.
 */
package com.pelvolio.ad.sdk.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.engine.api.entity.User;
import com.pelvolio.ad.example.AndroidHost;
import com.pelvolio.ad.sdk.core.bean.ReportRequest;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportEngineServiceImplTest {

    @Test
    public void reportFillsTheDeviceAndTheEmptyReportUrlEndsInTheErrorListener() {
        AndroidHost host = new AndroidHost("app-9", "store-1");
        KlAdSdkLoader.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);
        VolleyError[] error = {null};
        // The success listener throws, so any success fails the test. The error listener stores
        // the VolleyError the test waits for.
        ReportEngineServiceImpl service = new ReportEngineServiceImpl(
                VolleyManager.getInstance(host.app).getRequestQueue(),
                result -> { throw new AssertionError("no report server is set"); },
                volleyError -> error[0] = volleyError, "report");
        ReportRequest request = new ReportRequest();
        request.setUser(new User("u-1"));

        service.report(request);

        // The Device fields are checked right after report returns, so they must be filled
        // synchronously, before the queue answers.
        assertEquals("app-9", request.getDevice().getAppId());
        assertEquals(host.app.getPackageName(), request.getDevice().getAppMainPackageName());
        assertEquals(Device.OsType.ANDROID, request.getDevice().getOsType());
        host.await("the error listener", () -> error[0] != null);
        assertNotNull(error[0]);
    }
}
