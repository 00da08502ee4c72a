/*
 * Sets out the player contract: subclasses implement source setting, prepare, play, pause, stop,
 * reset and release, and call the protected listener fields when events happen. Each kind of event
 * has one listener slot. Setting a listener replaces the earlier one, and null removes it.
 */
package com.pelvolio.ad.sdk.core.mediaplayer;

import android.content.Context;

/**
 * A player that tells its listeners of completion, errors, pauses, preparation and progress.
 */
public abstract class AbsMediaPlayer {

    public interface OnCompletedListener {
        void onCompleted(AbsMediaPlayer player);
    }

    public interface OnErrorListener {
        /**
         * The boolean tells whether the error was handled; AndroidMediaPlayer hands it back to
         * android.media.MediaPlayer as its own answer.
         */
        boolean onError(AbsMediaPlayer player, int what, int extra);
    }

    public interface OnPausedCompletedListener {
        void onPaused(AbsMediaPlayer player);
    }

    public interface OnPrepareCompleteListener {
        void onPrepareComplete(AbsMediaPlayer player);
    }

    public interface OnProgressUpdateListener {
        /**
         * AndroidMediaPlayer passes MediaPlayer's current position and duration here, both in
         * milliseconds.
         */
        void onProgress(AbsMediaPlayer player, long position, long duration);
    }

    protected OnCompletedListener mPlayCompleteListener;
    protected OnErrorListener mErrorListener;
    protected OnPausedCompletedListener mPausedCompleteListener;
    protected OnPrepareCompleteListener mPrepareCompleteListener;
    protected OnProgressUpdateListener mProgressUpdateListener;

    public void setPlayCompleteListener(OnCompletedListener listener) {
        mPlayCompleteListener = listener;
    }

    public void setErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setPausedCompleteListener(OnPausedCompletedListener listener) {
        mPausedCompleteListener = listener;
    }

    public void setPrepareCompleteListener(OnPrepareCompleteListener listener) {
        mPrepareCompleteListener = listener;
    }

    public void setProgressUpdateListener(OnProgressUpdateListener listener) {
        mProgressUpdateListener = listener;
    }

    /**
     * As in android.media.MediaPlayer, a source must be set and prepare must succeed before play.
     */
    public abstract void setDataSource(String path) throws Exception;

    /**
     * Sets the app's raw resource with the given id as the source.
     */
    public abstract void playDefault(Context context, int rawResId) throws Exception;

    public abstract void prepare() throws Exception;

    public abstract void play();

    public abstract void pause();

    /**
     * Stops the progress reports.
     */
    public abstract void pauseRemoveMsg();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract boolean isPlaying();
}
