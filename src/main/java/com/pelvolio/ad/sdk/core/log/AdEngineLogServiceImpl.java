/*
 * Implements the engine log service by turning each ad event (page view, play start, play end,
 * click, error) into a query string of fields. That string is put after an endpoint chosen by
 * event type, and the full URL goes to the StatisticsManager singleton as an Event for delivery.
 * Each builder uses UrlUtil.appendValue, starts with the current time formatted by FMT and ends
 * with the channel id passed with false; these are the only appendValue calls that pass the flag.
 * Records are positional: a field's meaning rests on how many appends come before it, so
 * inserting, removing or reordering an append shifts every later field.
 */
package com.pelvolio.ad.sdk.core.log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvolio.ad.engine.api.AdEngineLogService;
import com.pelvolio.ad.engine.api.entity.AdActive;
import com.pelvolio.ad.engine.api.entity.AdCreative;
import com.pelvolio.ad.engine.api.entity.AdRequest;
import com.pelvolio.ad.engine.api.entity.AdResponse;
import com.pelvolio.ad.sdk.core.statistics.Event;
import com.pelvolio.ad.sdk.core.statistics.StatisticsManager;
import com.pelvolio.ad.sdk.core.util.LogUtil;
import com.pelvolio.ad.sdk.core.util.UrlUtil;

import java.util.Date;

public class AdEngineLogServiceImpl implements AdEngineLogService {
    /**
     * Given by AdEngineServiceImpl along with the tag; sendHttpRequest hands events to
     * StatisticsManager rather than to this queue.
     */
    private RequestQueue mQueue;
    private String mTag;

    /**
     * The no-argument form is what AdActiveLogService uses, since it only needs genActiveUrl.
     */
    public AdEngineLogServiceImpl() {
    }

    public AdEngineLogServiceImpl(RequestQueue mQueue, String mTag) {
        this.mQueue = mQueue;
        this.mTag = mTag;
    }

    /**
     * Page-view record, 22 fields. This is the only event whose query string is written to the log
     * before sending.
     */
    @Override
    public void pvlog(AdRequest adRequest, AdResponse adResponse, AdCreative adCreative) {
        String param = genPvUrl(adRequest, adResponse, adCreative);
        LogUtil.e("IMAGE_AD","begin report pvlog, param ="+param);
        String url = "http://log.example/s.gif?p=" + param;
        sendHttpRequest(url);
    }

    /**
     * Play start uses the same endpoint as playEndLog; the two records are told apart by the event
     * code field placed right after the user id.
     */
    @Override
    public void playStartLog(AdRequest adRequest, AdResponse adResponse, AdCreative adCreative) {
        String param = genPlayStartUrl(adRequest, adResponse, adCreative);
        String url = "http://log.example/p.gif?p=" + param;
        sendHttpRequest(url);
    }

    /**
     * Play end sends a short record. Duration is a boxed Long, so a null duration is written as
     * the text null by String.valueOf.
     */
    @Override
    public void playEndLog(AdRequest adRequest, AdResponse adResponse, Long duration) {
        String param = genPlayEndUrl(adRequest, adResponse, duration);
        String url = "http://log.example/p.gif?p=" + param;
        sendHttpRequest(url);
    }

    @Override
    public void clicklog(AdRequest adRequest, AdResponse adResponse, AdCreative adCreative) {
        String param = genClickUrl(adRequest, adResponse, adCreative);
        String url = "http://log.example/c.gif?p=" + param;
        sendHttpRequest(url);
    }

    /**
     * AdEngineServiceImpl calls this when the ad server's result is not marked successful, passing
     * the result's status as errorCode.
     */
    @Override
    public void errorlog(AdRequest adRequest, AdResponse adResponse, int errorCode) {
        String param = genErrorUrl(adRequest, adResponse, errorCode);
        String url = "http://log.example/e.gif?p=" + param;
        sendHttpRequest(url);
    }

    @Override
    public void activelog(AdActive adActive) {

    }

    /**
     * Sends a full URL built by the caller, unchanged, through the same Event path as the built-in
     * records.
     */
    @Override
    public void sendGetRequest(String paramUrls) {
        sendHttpRequest(paramUrls);
    }

