/*
 * Operations for controlling a media player's playback position and lifecycle, plus a query for
 * whether it is currently playing.
 */
package com.pelvolio.ad.sdk.core.mediaplayer;

/**
 * 播放器的操作
 */
public interface IPlayerOptions<T> {

    void play();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    void seek(int seekTime);

    void destroy();
}
