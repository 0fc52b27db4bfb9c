/*
 * Plays a video on this view's surface through one MediaPlayer at a time. setVideoPath releases
 * any old player, makes a new one and starts asynchronous preparation. The player's events pass
 * through PlayerListener, which updates mPrepared and then forwards them to the caller's
 * listeners. The surface callback attaches the current player when the surface appears and
 * detaches it when the surface goes, so a path may be set before or after the surface exists.
 * Player fields are read and changed under the view's own lock.
 */
package com.galterio.cloudy.app.engine.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 视频播放控件：在此 Surface 上用 MediaPlayer 播放网络地址或本地文件
 * 没有播放器或尚未准备好时，各方法不做事并返回 0/false
 */
public class SurfaceViewModle extends SurfaceView {
	/** 快进、快退的步长（毫秒） */
	private static final int SKIP_STEP = 10 * 1000;

	/**
	 * Null before the first setVideoPath and after release; it is replaced only under the lock.
	 */
	private MediaPlayer mMediaPlayer = null;
	/** prepare 完成且未出错 */
	private boolean mPrepared = false;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; setVideoPath attaches it at once
	 * if it is already there.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	private AudioManager mAudioManager = null;

	// 调用者设置的监听器，每次新建播放器时都会用到
	private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	private MediaPlayer.OnErrorListener mOnErrorListener = null;

	public SurfaceViewModle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// May be null, in which case the volume methods return 0 or do nothing.
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// mSurfaceCallback is set by a field initializer, which Java runs before this constructor
		// body, so it is already non-null here.
		getHolder().addCallback(mSurfaceCallback);
	}

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			synchronized (SurfaceViewModle.this) {
				mSurfaceHolder = holder;
				if (mMediaPlayer != null) {
					// Covers a path set before the surface existed: that player was created
					// without a display and gets one now.
					mMediaPlayer.setDisplay(holder);
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			synchronized (SurfaceViewModle.this) {
				mSurfaceHolder = null;
				if (mMediaPlayer != null) {
					// Detaches the player from the surface that is going away; the next
					// surfaceCreated attaches it again.
					mMediaPlayer.setDisplay(null);
				}
			}
		}
	};

	/**
	 * 播放器事件先在这里记录状态，再转给调用者的监听器
	 * 转发时不持有本控件的锁：调用者的回调里会取它自己的锁再调用本控件
	 */
	private class PlayerListener implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			synchronized (SurfaceViewModle.this) {
				// An onPrepared from a player that a later setVideoPath or release has replaced is
				// dropped without forwarding, so it cannot mark the new player ready.
				if (mp != mMediaPlayer) {
					return;
				}
				mPrepared = true;
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			synchronized (SurfaceViewModle.this) {
				// Only the current player's error clears mPrepared, but the error is forwarded
				// either way.
				if (mp == mMediaPlayer) {
					mPrepared = false;
				}
			}
			if (mOnErrorListener != null) {
				return mOnErrorListener.onError(mp, what, extra);
			}
			// With no caller listener the error counts as unhandled, and MediaPlayer then also
			// calls its completion listener, which forwards through onCompletion.
			return false;
		}
	}

	private final PlayerListener mPlayerListener = new PlayerListener();

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	/**
	 * 打开网络地址或本地文件路径并异步准备；每次新建播放器，旧的先释放
	 * 打开失败时以 MEDIA_ERROR_UNKNOWN 通知错误监听器
	 */
	public void setVideoPath(String path) {
		// A failed open is remembered and reported after the lock is left, so the caller's error
		// listener runs without the view's lock.
		MediaPlayer failed = null;
		synchronized (this) {
			// This also clears mPrepared, so the controls stay inert until the new player reports
			// onPrepared.
			release(false);
			MediaPlayer mp = new MediaPlayer();
			// Stored before the listeners are set so that their identity checks see this player as
			// current.
			mMediaPlayer = mp;
			mp.setOnPreparedListener(mPlayerListener);
			mp.setOnCompletionListener(mPlayerListener);
			mp.setOnSeekCompleteListener(mPlayerListener);
			mp.setOnBufferingUpdateListener(mPlayerListener);
			mp.setOnErrorListener(mPlayerListener);
			try {
				mp.setDataSource(path);
				if (mSurfaceHolder != null) {
					mp.setDisplay(mSurfaceHolder);
				}
				mp.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				// The failed player stays in mMediaPlayer with mPrepared false, so every control
				// does nothing until the next setVideoPath or release.
				failed = mp;
			}
		}
		if (failed != null && mOnErrorListener != null) {
			mOnErrorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private boolean isReady() {
		return mMediaPlayer != null && mPrepared;
	}

	public synchronized void start() {
		if (isReady()) {
			mMediaPlayer.start();
		}
	}

	public synchronized void pause() {
		if (isReady() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public synchronized boolean isPlaying() {
		return isReady() && mMediaPlayer.isPlaying();
	}

	/** 当前位置（毫秒） */
	public synchronized int getCurrentPosition() {
		return isReady() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/** 总时长（毫秒） */
	public synchronized int getDuration() {
		return isReady() ? mMediaPlayer.getDuration() : 0;
	}

	public synchronized void seekTo(int msec) {
		if (isReady()) {
			mMediaPlayer.seekTo(msec);
		}
	}

	/** 快进一个步长，不超过总时长 */
	public synchronized void forward() {
		if (isReady()) {
			// Example: at 55000 ms of a 60000 ms video, 55000 + 10000 = 65000 is cut to 60000. A
			// duration of 0 or less sets no upper limit.
			int position = mMediaPlayer.getCurrentPosition() + SKIP_STEP;
			int duration = mMediaPlayer.getDuration();
			if (duration > 0 && position > duration) {
				position = duration;
			}
			mMediaPlayer.seekTo(position);
		}
	}

	/** 快退一个步长，不小于 0 */
	public synchronized void back() {
		if (isReady()) {
			// Example: at 4000 ms, 4000 - 10000 = -6000, so the seek goes to 0.
			int position = mMediaPlayer.getCurrentPosition() - SKIP_STEP;
			mMediaPlayer.seekTo(position < 0 ? 0 : position);
		}
	}

	/**
	 * 释放播放器；之后可再次 setVideoPath
	 * @param cleartargetstate 本控件不保存目标状态，参数只为调用者保留
	 */
	public synchronized void release(boolean cleartargetstate) {
		if (mMediaPlayer != null) {
			MediaPlayer mp = mMediaPlayer;
			// The field is cleared before reset, so late callbacks from this player fail the
			// identity checks in PlayerListener.
			mMediaPlayer = null;
			mPrepared = false;
			mp.reset();
			mp.release();
		}
	}

	public synchronized int getVideoWidth() {
		return isReady() ? mMediaPlayer.getVideoWidth() : 0;
	}

	public synchronized int getVideoHeight() {
		return isReady() ? mMediaPlayer.getVideoHeight() : 0;
	}

	/**
	 * 设置显示区域大小（像素）
	 */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// A view not yet attached to a parent may have no layout params, so new ones are made from
		// the given size.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
		// Also fixes the surface buffer at this size instead of letting it follow the view's size.
		getHolder().setFixedSize(width, height);
	}

	/** 媒体音量的最大值 */
	public int getMaxVoice() {
		return mAudioManager == null ? 0 : mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/** 当前媒体音量 */
	public int getCurrentVoice() {
		return mAudioManager == null ? 0 : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/** 设置媒体音量 */
	public void seekVoice(int volume) {
		if (mAudioManager != null) {
			// Flags 0 changes the music stream volume without showing the system volume panel.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	}
}
