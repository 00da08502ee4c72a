/*
 * Robolectric tests for the statistics pipeline. Events given to
 * StatisticsManager.reportEventToServer are stored through StatisticsDbManager, uploaded as /s.gif
 * calls to the AdServerStub, and deleted only after an upload is taken. The tests also check that
 * a refused upload is retried on the next pass, and that a pass asked for during a running one
 * costs exactly one more service start. They check that nothing starts without a network, or after
 * stopDataAnalysisManager, until a new event comes. Finally they check that NetworkMonitor tells
 * its listeners only of real status changes.
 */
package com.pelvolio.ad.sdk.core.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.example.AndroidHost;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.util.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private AndroidHost host;
    private StatisticsDbManager db;

    /**
     * Each test starts with the loader set up and its activation taken, and only then gets the
     * statistics database of the host app.
     */
    private void startHostApp() {
        host = new AndroidHost("app-1", "store-1");
        KlAdSdkLoader.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);
        host.await("the activation report", () -> KlAdSdkLoader.getInstance().isActive());
        db = StatisticsDbManager.getInstance(host.app);
    }

    /**
     * The p value is the event's payload. The server splits it on '|' and uploaded() joins the
     * fields back, so report("pv|7") reads back as "pv|7".
     */
    private void report(String p) {
        Event event = new Event();
        event.setUrl("http://log.example/s.gif?p=" + p);
        StatisticsManager.getInstance().reportEventToServer(event);
    }

    private List<String> uploaded() {
        List<String> values = new ArrayList<>();
        for (com.pelvolio.ad.stub.AdServerStub.Hit hit : AndroidHost.hits("/s.gif")) {
            values.add(String.join("|", hit.fields));
        }
        return values;
    }

    @Test
    public void storedLogsAreUploadedAndDeleted() {
        startHostApp();
        report("pv|7");
        host.await("the upload", () -> uploaded().size() == 1);
        assertEquals("pv|7", uploaded().get(0));
        host.await("the row deleted", () -> db.getEvents().isEmpty());
    }

    @Test
    public void aFailedUploadStaysForTheNextPass() {
        startHostApp();
        // A refused upload is still recorded as a hit and counts in uploaded(), but its row stays
        // in the database.
        AndroidHost.server().answerWith(503);
        report("first");
        host.await("the failed upload", () -> uploaded().size() == 1);
        AndroidHost.server().answerWith(0);
        report("second");
        // The pass started by the second event sends the kept row first, which gives first twice
        // and then second, and then the table is empty.
        host.await("both uploaded", () -> uploaded().size() == 3 && db.getEvents().isEmpty());
        assertEquals(Arrays.asList("first", "first", "second"), uploaded());
    }

    @Test
    public void aPassAskedForWhileOneRunsIsFoldedIntoOneMore() {
        startHostApp();
        // The 1000 ms delay keeps the first upload running while the second event arrives.
        AndroidHost.server().delay(1000);
        report("first");
        host.await("the first upload under way", () -> uploaded().size() == 1);
        int starts = host.statisticsStarts();
        report("second");
        // The second event starts the service once more. After the delay is lifted, only two
        // uploads in total show that first is not sent again.
        host.await("the second start", () -> host.statisticsStarts() == starts + 1);
        AndroidHost.server().delay(0);
        host.await("the folded pass", () -> uploaded().size() == 2 && db.getEvents().isEmpty());
    }

    @Test
    public void nothingIsSentWithoutNetworkOrAfterStopUntilTheNextEvent() {
        startHostApp();
        // While offline, the event is stored but the service is not started.
        host.setNetwork(null);
        int starts = host.statisticsStarts();
        report("offline");
        host.finishTasks();
        assertEquals(1, db.getEvents().size());
        assertEquals(starts, host.statisticsStarts());

        host.setNetwork(ConnectivityManager.TYPE_WIFI);
        host.await("the upload once online", () -> uploaded().size() == 1 && db.getEvents().isEmpty());

        // After the stop, dropping and then restoring the network starts nothing: the count stays
        // at the one start caused by Wi-Fi coming back.
        StatisticsManager.getInstance().stopDataAnalysisManager();
        host.runPending();
        assertTrue(!host.isStatisticsServiceRunning());
        host.setNetwork(null);
        host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(starts + 1, host.statisticsStarts());
        report("after stop");
        host.await("the next event uploaded", () -> uploaded().size() == 2);
    }

    @Test
    public void networkMonitorTellsOnlyRealChanges() {
        startHostApp();
        List<String> changes = new ArrayList<>();
        NetworkMonitor.getInstance(host.app).registerNetworkStatusChangeListener(
                (newStatus, oldStatus) -> changes.add(oldStatus + ">" + newStatus));
        // The listener gets the new and old status and records old>new. Five switches give only
        // three entries, so a switch that leaves the status as it was is not reported.
        host.setNetwork(ConnectivityManager.TYPE_WIFI);
        host.setNetwork(ConnectivityManager.TYPE_ETHERNET);
        host.setNetwork(null);
        host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        host.setNetwork(ConnectivityManager.TYPE_MOBILE_HIPRI);
        assertEquals(Arrays.asList("2>1", "1>0", "0>2"), changes);
    }
}
