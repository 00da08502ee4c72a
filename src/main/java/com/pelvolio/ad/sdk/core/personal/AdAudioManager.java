/*
 * Offers a single entry point for audio ads: play requests go to AdRequestManager, while pause,
 * play, reset, skip, release and listener removal are passed to the PlayerManager obtained from
 * the caller's context. getCacheAudioByAdId chains two asynchronous lookups, first the ad's
 * database record, then the local audio file named in that record, and ends in one
 * CheckFileCallback call.
 */
package com.pelvolio.ad.sdk.core.personal;

import android.content.Context;

import com.pelvolio.ad.sdk.core.adnewrequest.AdRequestManager;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseParametersBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdLocalFileParametersBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdDatabaseCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.callback.AdLocalFileCallback;
import com.pelvolio.ad.sdk.core.adnewrequest.database.AdDatabaseManager;
import com.pelvolio.ad.sdk.core.adnewrequest.option.AudioOption;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdLocalFileManager;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestHelper;
import com.pelvolio.ad.sdk.core.listener.CheckFileCallback;
import com.pelvolio.ad.sdk.core.listener.RequestCallback;
import com.pelvolio.ad.sdk.core.mediaplayer.IPlayerStateListener;

/**
 * @Title: AdAudioManager
 * @Description: 音频广告管理类
 */
public class AdAudioManager{

	private static final String ERROR_NOT_INIT_APPID = "APP_ID不能为空";
	
	/**
	 * Created lazily; the second null check inside the lock keeps two first callers from each
	 * constructing an instance.
	 */
	public static AdAudioManager mInstance; 
	public static AdAudioManager getInstance(){
		if(mInstance == null){
			synchronized (AdAudioManager.class) {
				if(mInstance == null){
					mInstance = new AdAudioManager();
				}
			}
		}
		return mInstance;
	}
	
	private AdAudioManager(){
		
	}

	/**
	 * 播放音频
	 * @param adId 广告ID
	 * @param callback
	 */
	public void playRadio(long adId, RequestCallback callback) {
		// Same as the three-argument form with a null AudioOption.
		playRadio(adId, callback, null);
	}
	
	/**
	 * 根据广告Id获取相应的缓存中的语音文件
	 * @param adId 广告id
	 * @param checkFileCallback
	 */
	public void getCacheAudioByAdId(long adId,final CheckFileCallback checkFileCallback) {
		// The same id and audio type go into both the request bean and the database parameters;
		// the callback checks the type from the request bean it receives.
		AdRequestBean adRequestBean = new AdRequestBean();
		adRequestBean.setId(adId);
		adRequestBean.setAdType(AdRequestHelper.TYPE_AUDIO);
		
		AdDatabaseParametersBean adDatabaseParametersBean = new AdDatabaseParametersBean();
	    adDatabaseParametersBean.setAdId(adId);
	    adDatabaseParametersBean.setAdType(AdRequestHelper.TYPE_AUDIO);
	    adDatabaseParametersBean.setAdRequestBean(adRequestBean);
	    adDatabaseParametersBean.setDisposeDatabaseCallback(new AdDatabaseCallback() {
			@Override
			public void disposeGetResult(AdRequestBean adRequestBean, Object data) {
				// For any other ad type the callback returns without calling checkFileCallback, so
				// the caller hears nothing.
				if(adRequestBean.getAdType() == AdRequestHelper.TYPE_AUDIO){
					AdDatabaseBean dataAdBean = (AdDatabaseBean) data;
					// A missing database record ends in onError without touching local files;
					// otherwise the record's file name drives the file lookup.
					if (dataAdBean != null) {
						//查询到数据
						AdLocalFileParametersBean adLocalFileParametersBean = new AdLocalFileParametersBean();
						adLocalFileParametersBean.setAdDatabaseBean(dataAdBean);
						adLocalFileParametersBean.setAdRequestBean(adRequestBean);
						adLocalFileParametersBean.setAdType(AdRequestHelper.TYPE_AUDIO);
						adLocalFileParametersBean.setAdLocalFileCallback(new AdLocalFileCallback() {
							
							@Override
							public void readImageAdResult(AdDatabaseBean adDatabaseBean,AdRequestBean adRequestBean, Object data) {
							}
							
							@Override
							public void readAudioAdResult(AdDatabaseBean adDatabaseBean,AdRequestBean adRequestBean, Object data) {
								// The file manager hands back the audio path as a String; a null
								// path ends in onError, so checkFileCallback must be non-null on
								// both branches.
								String dataStr = (String)data;
								if(dataStr != null){
									//数据不为空
									checkFileCallback.onSuccess(dataStr);
								}else{
									//数据为空
									checkFileCallback.onError();
								}
							}
							
							@Override
							public void deleteAudioAdResult(AdRequestBean adRequestBean) {
								
							}
						});
						adLocalFileParametersBean.setFileName(dataAdBean.getFileName());
				        AdLocalFileManager.getInstance().getAudioPath(adLocalFileParametersBean);
					}else{
						//数据为空
						checkFileCallback.onError();
					}
				}
			}
			
			@Override
			public void disposeDeleteResult(long adId, int adType,
					Object disposeObj, Object reqObj) {
			}

		});
		AdDatabaseManager.getInstance().getData(adDatabaseParametersBean);
	}
	
	/**
	 * 播放音频
	 * @param adId  广告ID
	 * @param callback
	 * @param option AudioOption
	 */
	public void playRadio(long adId, RequestCallback callback, AudioOption option) {
		AdRequestManager.getInstance().startLoadingAudioAd(adId, callback,option);
	}

	/**
	 * 播放器重置
	 * @param context
	 */
	public void reset(Context context) {
		PlayerManager.getInstance(context).reset();
	}
	
	/**
	 * 跳过广告
	 * @param context
	 */
	public void jumpAd(Context context) {
		// Resets the player first, then sets the skip flag on the same PlayerManager instance.
		PlayerManager.getInstance(context).reset();
		PlayerManager.getInstance(context).setJumpAd(true);
	}

	/**
	 * 播放暂停
	 * @param context
	 */
	public void pause(Context context) {
		PlayerManager.getInstance(context).pause();
	}

	/**
	 * 播放
	 * @param context
	 */
	public void play(Context context) {
		PlayerManager.getInstance(context).play();
	}

	/**
	 * 是否在播放
	 * @param context
	 * @return
	 */
	public boolean isPlaying(Context context) {
		return PlayerManager.getInstance(context).isPlaying();
	}
	
	/**
	 * 释放播放器
	 * @param context
	 */
	public void release(Context context) {
		PlayerManager.getInstance(context).release();
	}
	
	/**
	 * 移除播放监听器
	 * @param context
	 * @param listener
	 */
	public void removePlayerListener(Context context,IPlayerStateListener listener) {
		PlayerManager.getInstance(context).removePlayerStateListener(listener);
	}
}
