package com.pelvolio.ad.sdk.core.mediaplayer;

/**
 * 当前播放器的状态
 */

public interface IPlayerStateListener {
    /**
     * 播放缓存准备
     */
    void onPlayerPreparing();

    /**
     * Separate callback from onPlayerPlay; implementers receive both and must handle each one.
     */
    void onPlayerPlaying();

    /**
     * 播放完成
     */
    void onPlayerEnd();

    /**
     * 播放异常
     *
     * @param code
     */
    void onPlayerError(int code);

    /**
     * 播放进度
     *
     * @param audioPath
     * @param currentTime
     * @param totalTime
     */
    void onProgress(String audioPath, int currentTime, int totalTime);

    /**
     * 播放缓存 暂停
     */
    void onPlayerPause();

    /**
     * 播放缓存 播放
     */
    void onPlayerPlay();
}
