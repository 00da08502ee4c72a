/*
 * Implements AbsMediaPlayer over android.media.MediaPlayer, which it creates once and plays on the
 * music stream. play() starts a runnable on the main looper. The runnable reports position and
 * duration, then posts itself again after one second. Every stop, reset, release, completion and
 * error first removes that runnable, so no progress comes after playback ends. pause() leaves it
 * running.
 */
package com.pelvolio.ad.sdk.core.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * AbsMediaPlayer over android.media.MediaPlayer. While it plays it reports progress at once and
 * then once a second, on the main thread.
 */
public class AndroidMediaPlayer extends AbsMediaPlayer {

    /**
     * Delay between progress reports, in milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    private final MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Bound to the main looper, so progress callbacks always run on the main thread, whatever
     * thread called play.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgressUpdateListener != null) {
                mProgressUpdateListener.onProgress(AndroidMediaPlayer.this,
                        mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
            }
            // Posting itself again keeps the reports going until pauseRemoveMsg removes the
            // runnable.
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public AndroidMediaPlayer(Context context) {
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The reports stop before the completion listener runs, so no progress report
                // comes after the end.
                pauseRemoveMsg();
                if (mPlayCompleteListener != null) {
                    mPlayCompleteListener.onCompleted(AndroidMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pauseRemoveMsg();
                // With no listener this returns false, and MediaPlayer then also calls the
                // completion listener, so the end is reported after an error too.
                return mErrorListener != null && mErrorListener.onError(AndroidMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setDataSource(String path) throws Exception {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void playDefault(Context context, int rawResId) throws Exception {
        mMediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResId));
    }

    @Override
    public void prepare() throws Exception {
        // Synchronous prepare: the listener is called on the calling thread as soon as it returns,
        // and not at all if it throws.
        mMediaPlayer.prepare();
        if (mPrepareCompleteListener != null) {
            mPrepareCompleteListener.onPrepareComplete(this);
        }
    }

    @Override
    public void play() {
        mMediaPlayer.start();
        // Removing before posting keeps a second play() from starting a second chain of reports.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void pause() {
        // The progress runnable keeps running while paused, reporting the same position every
        // second until pauseRemoveMsg is called.
        mMediaPlayer.pause();
        if (mPausedCompleteListener != null) {
            mPausedCompleteListener.onPaused(this);
        }
    }

    @Override
    public void pauseRemoveMsg() {
        mHandler.removeCallbacks(mProgressRunnable);
    }

    @Override
    public void stop() {
        pauseRemoveMsg();
        mMediaPlayer.stop();
    }

    @Override
    public void reset() {
        pauseRemoveMsg();
        mMediaPlayer.reset();
    }

    @Override
    public void release() {
        pauseRemoveMsg();
        mMediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }
}
