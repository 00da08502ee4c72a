package com.pelvolio.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.pelvolio.ad.sdk.core.adnewrequest.AdRequestManager;
import com.pelvolio.ad.sdk.core.adnewrequest.database.AdDatabaseManager;
import com.pelvolio.ad.sdk.core.adnewrequest.requeststrategy.AdAudioDownload;
import com.pelvolio.ad.sdk.core.adnewrequest.requeststrategy.AdImageDownload;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdLocalFileManager;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestHelper;
import com.pelvolio.ad.sdk.core.http.VolleyManager;
import com.pelvolio.ad.sdk.core.mediaplayer.MediaService;
import com.pelvolio.ad.sdk.core.personal.AdAudioManager;
import com.pelvolio.ad.sdk.core.personal.AdImageDao;
import com.pelvolio.ad.sdk.core.personal.AdImageManager;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.personal.PlayerManager;
import com.pelvolio.ad.sdk.core.statistics.StatisticsDao;
import com.pelvolio.ad.sdk.core.statistics.StatisticsDbManager;
import com.pelvolio.ad.sdk.core.statistics.StatisticsManager;
import com.pelvolio.ad.sdk.core.statistics.StatisticsService;
import com.pelvolio.ad.sdk.core.util.AdFIleDownloadManager;
import com.pelvolio.ad.sdk.core.util.AdFileStoreUtil;
import com.pelvolio.ad.sdk.core.util.NetworkMonitor;
import com.pelvolio.ad.sdk.core.util.PlayerImageAdRequestManagerHelper;
import com.pelvolio.ad.sdk.core.util.RequestNetUtil;
import com.pelvolio.ad.stub.AdServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Does the Android system's part for a host app of the SDK under Robolectric, the part a device
 * does and Robolectric leaves to the test: it starts the app as a new process would find the SDK,
 * gives the app its manifest's meta-data and permissions, mounts external storage, binds
 * MediaService, runs StatisticsService when the SDK starts or stops it, gives every audio source a
 * duration, and runs the main looper. The SDK's fixed hosts reach the stand-in ad server through the
 * JVM's proxy setting.
 */
public final class AndroidHost {

    /** How long a stand-in audio plays, in ms. */
    public static final int AUDIO_DURATION = 5000;

    private static AdServerStub server;

    /** The app process running now, ended when the next one starts. */
    private static AndroidHost current;

    /** The SDK's classes that hold process-wide state in a static field. */
    private static final Class<?>[] SDK_SINGLETONS = {KlAdSdkLoader.class, PlayerManager.class,
            StatisticsManager.class, StatisticsDbManager.class, StatisticsDao.class, AdImageDao.class,
            AdImageManager.class, AdAudioManager.class, VolleyManager.class, AdRequestManager.class,
            AdRequestHelper.class, AdDatabaseManager.class, AdLocalFileManager.class, NetworkMonitor.class,
            AdImageDownload.class, AdAudioDownload.class, PlayerImageAdRequestManagerHelper.class,
            RequestNetUtil.class, AdFIleDownloadManager.class, AdFileStoreUtil.class};

    public final Application app = RuntimeEnvironment.getApplication();
    public final MediaService mediaService;
    private StatisticsService statisticsService;
    private int startId;

