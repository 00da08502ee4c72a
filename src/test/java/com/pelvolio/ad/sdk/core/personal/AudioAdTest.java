/*
 * Robolectric tests of the audio ad path. AdAudioManager.playRadio fetches an audio creative from
 * the stub server and plays it through MediaService, while PlayerManager forwards player states to
 * the shared player Recorder. The host records p.gif play logs, monitor hits and e.gif errors. The
 * callback Recorder given to playRadio hears only request outcomes (data: or error:), while
 * playback words go to player. With a preload AudioOption, a call plays what an earlier call
 * stored, or a default audio, and then stores the next ad, which getCacheAudioByAdId can look up.
 */
package com.pelvolio.ad.sdk.core.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.media.MediaPlayer;

import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.example.AndroidHost;
import com.pelvolio.ad.sdk.core.Recorder;
import com.pelvolio.ad.sdk.core.adnewrequest.option.AudioOption;
import com.pelvolio.ad.sdk.core.mediaplayer.MediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioAdTest {

    private static final long AUDIO_ZONE = 2001;

    private AndroidHost host;
    private Activity activity;
    /**
     * Shared by every call in a test. Tests clear it before a later step, so waits such as
     * has("playing") see only that step.
     */
    private final Recorder player = new Recorder();

    /** A host app with the SDK set up and a player state listener added before MediaService connects. */
    private void startHostApp() {
        host = new AndroidHost("app-1", "store-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KlAdSdkLoader.getInstance().init(activity, Device.DeviceType.APP);
        PlayerManager.getInstance(activity).addPlayerStateListener(player);
    }

    /**
     * Builds a preload option. A defaultAudio of 0, as in preloadedAudioWithNothingToPlay, leaves
     * nothing to play when nothing is stored, and that gives player error 9.
     */
    private AudioOption preload(int defaultAudio) {
        AudioOption option = new AudioOption();
        option.setPreload(true);
        option.setDefaultAudioResId(defaultAudio);
        return option;
    }


    /**
     * The callback gets only data:<creativeId>. The start log has field 5 "1" and field 14 the
     * creative id. After AUDIO_DURATION of virtual time, the end log has field 5 "2" and field 6
     * the length in whole seconds, AUDIO_DURATION / 1000. Progress is reported before end.
     */
    @Test
    public void liveAudioAdPlaysToItsEndWithItsLogs() {
        startHostApp();
        Recorder callback = new Recorder();

        AdAudioManager.getInstance().playRadio(AUDIO_ZONE, callback);
        host.await("the ad playing", () -> player.has("playing"));

        long creativeId = callback.response.getAdCreative().get(0).getCreativeId();
        assertEquals("[data:" + creativeId + "]", callback.events.toString());
        assertTrue(AdAudioManager.getInstance().isPlaying(activity));
        host.await("the play-start log", () -> AndroidHost.hits("/p.gif").size() == 1
                && AndroidHost.hits("/monitor/pv").size() == 1);
        List<String> start = AndroidHost.hits("/p.gif").get(0).fields;
        assertEquals("1", start.get(5));
        assertEquals(String.valueOf(creativeId), start.get(14));

        host.advance(AndroidHost.AUDIO_DURATION);
        host.await("the play-end log", () -> AndroidHost.hits("/p.gif").size() == 2);
        List<String> end = AndroidHost.hits("/p.gif").get(1).fields;
        assertEquals("2", end.get(5));
        assertEquals(String.valueOf(AndroidHost.AUDIO_DURATION / 1000), end.get(6));
        assertTrue(player.events.toString(), player.events.indexOf("end") > player.events.indexOf("progress"));
    }

    /**
     * holdAudioSources keeps the source from becoming ready, so after 3001 ms with no progress the
     * player reports error 8. The hold is let go in finally so later steps are not blocked, and
     * the held source then still plays.
     */
    @Test
    public void audioThatGivesNoProgressInTimeIsResetWithError8() {
        startHostApp();
        Runnable release = host.holdAudioSources();
        try {
            AdAudioManager.getInstance().playRadio(AUDIO_ZONE, new Recorder());
            host.await("the player preparing", () -> player.has("preparing"));
            host.advance(3001);
            assertTrue(player.events.toString(), player.has("player error:8"));
        } finally {
            release.run();
        }
        // the SDK's tasks run one after another, so the log is stored once the player lets go
        host.await("the error log", () -> AndroidHost.hits("/e.gif").size() == 1);
        // Field 21 of the error log carries the player error code 8.
        assertEquals("8", AndroidHost.hits("/e.gif").get(0).fields.get(21));
        host.await("the late source played", () -> player.has("playing"));
    }

    /**
     * A second playRadio while the first is under way gets error:10 at once. Zone 9999, which has
     * no creatives, and zone 3001, which has no audio, both end in error:-3.
     */
    @Test
    public void audioCallsThatCannotPlayReportTheirError() {
        startHostApp();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        AdAudioManager.getInstance().playRadio(AUDIO_ZONE, first);
        AdAudioManager.getInstance().playRadio(AUDIO_ZONE, second);
        assertEquals("[error:10]", second.events.toString());
        host.await("the first ad playing", () -> player.has("playing"));

        Recorder noCreatives = new Recorder();
        AdAudioManager.getInstance().playRadio(9999, noCreatives);
        host.await("the empty zone", () -> noCreatives.has("error:-3"));
        Recorder noAudio = new Recorder();
        AdAudioManager.getInstance().playRadio(3001, noAudio);
        host.await("the zone without audio", () -> noAudio.has("error:-3"));
    }

    /**
     * Binding MediaService is given a null binder, so the service never connects and playRadio
     * reports error 7 to its callback.
     */
    @Test
    public void audioBeforeMediaServiceIsBoundGivesError7() {
        host = new AndroidHost("app-1", "store-1");
        shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, MediaService.class), null);
        KlAdSdkLoader.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), Device.DeviceType.APP);
        Recorder callback = new Recorder();
        AdAudioManager.getInstance().playRadio(AUDIO_ZONE, callback);
        host.await("error 7", () -> callback.has("error:7"));
    }

    /**
     * On the first preloaded call nothing is stored yet, so the default audio plays, the callback
     * hears nothing and no p.gif log is sent. That request then stores a file, which
     * getCacheAudioByAdId finds. The second call plays the stored file with its start and end
     * logs, deletes the file after it ends, and stores another file under a different path.
     */
    @Test
    public void preloadedAudioPlaysTheStoredAdThenStoresTheNext() {
        startHostApp();
        AudioOption option = preload(0x7f0b0001);

        Recorder first = new Recorder();
        AdAudioManager.getInstance().playRadio(AUDIO_ZONE, first, option);
        host.await("the default audio playing", () -> player.has("playing"));
        host.advance(AndroidHost.AUDIO_DURATION);
        host.awaitRequestDone(AUDIO_ZONE);
        assertTrue(first.events.isEmpty());
        assertTrue(AndroidHost.hits("/p.gif").isEmpty());

        Recorder stored = new Recorder();
        AdAudioManager.getInstance().getCacheAudioByAdId(AUDIO_ZONE, stored);
        host.await("the stored file", () -> stored.has("file"));
        File file = new File((String) stored.result);
        assertTrue(file.length() > 0);

        // Cleared so that the wait below sees the stored ad's playing word, not the default
        // audio's.
        player.events.clear();
        Recorder second = new Recorder();
        AdAudioManager.getInstance().playRadio(AUDIO_ZONE, second, option);
        host.await("the stored ad playing", () -> player.has("playing"));
        long creativeId = second.response.getAdCreative().get(0).getCreativeId();
        host.await("the play-start log", () -> AndroidHost.hits("/p.gif").size() == 1);
        assertEquals(String.valueOf(creativeId), AndroidHost.hits("/p.gif").get(0).fields.get(14));

        host.advance(AndroidHost.AUDIO_DURATION);
        host.await("the play-end log", () -> AndroidHost.hits("/p.gif").size() == 2);
        assertEquals("2", AndroidHost.hits("/p.gif").get(1).fields.get(5));
        host.await("the file deleted", () -> !file.exists());
        host.awaitRequestDone(AUDIO_ZONE);

        Recorder next = new Recorder();
        AdAudioManager.getInstance().getCacheAudioByAdId(AUDIO_ZONE, next);
        host.await("the next stored file", () -> next.has("file"));
        assertFalse(file.getPath().equals(next.result));
    }

    /**
     * With no default audio and nothing stored, playback ends in player error 9, while the request
     * still stores a file. Once that file is deleted by hand, its row leads to the default audio
     * with no callback word. Lookups for that zone and for an unknown zone 4242 both give "no
     * file".
     */
    @Test
    public void preloadedAudioWithNothingToPlay() {
        startHostApp();
        AdAudioManager.getInstance().playRadio(AUDIO_ZONE, new Recorder(), preload(0));
        host.await("error 9", () -> player.has("player error:9"));
        host.awaitRequestDone(AUDIO_ZONE);

        Recorder lookup = new Recorder();
        AdAudioManager.getInstance().getCacheAudioByAdId(AUDIO_ZONE, lookup);
        host.await("the stored file", () -> lookup.has("file"));
        assertTrue(new File((String) lookup.result).delete());

        // the row whose file is gone plays the default audio
        player.events.clear();
        Recorder callback = new Recorder();
        AdAudioManager.getInstance().playRadio(AUDIO_ZONE, callback, preload(0x7f0b0001));
        host.await("the default audio playing", () -> player.has("playing"));
        assertTrue(callback.events.isEmpty());

        Recorder gone = new Recorder();
        AdAudioManager.getInstance().getCacheAudioByAdId(AUDIO_ZONE, gone);
        Recorder none = new Recorder();
        AdAudioManager.getInstance().getCacheAudioByAdId(4242, none);
        host.await("both lookups", () -> gone.has("no file") && none.has("no file"));
    }

    /**
     * Controls on a playing ad. Pause, once pending tasks run, stops it and play resumes it.
     * jumpAd ends it with an end state and no end log, even after a full duration passes. A
     * removed player listener hears nothing of the next ad, and reset stops that ad. Stopping
     * through the MediaService binder puts the MediaPlayer in END, after which isPlaying is false
     * and reset and release run without throwing.
     */
    @Test
    public void playbackControls() {
        startHostApp();
        AdAudioManager audio = AdAudioManager.getInstance();
        audio.playRadio(AUDIO_ZONE, new Recorder());
        host.await("the ad playing", () -> player.has("playing"));
        host.await("its start log", () -> AndroidHost.hits("/p.gif").size() == 1);

        audio.pause(activity);
        // The test runs the main looper's pending tasks before checking that pause took effect.
        host.runPending();
        assertFalse(audio.isPlaying(activity));
        audio.play(activity);
        assertTrue(audio.isPlaying(activity));
        assertTrue(player.events.toString(), player.events.indexOf("play") > player.events.indexOf("pause"));

        audio.jumpAd(activity);
        assertFalse(audio.isPlaying(activity));
        assertTrue(player.has("end"));
        host.advance(AndroidHost.AUDIO_DURATION);
        assertEquals("a skipped ad sends no play-end log", 1, AndroidHost.hits("/p.gif").size());

        audio.removePlayerListener(activity, player);
        player.events.clear();
        audio.playRadio(AUDIO_ZONE, new Recorder());
        host.await("the next ad's start log", () -> AndroidHost.hits("/p.gif").size() == 2);
        assertTrue(player.events.isEmpty());
        audio.reset(activity);
        assertFalse(audio.isPlaying(activity));

        // the service's stop frees the player, and the calls after it do nothing
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(host.mediaService, "mPlayer"), "mMediaPlayer");
        ((MediaService.MediaBinder) host.mediaService.onBind(null)).stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertFalse(audio.isPlaying(activity));
        audio.reset(activity);
        audio.release(activity);
    }
}
