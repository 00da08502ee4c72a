/*
 * Runs a bound Android service that owns one AndroidMediaPlayer and lets clients control it
 * through MediaBinder, while the service itself receives every player callback and forwards it to
 * the registered IPlayerStateListener list. A client binds, registers listeners, passes a
 * PlayerManager through setManager, then calls start, which resets, prepares and plays on a
 * KaolaTask background thread and reports playing or error afterwards. Audio focus is requested
 * whenever playback starts and abandoned on completion and destroy. Focus changes pause and resume
 * through the static PlayerManager, and the focus-state fields remember whether playback should
 * resume. Every notification loop walks a clone of the listener list, so listeners may register or
 * unregister from inside a callback.
 */
package com.pelvolio.ad.sdk.core.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelvolio.ad.sdk.core.personal.PlayerManager;
import com.pelvolio.ad.sdk.core.util.KaolaTask;
import com.pelvolio.ad.sdk.core.util.ListUtils;
import com.pelvolio.ad.sdk.core.util.LogUtil;
import com.pelvolio.ad.sdk.core.util.PreLoadAudioUtil;

import java.util.ArrayList;

public class MediaService extends Service implements AbsMediaPlayer.OnCompletedListener,
		AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnPausedCompletedListener,
		AbsMediaPlayer.OnPrepareCompleteListener,
		AbsMediaPlayer.OnProgressUpdateListener {

	/**
	 * Created in onCreate; stop releases it and sets it to null, and onDestroy releases it again.
	 */
	private AndroidMediaPlayer mPlayer;
	private MediaBinder mBinder;

	/**
	 * Status set by the binder commands; the focus listener reads it to decide whether a loss
	 * interrupted active playback.
	 */
	private MediaStatus mediaStatus = MediaStatus.Stopped;
	/**
	 * Snapshot of mediaStatus taken at the moment focus was lost; a later focus gain resumes only
	 * if this was Playing.
	 */
	private MediaStatus oldMediaStatus = MediaStatus.Stopped;

	/**
	 * Set only when focus is lost while Playing, and cleared on the next gain, so a gain with no
	 * earlier interrupted playback does nothing.
	 */
	private boolean comefromlossfocus = false;

	private AudioManager audio = null;

	/**
	 * Static, so it outlives a single service instance; the focus listener calls pause and play on
	 * it without a null check, so setManager must run before focus can change.
	 */
	private static PlayerManager mPlayerManager;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i("com.pelvolio.ad.sdk","MediaService 启动");
		
		mPlayer = new AndroidMediaPlayer(this);
		mBinder = new MediaBinder();
		
		audio = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		// The service registers itself for error, pause, completion, prepare and progress
		// callbacks, which is what makes the forwarding methods below fire.
		setMediaPlayerListener(mPlayer, this);
	}

	/***
	 * 设置MediaPlayer各种监听器
	 * 
	 * @param player
	 * @param service
	 */
	private void setMediaPlayerListener(AbsMediaPlayer player,
			MediaService service) {
		if (player != null) {
			player.setErrorListener(service);
			player.setPausedCompleteListener(service);
			player.setPlayCompleteListener(service);
			player.setPrepareCompleteListener(service);
			player.setProgressUpdateListener(service);

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCompleted(AbsMediaPlayer player) {

		abandonAudioFocus();
		// Completion first gives up audio focus, then tells each listener the play ended; the
		// clone keeps a listener that unregisters itself from breaking the loop.
		ArrayList<IPlayerStateListener> playerStateListeners = (ArrayList<IPlayerStateListener>) iPlayerStateListener
				.clone();
		int size = playerStateListeners.size();
		for (int i = 0; i < size; i++) {
			IPlayerStateListener playerStateListener = playerStateListeners
					.get(i);
			if (playerStateListener != null) {
				playerStateListener.onPlayerEnd();
			}
		}
	}

	private void abandonAudioFocus() {

		if (audio != null) {
			audio.abandonAudioFocus(afChangeListener);
		}

	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		ArrayList<IPlayerStateListener> playerStateListeners = (ArrayList<IPlayerStateListener>) iPlayerStateListener
				.clone();
		int size = playerStateListeners.size();
		for (int i = 0; i < size; i++) {
			IPlayerStateListener playerStateListener = playerStateListeners
					.get(i);
			if (playerStateListener != null) {
				playerStateListener.onPlayerError(what);
			}
		}
		return false;
	}

	@Override
	public void onPaused(AbsMediaPlayer player) {
		ArrayList<IPlayerStateListener> playerStateListeners = (ArrayList<IPlayerStateListener>) iPlayerStateListener
				.clone();
		int size = playerStateListeners.size();
		for (int i = 0; i < size; i++) {
			IPlayerStateListener playerStateListener = playerStateListeners
					.get(i);
			if (playerStateListener != null) {
				playerStateListener.onPlayerPause();
			}

		}
	}

	@Override
	public void onPrepareComplete(AbsMediaPlayer player) {
	}

	@Override
	public void onProgress(AbsMediaPlayer player, long position, long duration) {
		ArrayList<IPlayerStateListener> playerStateListeners = (ArrayList<IPlayerStateListener>) iPlayerStateListener
				.clone();
		int size = playerStateListeners.size();
		for (int i = 0; i < size; i++) {
			IPlayerStateListener playerStateListener = playerStateListeners
					.get(i);
			if (playerStateListener != null) {
				playerStateListener.onProgress(mUrl, (int) position,
						(int) duration);
			}

		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Client-side control handle; as an inner class it reads and writes the service's player,
	 * status fields and listener list directly.
	 */
	public class MediaBinder extends Binder {

		private void onPlayerPlaying(ArrayList<IPlayerStateListener> iListeners) {
			int size = iListeners.size();
			for (int i = 0; i < size; i++) {
				IPlayerStateListener listener = iListeners.get(i);
				if (listener != null) {
					listener.onPlayerPlaying();
				}
			}
		}

		private void onPlayerPreparing(ArrayList<IPlayerStateListener> iListeners) {
			int size = iListeners.size();
			for (int i = 0; i < size; i++) {
				IPlayerStateListener listener = iListeners.get(i);
				if (listener != null) {
					listener.onPlayerPreparing();
				}
			}
		}

		public void setManager(PlayerManager manager) {
			mPlayerManager = manager;
		}

		public boolean isPlaying() {
			return mPlayer != null && mPlayer.isPlaying();
		}

		/**
		 * A null or empty URL returns at once with no listener notified. Listeners are snapshotted
		 * here, so one added after this call gets no playing or error event for this start.
		 */
		public void start(final String url, final int type) {
			LogUtil.i("com.pelvolio.ad.sdk","内部----播放链接"+url);
			if (url == null || url.length() == 0) {
				return;
			}
			mUrl = url;
			final ArrayList<IPlayerStateListener> playerStateListeners = (ArrayList<IPlayerStateListener>) iPlayerStateListener
					.clone();
			onPlayerPreparing(playerStateListeners);
			new KaolaTask() {
				@Override
				protected Object doInBackground(Object[] params) {

					try {
						// Reset first so the player accepts a new data source even if it was
						// playing or prepared before.
						mPlayer.reset();
						switch (type) {
						// For the default-audio type the url must be a decimal integer string;
						// "abc" makes Integer.parseInt throw, which lands in the catch and ends as
						// an error with code -1.
						case PreLoadAudioUtil.PLAY_DEFAULT_AUDIO:
							mPlayer.playDefault(MediaService.this,
									Integer.parseInt(url));
							break;

						default:
							mPlayer.setDataSource(url);
							break;
						}
						mPlayer.prepare();
						mPlayer.play();
						requestAudioFocus();
						mediaStatus = MediaStatus.Playing;
						// mCanPlay carries the outcome from the background thread to
						// onPostExecute; the focus listener also writes it.
						mCanPlay = true;
					} catch (Exception e) {
						mCanPlay = false;
					}
					return null;

				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);

					// When PlayerManager reports the play already ended, neither playing nor error
					// is reported for this start.
					if (mPlayerManager != null
							&& mPlayerManager.isPlayEnd()) {
						LogUtil.i("com.pelvolio.ad.sdk","onPostExecute 播放出错，播放完毕");
						return;
					}
					if (mCanPlay) {
						onPlayerPlaying(playerStateListeners);
					} else {
						MediaService.this.onError(mPlayer, -1, -1);
					}
				}

			}.execute();
		}

		/**
		 * Status becomes Paused here, but no listener is told; pause notifications come through
		 * the onPaused callback.
		 */
		public void pause() {
			if (mPlayer != null) {
				mPlayer.pause();
				mPlayer.pauseRemoveMsg();
				mediaStatus = MediaStatus.Paused;
			}
		}

		/**
		 * Focus is requested before resuming, and onPlayerPlay goes to a snapshot of the current
		 * listeners.
		 */
		public void play() {
			if (mPlayer != null) {
				requestAudioFocus();
				mPlayer.play();
				mediaStatus = MediaStatus.Playing;

				ArrayList<IPlayerStateListener> iListeners = (ArrayList<IPlayerStateListener>) iPlayerStateListener
						.clone();
				int size = iListeners.size();
				for (int i = 0; i < size; i++) {
					IPlayerStateListener listener = iListeners.get(i);
					if (listener != null) {
						listener.onPlayerPlay();
					}

				}

			}
		}

		/**
		 * Only sets Stopped and forwards the code; the player itself is left untouched, and
		 * nothing happens once the player is null.
		 */
		public void playError(int i) {
			if (mPlayer != null) {
				mediaStatus = MediaStatus.Stopped;

				ArrayList<IPlayerStateListener> iListeners = (ArrayList<IPlayerStateListener>) iPlayerStateListener
						.clone();
				int size = iListeners.size();
				for (int j = 0; j < size; j++) {
					IPlayerStateListener listener = iListeners.get(j);
					if (listener != null) {
						listener.onPlayerError(i);
					}

				}

			}
		}

		public void stop() {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mediaStatus = MediaStatus.Paused;
				// After stop the player is released and the reference is null, so pause, play,
				// playError, reset and release do nothing until a new service creates a player.
				mPlayer = null;
			}
		}

		public void stopPlayerService() {
			MediaService.this.stopPlayerService();
		}

		/**
		 * mIsPlaying is cleared even without a player. If reset throws IllegalStateException the
		 * stack trace is printed and no listener gets onPlayerEnd.
		 */
		public void reset() {
			mIsPlaying = false;
			if (mPlayer == null) {
				return;
			}
			try {
				mPlayer.reset();

				ArrayList<IPlayerStateListener> iListeners = (ArrayList<IPlayerStateListener>) iPlayerStateListener
						.clone();
				int size = iListeners.size();
				for (int i = 0; i < size; i++) {
					IPlayerStateListener listener = iListeners.get(i);
					if (listener != null) {
						listener.onPlayerEnd();
					}
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Unlike stop, the reference is kept after release.
		 */
		public void release() {
			if (mPlayer != null) {
				mPlayer.release();
			}
		}

		/**
		 * Duplicates are detected with contains, so registering the same listener twice has no
		 * effect; null entries are tolerated because every notification loop skips them.
		 */
		public void addPlayerStateListener(IPlayerStateListener iListener) {
			if (iPlayerStateListener.contains(iListener)) {
				return;
			}
			iPlayerStateListener.add(iListener);

		}

		public void removePlayerStateListener(IPlayerStateListener iListener) {
			if (iPlayerStateListener.contains(iListener)) {
				iPlayerStateListener.remove(iListener);
			}
		}

		public void removeAllPlayerStateListener() {
			if (!ListUtils.equalsNull(iPlayerStateListener)) {
				iPlayerStateListener.clear();
			}
		}

	}

	enum MediaStatus {
		Playing, Paused, Stopped;
	}

	private void stopPlayerService() {
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from abandoning focus or releasing is printed rather than allowed out of
		// onDestroy.
		try {
			abandonAudioFocus();
			mPlayer.release();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final int STATE_ON_IDLE = 0;
	public static final int STATE_ON_PREPARING = 1;
	public static final int STATE_ON_PLAYING = 2;
	public static final int STATE_ON_FAILED = 3;
	public static final int STATE_ON_PAUSED = 4;
	public static final int STATE_ON_END = 5;
	private String mUrl;
	private int mState;
	/**
	 * Written by reset and by a focus gain that resumes playback.
	 */
	private boolean mIsPlaying = false;
	private boolean mCanPlay = true;

	/**
	 * Mutated only by the binder's add, remove and clear methods in this class; notification loops
	 * read clones of it.
	 */
	public ArrayList<IPlayerStateListener> iPlayerStateListener = new ArrayList<IPlayerStateListener>();

	/***
	 * 请求音频焦点
	 */
	private void requestAudioFocus() {

		if (audio != null) {
			// Asks for lasting focus on the music stream; the returned grant result is not
			// checked.
			audio.requestAudioFocus(afChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}

	}

	/**
	 * Holds the value of the latest focus change received.
	 */
	private int mCurrentFocusChange;

	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {

			Log.d(MediaService.class.getCanonicalName(),
					"CAOonAudioFocusChange------------------>focusChange = "
							+ focusChange + "--- comefromlossfocus = "
							+ comefromlossfocus + "---- oldMediaStatus = "
							+ oldMediaStatus + "-----mediaStatus = "
							+ mediaStatus);

			mCurrentFocusChange = focusChange;
			// Ducking is handled as a pause rather than a volume drop. Example: Playing then
			// ducking sets oldMediaStatus to Playing, comefromlossfocus true, mCanPlay true, and
			// pauses; a later gain clears the flag and calls play.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				if (mediaStatus == MediaStatus.Playing) {
					oldMediaStatus = MediaStatus.Playing;
					comefromlossfocus = true;
					mCanPlay = true;
					mPlayerManager.pause();
				} else {
					oldMediaStatus = mediaStatus;

				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

				// A gain resumes only when the flag is set and the status saved at loss was
				// Playing; a gain that follows a loss while Paused leaves playback paused.
				if (comefromlossfocus) {
					comefromlossfocus = false;
					mCanPlay = true;
					if (oldMediaStatus == MediaStatus.Playing) {
						mIsPlaying = true;

						mPlayerManager.play();
					}

				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
					|| focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				if (mediaStatus == MediaStatus.Playing) {
					oldMediaStatus = MediaStatus.Playing;
					comefromlossfocus = true;
					mCanPlay = false;
					mPlayerManager.pause();
				} else {
					oldMediaStatus = mediaStatus;
				}
			}
		}
	};

}
