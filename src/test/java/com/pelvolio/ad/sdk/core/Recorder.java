/*
 * Test double for the callbacks a host app can get from the SDK: ad loading and display, raw ad
 * data, file lookups and player states. Each callback appends one word to events, often with a
 * code or id after a colon, and some callbacks also keep the request, response or result for the
 * test to read. Tests wait with has and count, which take the same lock as add.
 */
package com.pelvolio.ad.sdk.core;

import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.listener.AdCallback;
import com.pelvolio.ad.sdk.core.listener.AdListener;
import com.pelvolio.ad.sdk.core.listener.CheckFileCallback;
import com.pelvolio.ad.sdk.core.listener.RequestCallback;
import com.pelvolio.ad.sdk.core.mediaplayer.IPlayerStateListener;

import java.util.ArrayList;
import java.util.List;

/** Records what the SDK tells a host app, one word an event, in order. */
public class Recorder implements AdListener, RequestCallback, IPlayerStateListener, AdCallback<Object>,
        CheckFileCallback {

    /**
     * Appended to only through add. Tests also read and clear it directly, once the word they
     * awaited has arrived.
     */
    public final List<String> events = new ArrayList<>();
    public volatile AdRequest request;
    public volatile AdResponse response;
    public volatile Object result;

    /**
     * Synchronized together with has and count, so a word is never read while it is being
     * appended.
     */
    private synchronized void add(String event) {
        events.add(event);
    }

    public synchronized boolean has(String event) {
        return events.contains(event);
    }

    public synchronized int count(String event) {
        int count = 0;
        for (String e : events) {
            count += e.equals(event) ? 1 : 0;
        }
        return count;
    }

    @Override
    public void onDataLoadingStarted() {
        add("started");
    }

    @Override
    public void onDataLoadAdFailed(int errorCode) {
        add("failed:" + errorCode);
    }

    @Override
    public void onAdViewShow(int resultType) {
        add("show:" + resultType);
    }

    @Override
    public void onAdViewClick(String linkUrl) {
        add("click:" + linkUrl);
    }

    /**
     * Raw ad data is recorded exactly like onSuccess, so both give data:<creativeId>.
     */
    @Override
    public void onGetAdData(AdRequest request, AdResponse response) {
        onSuccess(request, response);
    }

    @Override
    public void onSuccess(AdRequest request, AdResponse response) {
        this.request = request;
        this.response = response;
        // Expects at least one creative. An empty creative list throws here instead of recording a
        // word.
        add("data:" + response.getAdCreative().get(0).getCreativeId());
    }

    @Override
    public void onError(int errorCode) {
        add("error:" + errorCode);
    }

    /**
     * Keeps the raw result and the AdRequest that was sent, so a test can compare requests across
     * calls.
     */
    @Override
    public void onResult(Object result, AdRequest adRequest) {
        this.result = result;
        this.request = adRequest;
        add("result");
    }

    @Override
    public void onException(Throwable throwable) {
        add("exception");
    }

    /**
     * File lookups store the path in result, the same field onResult uses. The code-less onError()
     * records the word "no file".
     */
    @Override
    public void onSuccess(String filePath) {
        result = filePath;
        add("file");
    }

    @Override
    public void onError() {
        add("no file");
    }

    @Override
    public void onPlayerPreparing() {
        add("preparing");
    }

    @Override
    public void onPlayerPlaying() {
        add("playing");
    }

    @Override
    public void onPlayerEnd() {
        add("end");
    }

    @Override
    public void onPlayerError(int code) {
        add("player error:" + code);
    }

    @Override
    public void onProgress(String audioPath, int currentTime, int totalTime) {
        add("progress");
    }

    @Override
    public void onPlayerPause() {
        add("pause");
    }

    @Override
    public void onPlayerPlay() {
        add("play");
    }
}