    /**
     * A host app process with the given meta-data (null leaves a key out) and the stand-in ad
     * server answering normally.
     */
    public AndroidHost(String appId, String channel) {
        if (current != null) {
            current.end();
        }
        current = this;
        server().answerWith(0);
        server().delay(0);
        server().hits().clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freshProcess();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.3.0";
        info.applicationInfo.metaData = new Bundle();
        if (appId != null) {
            info.applicationInfo.metaData.putString("kl_ad_app_id", appId);
        }
        if (channel != null) {
            info.applicationInfo.metaData.putString("kl_ad_channel", channel);
        }

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AUDIO_DURATION, 0));
        mediaService = Robolectric.setupService(MediaService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class),
                mediaService.onBind(new Intent(app, MediaService.class)));
    }

    /** The stand-in ad server, started once for the JVM. */
    public static synchronized AdServerStub server() {
        if (server == null) {
            try {
                server = new AdServerStub(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** The calls the stand-in recorded on this path, e.g. "/s.gif", oldest first. */
    public static List<AdServerStub.Hit> hits(String path) {
        List<AdServerStub.Hit> hits = new ArrayList<>();
        for (AdServerStub.Hit hit : server().hits()) {
            if (hit.path.equals(path)) {
                hits.add(hit);
            }
        }
        return hits;
    }

    /** Runs the main looper and the started services until the condition holds, for 20 s at most. */
    public void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            runPending();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs what the main looper and the service starts have pending now. */
    public void runPending() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (statisticsService != null && isStatisticsService(intent)) {
                statisticsService.onDestroy();
                statisticsService = null;
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (isStatisticsService(intent)) {
                if (statisticsService == null) {
                    statisticsService = Robolectric.buildService(StatisticsService.class, intent).create().get();
                }
                statisticsService.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    /** Runs the main looper and the services until the SDK no longer holds a request for the ad id. */
    public void awaitRequestDone(long adId) {
        await("ad " + adId + " done", () -> AdRequestHelper.getInstance().isValidRequest(adId));
    }

    /** Lets the given time pass on the device's clock, running what falls due. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        runPending();
    }

    /**
     * Changes the device's network, as the system does, and tells the app with a CONNECTIVITY_ACTION
     * broadcast: a ConnectivityManager.TYPE_ value, or null for no network.
     */
    public void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runPending();
    }

    /**
     * Makes every audio source take until the returned release runs to open, as a stream that does
     * not answer would.
     */
    public Runnable holdAudioSources() {
        CountDownLatch opened = new CountDownLatch(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                opened.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(AUDIO_DURATION, 0);
        });
        return opened::countDown;
    }

    /**
     * Registers the device's settings provider at content://com.syu.ms.provider, which InitUtil asks
     * for the customer id (key 12).
     */
    public void registerDeviceProvider(int customerId) {
        Robolectric.buildContentProvider(DeviceProvider.class).create("com.syu.ms.provider").get().customerId = customerId;
    }

    /**
     * Stand-in for the device's settings provider: answers the value stored under the key given as
     * the selection.
     */
    public static class DeviceProvider extends ContentProvider {

        int customerId;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            if ("12".equals(selection)) {
                cursor.addRow(new Object[]{customerId});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** How many times StatisticsService has been started so far. */
    public int statisticsStarts() {
        return startId;
    }

    public boolean isStatisticsServiceRunning() {
        return statisticsService != null;
    }

    private static boolean isStatisticsService(Intent intent) {
        return intent.getComponent() != null
                && StatisticsService.class.getName().equals(intent.getComponent().getClassName());
    }

    /** The process ends: its services are destroyed and its background tasks run out. */
    private void end() {
        if (statisticsService != null) {
            statisticsService.onDestroy();
            // an upload pass already running goes on to its end, within this process
            Thread worker = ReflectionHelpers.getField(statisticsService, "mHandlerThread");
            await("the last upload pass", () -> !worker.isAlive());
        }
        mediaService.onDestroy();
        finishTasks();
    }

    /** Lets the background tasks started so far run out, then runs what they left to the main looper. */
    public void finishTasks() {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        runPending();
    }

    /**
     * Puts the SDK's static state back to what a newly started process has; network calls still
     * pending are dropped.
     */
    private static void freshProcess() {
        try {
            for (Class<?> type : SDK_SINGLETONS) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        if (field.get(null) instanceof VolleyManager) {
                            RequestQueue queue = ((VolleyManager) field.get(null)).getRequestQueue();
                            queue.cancelAll(request -> true);
                            queue.stop();
                        }
                        field.set(null, null);
                    }
                }
                // Singletons held in a static final field of a holder class get their fields anew.
                for (Class<?> holder : type.getDeclaredClasses()) {
                    for (Field field : holder.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                            field.setAccessible(true);
                            renew(type, field.get(null));
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void renew(Class<?> type, Object instance) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(fresh);
            if (value != null && value.getClass().getEnclosingClass() == type) {
                // an inner listener of the fresh object is moved over to the singleton
                Field outer = value.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                outer.set(value, instance);
            }
            field.set(instance, value);
        }
    }
}
