/*
 * Checks AdRequestTimer on the main looper. A started timeout check runs its callback once its
 * delay has passed and then reports isTimeClose, while a check cancelled right after starting
 * never runs its callback.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTimerTest {

    @Test
    public void aTimeoutFiresOnlyWhenNotCancelled() {
        boolean[] fired = {false, false};
        AdRequestTimer running = new AdRequestTimer();
        running.startTimeOutCheck(3000, () -> fired[0] = true);
        // a request that ends before the main looper has started its timer
        AdRequestTimer cancelled = new AdRequestTimer();
        cancelled.startTimeOutCheck(3000, () -> fired[1] = true);
        cancelled.cancelTimeOutCheck();

        // Idling 3001 ms, one past the 3000 ms delay, runs every main-looper task that is due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));

        assertTrue(fired[0]);
        assertTrue(running.isTimeClose());
        assertFalse("a cancelled check must not report a timeout", fired[1]);
    }
}