    /**
     * Wraps the URL in an Event with no type set and hands it to
     * StatisticsManager.reportEventToServer. This method returns no result and no error signal, so
     * callers never learn whether delivery worked.
     */
    private void sendHttpRequest(String url) {
        Event event = new Event();
        event.setUrl(url);
        StatisticsManager.getInstance().reportEventToServer(event);
    }

    class LogErrorListener implements Response.ErrorListener {

        private LogErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    /**
     * Error record, 23 fields. No creative is known for a failed request, so the media, campaign,
     * ad group, creative and customer slots hold empty strings. This keeps fields 1 to 21 at the
     * same positions as in the page-view record; the error code is field 22 and the channel id is
     * field 23.
     */
    private String genErrorUrl(AdRequest adRequest, AdResponse adResponse, int errorCode) {
        StringBuilder urlBuilder = new StringBuilder();
        // The timestamp is taken when the string is built, not when the event is delivered.
        UrlUtil.appendValue(urlBuilder, FMT.format(new Date()));
        UrlUtil.appendValue(urlBuilder, adResponse.getSessionId());
        // The request must carry a device with device type and OS type, a user, an ad zone and a
        // channel, because each of them is dereferenced here.
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getAppId());
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getDeviceId());
        UrlUtil.appendValue(urlBuilder, adRequest.getUser().getUserId());
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getDeviceType().getDeviceType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getOsType().getOsType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getMemberId()));
        UrlUtil.appendValue(urlBuilder, adResponse.getSecondaryMemberId());
        UrlUtil.appendValue(urlBuilder, ""); // mediaId
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getAdZone().getAdZoneId()));
        UrlUtil.appendValue(urlBuilder, ""); // campainId
        UrlUtil.appendValue(urlBuilder, ""); // adgroup Id
        UrlUtil.appendValue(urlBuilder, ""); // creativeid
        UrlUtil.appendValue(urlBuilder, ""); // customer id
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getTransType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getCost()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getOsVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getAppVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getSdkVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getMd5Code()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(errorCode));
        UrlUtil.appendValue(urlBuilder, adRequest.getChannel().getChannelId(), false);
        return urlBuilder.toString();
    }

    /**
     * Page-view record: request identifiers, then response billing fields, then the creative's
     * ids, then versions and the response md5 code. adCreative must be non-null.
     */
    private String genPvUrl(AdRequest adRequest, AdResponse adResponse, AdCreative adCreative) {
        StringBuilder urlBuilder = new StringBuilder();
        UrlUtil.appendValue(urlBuilder, FMT.format(new Date()));
        UrlUtil.appendValue(urlBuilder, adResponse.getSessionId());
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getAppId());
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getDeviceId());
        UrlUtil.appendValue(urlBuilder, adRequest.getUser().getUserId());
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getDeviceType().getDeviceType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getOsType().getOsType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getMemberId()));
        UrlUtil.appendValue(urlBuilder, adResponse.getSecondaryMemberId());
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getMediaId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getAdZone().getAdZoneId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getCampainId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getAdgroupId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getCreativeId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getCustomerId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getTransType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getCost()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getOsVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getAppVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getSdkVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getMd5Code()));
        UrlUtil.appendValue(urlBuilder, adRequest.getChannel().getChannelId(), false);
        return urlBuilder.toString();
    }

    /**
     * Same layout as the page-view record, except that EVENT_CODE_START is inserted after the user
     * id. That moves every later field one place further, giving 23 fields.
     */
    private String genPlayStartUrl(AdRequest adRequest, AdResponse adResponse, AdCreative adCreative) {
        StringBuilder urlBuilder = new StringBuilder();
        UrlUtil.appendValue(urlBuilder, FMT.format(new Date()));
        UrlUtil.appendValue(urlBuilder, adResponse.getSessionId());
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getAppId());
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getDeviceId());
        UrlUtil.appendValue(urlBuilder, adRequest.getUser().getUserId());
        UrlUtil.appendValue(urlBuilder, EVENT_CODE_START);
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getDeviceType().getDeviceType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getOsType().getOsType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getMemberId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getSecondaryMemberId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getMediaId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getAdZone().getAdZoneId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getCampainId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getAdgroupId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getCreativeId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getCustomerId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getTransType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getCost()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getOsVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getAppVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getSdkVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getMd5Code()));
        UrlUtil.appendValue(urlBuilder, adRequest.getChannel().getChannelId(), false);
        return urlBuilder.toString();
    }

    /**
     * Only 8 fields: the shared identifiers, EVENT_CODE_END in the same slot play start uses for
     * its code, then the duration. adResponse supplies only the session id, and no device, ad zone
     * or creative fields are sent.
     */
    private String genPlayEndUrl(AdRequest adRequest, AdResponse adResponse, Long duration) {
        StringBuilder urlBuilder = new StringBuilder();
        UrlUtil.appendValue(urlBuilder, FMT.format(new Date()));
        UrlUtil.appendValue(urlBuilder, adResponse.getSessionId());
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getAppId());
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getDeviceId());
        UrlUtil.appendValue(urlBuilder, adRequest.getUser().getUserId());
        UrlUtil.appendValue(urlBuilder, EVENT_CODE_END);
        UrlUtil.appendValue(urlBuilder, String.valueOf(duration));
        UrlUtil.appendValue(urlBuilder, adRequest.getChannel().getChannelId(), false);
        return urlBuilder.toString();
    }

    /**
     * Field for field the same as genPvUrl; only the endpoint chosen in clicklog sets a click
     * apart from a view.
     */
    private String genClickUrl(AdRequest adRequest, AdResponse adResponse, AdCreative adCreative) {
        StringBuilder urlBuilder = new StringBuilder();
        UrlUtil.appendValue(urlBuilder, FMT.format(new Date()));
        UrlUtil.appendValue(urlBuilder, adResponse.getSessionId());
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getAppId());
        UrlUtil.appendValue(urlBuilder, adRequest.getDevice().getDeviceId());
        UrlUtil.appendValue(urlBuilder, adRequest.getUser().getUserId());
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getDeviceType().getDeviceType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getOsType().getOsType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getMemberId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getSecondaryMemberId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getMediaId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getAdZone().getAdZoneId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getCampainId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getAdgroupId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getCreativeId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adCreative.getCustomerId()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getTransType()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getCost()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getOsVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getAppVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adRequest.getDevice().getSdkVersion()));
        UrlUtil.appendValue(urlBuilder, String.valueOf(adResponse.getMd5Code()));
        UrlUtil.appendValue(urlBuilder, adRequest.getChannel().getChannelId(), false);
        return urlBuilder.toString();
    }

    /**
     * Public because AdActiveLogService builds and stores the activation URL itself. Its 12 fields
     * all come from AdActive, with OS type the only one converted from a code. The IP address is
     * last and takes the closing false flag.
     */
    public String genActiveUrl(AdActive adActive) {
        StringBuilder urlBuilder = new StringBuilder();
        UrlUtil.appendValue(urlBuilder, FMT.format(new Date()));
        UrlUtil.appendValue(urlBuilder, adActive.getAppid());
        UrlUtil.appendValue(urlBuilder, adActive.getUdid());
        UrlUtil.appendValue(urlBuilder, adActive.getUid());
        UrlUtil.appendValue(urlBuilder, adActive.getChannel().getChannelId());
        UrlUtil.appendValue(urlBuilder, String.valueOf(adActive.getOsType().getOsType()));
        UrlUtil.appendValue(urlBuilder, adActive.getDeviceType());
        UrlUtil.appendValue(urlBuilder, adActive.getDeviceVersion());
        UrlUtil.appendValue(urlBuilder, adActive.getDeviceManufacturer());
        UrlUtil.appendValue(urlBuilder, adActive.getResolution());
        UrlUtil.appendValue(urlBuilder, adActive.getSdkVersion());
        UrlUtil.appendValue(urlBuilder, adActive.getIp(), false);

        return urlBuilder.toString();
    }
}
