/*
 * Tests AdImageDao.requestAdData, which hands back the engine's raw AdResult instead of showing an
 * ad. A Recorder acting as the AdCallback gets either onResult, with the result and the AdRequest
 * sent, or onError with a code. The codes seen here are 6 before SDK init and 5 for ad place -1,
 * both delivered synchronously, and -1 when the server answers 503.
 */
package com.pelvolio.ad.sdk.core.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelvolio.ad.engine.api.entity.AdResult;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.example.AndroidHost;
import com.pelvolio.ad.sdk.core.Recorder;
import com.pelvolio.ad.sdk.core.bean.AdImageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdImageDaoTest {

    /**
     * Builds a bean with only the ad place id and the user id set. A null uid is allowed.
     */
    private static AdImageBean bean(long adPlaceId, String uid) {
        AdImageBean bean = new AdImageBean();
        bean.setAdPlaceId(adPlaceId);
        bean.setUid(uid);
        return bean;
    }

    @Test
    public void rawAdRequestGivesTheResultAndTheRequestItSent() {
        AndroidHost host = new AndroidHost("app-1", "store-1");
        KlAdSdkLoader.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);

        Recorder first = new Recorder();
        AdImageDao.getInstance().requestAdData(bean(1001, "u-1"), first, "slot");
        host.await("the result", () -> first.has("result"));
        AdResult result = (AdResult) first.result;
        assertTrue(result.isSuccess());
        assertEquals(1001L, (long) result.getResult().getAdCreative().get(0).getAdzoneId());
        assertEquals("u-1", first.request.getUser().getUserId());
        assertEquals("app-1", first.request.getDevice().getAppId());

        Recorder second = new Recorder();
        AdImageDao.getInstance().requestAdData(bean(1001, null), second, "slot");
        host.await("the second result", () -> second.has("result"));
        // The same AdRequest object is reused for a second call on the same ad place and updated
        // in place. A null uid therefore turns its user id into "0", which is also what
        // first.request now shows.
        assertSame("one request per ad place", first.request, second.request);
        assertEquals("0", second.request.getUser().getUserId());
    }

    @Test
    public void rawAdRequestErrors() {
        AndroidHost host = new AndroidHost("app-1", "store-1");
        Recorder noAppId = new Recorder();
        AdImageDao.getInstance().requestAdData(bean(1001, "u-1"), noAppId, "slot");
        assertEquals("[error:6]", noAppId.events.toString());

        KlAdSdkLoader.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);
        // A null callback must not throw.
        AdImageDao.getInstance().requestAdData(bean(1001, "u-1"), null, "slot");
        Recorder noPlace = new Recorder();
        AdImageDao.getInstance().requestAdData(bean(-1, "u-1"), noPlace, "slot");
        assertEquals("[error:5]", noPlace.events.toString());

        AndroidHost.server().answerWith(503);
        Recorder failed = new Recorder();
        AdImageDao.getInstance().requestAdData(bean(1001, "u-1"), failed, "slot");
        host.await("the failed request", () -> failed.has("error:-1"));
    }
}
