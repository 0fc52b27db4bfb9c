/*
 * Plays one video inside an activity, either a local file or a network address taken from the
 * intent's data, with touch controls for seeking, volume, brightness and picture size. onCreate
 * builds the top bar and hands a layout area to the inner VideoPlayerPart, which looks up the
 * controls, attaches the player listeners and starts loading. Player callbacks, button clicks and
 * gestures run through a shared Handler that refreshes the progress bars once a second, hides
 * controls after a delay and shows error dialogs. The fields positionPaused, isPlayResume,
 * isCompleted and max carry state between onPause, onResume and the player callbacks. The static
 * lock guards every place that replaces or releases the player.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.http.ProcessNoticeInterface;
import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.player.SurfaceViewModle;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.ui.component.VerticalSeekBar;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

/**
 * Screen-scale codes are the values setVideoScale switches on; the ratio button walks through them
 * in order 0 to 4.
 */
public class NewVideoPlayerActivity extends Activity {
	public final static int SCREENSCALE_DEFAULT = 0;
	public final static int SCREENSCALE_FULLSCREEN = 1;
	public final static int SCREENSCALE_16_9 = 2;
	public final static int SCREENSCALE_4_3 = 3;
	public final static int SCREENSCALE_SMALL = 4;

	/**
	 * Last scale chosen, reapplied in onPrepared so a reloaded player keeps the user's size.
	 */
	private int currentScreenScale = SCREENSCALE_DEFAULT;

	/**
	 * Delay in milliseconds before the main controls and top bar hide again.
	 */
	private static final int TIME = 3 * 1000;

	/**
	 * Refreshed in onConfigurationChanged; setVideoScale and the orientation choice read these
	 * values.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Found lazily in initVideoPlayer and set to null on a background thread after release, so it
	 * can turn null between any two checks made outside the lock.
	 */
	private SurfaceViewModle videoPlayer;

	private ImageView playImg;
	private ImageView forwardImg;
	private ImageView backImg;
	private ImageView nextImg;
	private ImageView lastImg;
	private TextView startView;
	private TextView endView;
	private TextView texPercent;

	private Part body = null;
	private Part childBody = null;
	/**
	 * Position in the ratio cycle; it wraps, so after 4 the next click gives 0.
	 */
	private int sizeIndex = 0;

	private LinearLayout top_status_bar = null;
	private Button top_left_button = null;
	private TextView top_center_text = null;
	private TextView top_right_text = null;
	private Button ratio_button = null;

	private Button player_center_play = null;
	private LinearLayout player_center_firstLoading = null;
	private LinearLayout player_center_loading = null;

	private ImageView imgTopLogo = null;

	private LinearLayout controler = null;
	private SeekBar progressBar = null;

	private VerticalSeekBar left_seekbar = null;
	private LinearLayout left_controler = null;

	private VerticalSeekBar right_seekbar = null;
	private LinearLayout right_controler = null;

	private SeekBar top_seekbar = null;
	private LinearLayout top_controler = null;
	private TextView top_starttime = null;
	private TextView top_endtime = null;

	/**
	 * Message codes for the handler; each code selects one branch of handleMessage.
	 */
	private final int HIDE_CONTROLLER = 1;
	private final int REFRESH_SEEKBAR = 2;
	private final int REFRESH_PERCENT = 3;
	private final int INT_PLAY_VIDEO = 4;
	private final int INT_CONNECT_ERROR = 5;
	private final int INT_ERROR = 6;
	private final int HIDE_LEFT_CONTROLLER = 7;
	private final int HIDE_RIGHT_CONTROLLER = 8;
	private final int HIDE_TOP_CONTROLLER = 9;

	/**
	 * Buffering percentage written by the buffering callback and shown by REFRESH_PERCENT.
	 */
	private int intPercent = 0;
	/**
	 * Playback position in ms saved by onPause; a nonzero value makes the next prepare or play
	 * click seek there instead of starting at 0, then it is reset to 0.
	 */
	private int positionPaused = 0;
	/**
	 * Duration in ms, set once from the first positive duration; 0 means unknown and turns off
	 * every end-of-video check that needs max > 0.
	 */
	private int max = 0;
	/**
	 * Whether playback should continue after the seek that restores positionPaused; false makes
	 * onSeekComplete pause once and then set it back to true.
	 */
	private boolean isPlayResume = true;
	/**
	 * Once true, onPause and onResume no longer save or restart the player.
	 */
	private boolean isCompleted = false;
	/**
	 * Skips the restart on the first onResume, since onCreate has already started loading.
	 */
	private boolean isFirst = true;

	/**
	 * Static, so all instances of this activity share one monitor.
	 */
	public static final Object lock = new Object();

	/**
	 * Video data from the intent; keys read here are Title, Local_Path and playURL.
	 */
	private DataInterface mDataInterface = null;

	String path = "http://forum.ea3w.com/coll_ea3w/attach/2008_10/12237832415.3gp";

	/**
	 * Sets up the top bar before building VideoPlayerPart, because its constructor calls
	 * showController or hideController, which touch top_status_bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);

		// Width and height decide orientation, width <= height being portrait, and feed the scale
		// sizes.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		System.out.println("screenWidth:" + screenWidth);
		System.out.println("screenHeight:" + screenHeight);

		top_status_bar = (LinearLayout) findViewById(R.id.top_status_bar);
		top_center_text = (TextView) findViewById(R.id.top_center_text);
		top_right_text = (TextView) findViewById(R.id.top_right_text);

		// The intent must carry a VideoListSerializable under "VideoData"; its data interface
		// supplies the title and the source.
		VideoListSerializable vs = (VideoListSerializable) getIntent()
				.getSerializableExtra("VideoData");
		mDataInterface = vs.getDataInterface();
		top_center_text.setText(mDataInterface.getString("Title"));

		top_left_button = (Button) findViewById(R.id.top_left_button);
		top_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(NewVideoPlayerActivity.this)
						.setMessage("是否退出播放器?")
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dlg, int which) {
									}
								})
						.setNeutralButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dlg, int which) {
										finish();
									}
								}).create().show();
			}
		});

		ratio_button = (Button) findViewById(R.id.ratio_button);
		ratio_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoPlayer != null) {
					showController();
					hideControllerDelay();

					// Pre-increment and modulo step through 0..4, e.g. index 4 becomes 5 % 5 = 0,
					// the default scale; each case sets the button image, applies the scale and
					// records it.
					sizeIndex = (++sizeIndex) % 5;
					System.out.println("sizeIndex:" + sizeIndex);
					switch (sizeIndex) {
					case 0:
						ratio_button
								.setBackgroundResource(R.drawable.video_player_ratio_keepaspect);
						setVideoScale(SCREENSCALE_DEFAULT);
						currentScreenScale = SCREENSCALE_DEFAULT;
						break;
					case 1:
						ratio_button
								.setBackgroundResource(R.drawable.video_player_ratio_overlookaspect);
						setVideoScale(SCREENSCALE_FULLSCREEN);
						currentScreenScale = SCREENSCALE_FULLSCREEN;
						break;
					case 2:
						ratio_button
								.setBackgroundResource(R.drawable.video_player_ratio_169);
						setVideoScale(SCREENSCALE_16_9);
						currentScreenScale = SCREENSCALE_16_9;
						break;
					case 3:
						ratio_button
								.setBackgroundResource(R.drawable.video_player_ratio_43);
						setVideoScale(SCREENSCALE_4_3);
						currentScreenScale = SCREENSCALE_4_3;
						break;
					case 4:
						ratio_button
								.setBackgroundResource(R.drawable.video_player_ratio);
						setVideoScale(SCREENSCALE_SMALL);
						currentScreenScale = SCREENSCALE_SMALL;
						break;
					}
				}
			}
		});

		// The new part's constructor finds the views, sets the first state and starts the request,
		// then openNewWindow shows it inside body.
		body = (Part) findViewById(R.id.body);
		childBody = new VideoPlayerPart(body);
		body.openNewWindow(childBody);
	}



	/**
	 * Re-reads the screen size under the lock, shows the controls in portrait and hides them in
	 * landscape, then resets the buttons to match whether the player is running.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		synchronized (lock) {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			if (screenWidth <= screenHeight) {
				((VideoPlayerPart) childBody).portraitScreenSet();
			} else {
				((VideoPlayerPart) childBody).landScapeScreenSet();
			}

			if (videoPlayer != null) {
				if (videoPlayer.isPlaying()) {
					((VideoPlayerPart) childBody).playStateSet();
				} else {
					((VideoPlayerPart) childBody).stopStateSet();
				}
			} else {
				((VideoPlayerPart) childBody).stopStateSet();
			}
		}
	}

	/**
	 * Runs on the main thread; player callbacks and clicks post codes here so the UI is changed in
	 * one place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HIDE_CONTROLLER) {
				hideController();
			} else if (msg.what == REFRESH_SEEKBAR) {
				// The progress check and bar updates run under the lock so the player cannot be
				// released between isPlaying and getCurrentPosition.
				synchronized (lock) {
					if ((videoPlayer != null) && videoPlayer.isPlaying()) {
						int progress = videoPlayer.getCurrentPosition();

						// Once the position reaches max, playback counts as finished. max stays 0
						// while the duration was not positive, and then playback only ends on the
						// player's completion. The return also stops the once-a-second loop.
						if (progress >= max && max > 0) {
							isCompleted = true;
							((VideoPlayerPart) childBody).releaseVideoPlayer();
							((VideoPlayerPart) childBody).completeStateSet();
							return;
						}

						progressBar.setProgress(progress);
						top_seekbar.setProgress(progress);
						startView.setText(formatTime(progress));
						top_starttime.setText(formatTime(progress));
					}
					// Reposts itself every second while the activity runs, even when paused; only
					// the end-of-video return, pause, onPause and onDestroy remove or stop it.
					sendEmptyMessageDelayed(REFRESH_SEEKBAR, 1000);
				}
			} else if (msg.what == REFRESH_PERCENT) {
				// The value comes from intPercent, which the buffering callback sets before
				// posting this code.
				texPercent.setText(intPercent + "%");
			} else if (msg.what == INT_PLAY_VIDEO) {
				((VideoPlayerPart) childBody).playVideo();
			} else if (msg.what == INT_CONNECT_ERROR) {
				new AlertDialog.Builder(NewVideoPlayerActivity.this)
						.setMessage("播放错误,请确认网络连接正常，再次播放！")
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dlg, int which) {
										finish();
									}
								}).create().show();
			} else if (msg.what == INT_ERROR) {
				IUtil.showToastHint(NewVideoPlayerActivity.this, "播放出错！");
				finish();
			} else if (msg.what == HIDE_LEFT_CONTROLLER) {
				hideLeftController();
			} else if (msg.what == HIDE_RIGHT_CONTROLLER) {
				hideRightController();
			} else if (msg.what == HIDE_TOP_CONTROLLER) {
				hideTopController();
			}
		}
	};

	/**
	 * Turns milliseconds into hh:mm:ss with whole seconds, e.g. 3725000 gives 3725 s, 62 min, hour
	 * 1, minute 62 % 60 = 2, second 5, so "01:02:05".
	 */
	private String formatTime(int time) {
		int i = time / 1000;
		int minute = i / 60;
		int hour = minute / 60;
		int second = i % 60;
		minute %= 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * Each panel pair cancels any pending hide on show, so a hide delayed from an earlier gesture
	 * cannot close the panel early; the delayed hide posts after 3000 ms.
	 */
	private void showTopController() {
		cancelTopControllerHide();
		top_controler.setVisibility(View.VISIBLE);
	}

	private void hideTopController() {
		top_controler.setVisibility(View.GONE);
	}

	private void hideTopControllerDelay() {
		handler.sendEmptyMessageDelayed(HIDE_TOP_CONTROLLER, 3000);
	}

	private void cancelTopControllerHide() {
		handler.removeMessages(HIDE_TOP_CONTROLLER);
	}

	private void showRightController() {
		cancelRightControllerHide();
		right_controler.setVisibility(View.VISIBLE);
	}

	private void hideRightController() {
		right_controler.setVisibility(View.GONE);
	}

	private void hideRightControllerDelay() {
		handler.sendEmptyMessageDelayed(HIDE_RIGHT_CONTROLLER, 3000);
	}

	private void cancelRightControllerHide() {
		handler.removeMessages(HIDE_RIGHT_CONTROLLER);
	}

	private void showLeftController() {
		cancelLeftControllerHide();
		left_controler.setVisibility(View.VISIBLE);
	}

	private void hideLeftController() {
		left_controler.setVisibility(View.GONE);
	}

	private void hideLeftControllerDelay() {
		handler.sendEmptyMessageDelayed(HIDE_LEFT_CONTROLLER, 3000);
	}

	private void cancelLeftControllerHide() {
		handler.removeMessages(HIDE_LEFT_CONTROLLER);
	}

	/**
	 * Clearing the fullscreen flag brings the system status bar back next to the app's top bar.
	 */
	private void showController() {
		cancelDelayHide();
		controler.setVisibility(View.VISIBLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		top_status_bar.setVisibility(View.VISIBLE);
	}

	private void hideController() {
		controler.setVisibility(View.GONE);
		top_status_bar.setVisibility(View.GONE);
	}

	private void hideControllerDelay() {
		handler.sendEmptyMessageDelayed(HIDE_CONTROLLER, TIME);
	}

	private void cancelDelayHide() {
		handler.removeMessages(HIDE_CONTROLLER);
	}

	/**
	 * Owns the player layout and its callbacks; it writes to the activity's fields, so the
	 * activity and this part share one state.
	 */
	class VideoPlayerPart extends Part implements ProcessNoticeInterface {

		private String filePath = null;

		public VideoPlayerPart(Part part) {
			super(part, R.layout.videoplayer);
			// init must run first because the state setters and request use the views it finds.
			init();
			if ((screenWidth <= screenHeight)) {
				portraitScreenSet();
			} else {
				landScapeScreenSet();
			}
			// All transport controls start disabled until playback begins and playStateSet enables
			// them.
			initStateSet();
			request();
		}

		private void init() {
			player_center_play = (Button) findLayoutById(R.id.player_center_play);
			texPercent = (TextView) findLayoutById(R.id.percent);

			player_center_firstLoading = (LinearLayout) findLayoutById(R.id.player_center_firstLoading);
			player_center_loading = (LinearLayout) findLayoutById(R.id.player_center_loading);

			imgTopLogo = (ImageView) findLayoutById(R.id.imgTopLogo);

			controler = (LinearLayout) findLayoutById(R.id.controlview);
			startView = (TextView) findLayoutById(R.id.starttime);
			endView = (TextView) findLayoutById(R.id.endtime);
			playImg = (ImageView) findLayoutById(R.id.play);
			forwardImg = (ImageView) findLayoutById(R.id.forward);
			backImg = (ImageView) findLayoutById(R.id.back);
			nextImg = (ImageView) findLayoutById(R.id.next);
			lastImg = (ImageView) findLayoutById(R.id.last);
			progressBar = (SeekBar) findLayoutById(R.id.progress);

			// The small play button and the large centre button share one listener type, so both
			// toggle play and pause the same way.
			playImg.setOnClickListener(new playClickListener());
			forwardImg.setOnClickListener(new forwardClickListener());
			backImg.setOnClickListener(new backClickListener());
			progressBar.setOnSeekBarChangeListener(new progressSeekListener());

			player_center_play.setOnClickListener(new playClickListener());

			left_controler = (LinearLayout) findLayoutById(R.id.left_controler);
			left_seekbar = (VerticalSeekBar) findLayoutById(R.id.left_seekbar);
			left_seekbar
					.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(VerticalSeekBar seekBar) {
							hideLeftControllerDelay();
						}

						@Override
						public void onStartTrackingTouch(
								VerticalSeekBar seekBar) {
							showLeftController();
						}

						@Override
						public void onProgressChanged(VerticalSeekBar seekBar,
								int progress, boolean fromUser) {
							// Brightness is progress / 10, e.g. progress 5 gives 0.5; progress 0
							// gives 0 and is skipped.
							float bright = (progress * 1.000f / 10.00f);
							if (bright > 0.00f) {
								setBrightness(bright);
							}
						}
					});

			right_controler = (LinearLayout) findLayoutById(R.id.right_controler);
			right_seekbar = (VerticalSeekBar) findLayoutById(R.id.right_seekbar);
			right_seekbar
					.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(VerticalSeekBar seekBar) {
							hideRightControllerDelay();
						}

						@Override
						public void onStartTrackingTouch(
								VerticalSeekBar seekBar) {
							showRightController();
						}

						@Override
						public void onProgressChanged(VerticalSeekBar seekBar,
								int progress, boolean fromUser) {
							// The right bar is volume; its range and value are set from the player
							// in onFling before it is shown.
							videoPlayer.seekVoice(progress);
						}
					});

			top_controler = (LinearLayout) findLayoutById(R.id.top_controler);
			top_seekbar = (SeekBar) findLayoutById(R.id.top_seekbar);
			top_seekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							hideTopControllerDelay();
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							showTopController();
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Reaching max ends playback and closes the activity; progress the
							// refresh loop sets never gets here, since it returns before setting a
							// value at or above max.
							if ((progress > 0) && (progress == max)) {
								isCompleted = true;
								releaseVideoPlayer();
								completeStateSet();
								NewVideoPlayerActivity.this.finish();
							} else {

								// Only drags by the user seek; progress set in code, from the
								// refresh loop or enabelSeekBar, does not move the player.
								if (fromUser && (videoPlayer != null)) {
									videoPlayer.seekTo(progress);
								}
							}
						}
					});
			top_starttime = (TextView) findLayoutById(R.id.top_starttime);
			top_endtime = (TextView) findLayoutById(R.id.top_endtime);

		}

		private void portraitScreenSet() {
			showController();
		}

		private void landScapeScreenSet() {
			hideController();
		}

		/**
		 * Buttons and both bars stay disabled until a play state turns them on; next and last are
		 * never enabled in this class.
		 */
		private void initStateSet() {
			progressBar.setEnabled(false);
			top_seekbar.setEnabled(false);

			playImg.setEnabled(false);
			forwardImg.setEnabled(false);
			backImg.setEnabled(false);
			nextImg.setEnabled(false);
			lastImg.setEnabled(false);
		}

		/**
		 * Shows the large play button and a paused label in the top bar; seeking and skipping stay
		 * off while paused.
		 */
		private void pauseStateSet() {
			playImg.setEnabled(true);
			playImg.setImageResource(R.drawable.media_play);
			progressBar.setEnabled(false);

			top_seekbar.setEnabled(false);

			backImg.setEnabled(false);
			forwardImg.setEnabled(false);
			player_center_play.setVisibility(View.VISIBLE);

			top_right_text.setText("已暂停");
		}

		/**
		 * Enables the skip buttons and both bars, synced to the current position, and clears the
		 * paused label.
		 */
		private void playStateSet() {
			playImg.setEnabled(true);
			backImg.setEnabled(true);
			forwardImg.setEnabled(true);
			enabelSeekBar();
			playImg.setImageResource(R.drawable.media_pause);
			top_right_text.setText("");
		}

		private void stopStateSet() {
			endSeekBar();
			backImg.setEnabled(false);
			forwardImg.setEnabled(false);

			playImg.setEnabled(true);
			playImg.setImageResource(R.drawable.media_play);
		}

		/**
		 * Resets both bars to 0 and clears positionPaused so a later play starts from the
		 * beginning.
		 */
		private void completeStateSet() {
			player_center_loading.setVisibility(View.GONE);
			endSeekBar();

			playImg.setImageResource(R.drawable.media_play);
			backImg.setEnabled(false);
			forwardImg.setEnabled(false);

			positionPaused = 0;
		}

		private void BufferingStateSet() {
			player_center_loading.setVisibility(View.VISIBLE);
		}

		/**
		 * Local_Path picks a file in a folder and shows the logo; otherwise the loading splash
		 * shows and the network address is loaded through the handler.
		 */
		public void request() {
			initVideoPlayer();
			if (mDataInterface.containsKey("Local_Path")) {
				hidePlayerSplash();
				playLocalVideo();
			} else {
				showPlayerSplash();
				getVideoData();
			}
		}

		public void showPlayerSplash() {
			player_center_firstLoading.setVisibility(View.VISIBLE);
			imgTopLogo.setVisibility(View.GONE);
		}

		public void hidePlayerSplash() {
			player_center_firstLoading.setVisibility(View.GONE);
			imgTopLogo.setVisibility(View.VISIBLE);
		}

		/**
		 * Releases on a new thread under the lock, so videoPlayer is still non-null right after
		 * this returns and becomes null only once the thread runs.
		 */
		private void releaseVideoPlayer() {
			if (videoPlayer != null) {
				new Thread() {
					@Override
					public void run() {
						synchronized (lock) {
							if (videoPlayer != null) {
								videoPlayer.release(true);
								videoPlayer = null;
							}
						}
					}
				}.start();
			}
		}

		/**
		 * Clears isCompleted and reattaches all listeners; the view is looked up again when an
		 * earlier release has set the field to null.
		 */
		private void initVideoPlayer() {
			isCompleted = false;
			if (videoPlayer == null) {
				videoPlayer = (SurfaceViewModle) findViewById(R.id.surface_view);
			}

			videoPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							System.out.println("onPrepared......");
							
							if (videoPlayer != null) {
								synchronized (lock) {
									if (videoPlayer != null) {
										hidePlayerSplash();

										// Zero means a fresh start: read the duration once, then
										// play; otherwise this is a restore after onPause and the
										// seek's completion decides play or pause.
										if (positionPaused == 0) {
											// max stays 0 if the player reports no positive
											// duration, and then the bars keep their default
											// range.
											if (max == 0) {
												int progress = videoPlayer
														.getDuration();
												if (progress > 0) {
													progressBar.setMax(progress);
													top_seekbar.setMax(progress);
													max = progressBar.getMax();
													endView.setText(formatTime(progress));
													top_endtime.setText(formatTime(progress));
												}
											}
											play();
										} else {
											videoPlayer.seekTo(positionPaused);
											positionPaused = 0;
										}
									}
								}
								// Reapplies the chosen scale now that the video size is known;
								// outside the lock, so it needs the player still present.
								setVideoScale(currentScreenScale);
							} else {
								if (handler != null) {
									handler.sendEmptyMessage(INT_ERROR);
								}
							}

						}
					});

			// At the natural end the player is released, the controls reset and the activity
			// closes.
			videoPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (videoPlayer != null) {
								if (videoPlayer != null) {
									releaseVideoPlayer();
									isCompleted = true;
									completeStateSet();

									System.out
											.println("onCompletion:.............................");
									NewVideoPlayerActivity.this.finish();
								}
							}
						}
					});

			// Completes both the restore from onPause and every seek from the bars; a seek from
			// the bars while paused therefore also starts playback.
			videoPlayer
					.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							System.out.println("onSeekComplete........");

							if (isPlayResume) {
								play();
							} else {
								pause();
								isPlayResume = true;
							}
						}
					});

			videoPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							if (videoPlayer != null) {
								System.out.println("OnBuffering............."
										+ percent);
								// 100 hides the loading view and, while playing, enables the
								// controls, 0 only hides it, and any other value goes to the
								// percent label.
								if (percent == 100) {
									player_center_loading
											.setVisibility(View.GONE);
									if (videoPlayer.isPlaying()) {
										playStateSet();
									}
								} else if (percent == 0) {
									player_center_loading
											.setVisibility(View.GONE);
								} else {
									intPercent = percent;
									handler.sendEmptyMessage(REFRESH_PERCENT);
								}
							}
						}
					});

			// Returns true for handled cases; returning false passes the error on to the player's
			// default handling, which goes on to the completion listener.
			videoPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							System.out.println("onError.................:"
									+ what);
							// An unknown error shows a toast and closes through INT_ERROR.
							if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
								if (handler != null) {
									handler.sendEmptyMessage(INT_ERROR);
								}
							} else if (what == -38 || what == 0) {
								return false;
							} else {
								new AlertDialog.Builder(
										NewVideoPlayerActivity.this)
										.setMessage("播放错误,稍后再试！")
										.setPositiveButton(
												R.string.yes,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dlg,
															int which) {
														NewVideoPlayerActivity.this.finish();
													}
												}).create().show();
							}
							return true;
						}
					});
		}

		/**
		 * Posts INT_PLAY_VIDEO so playVideo runs on the handler after the constructor has
		 * returned.
		 */
		private void getVideoData() {
			if (mDataInterface != null) {
				handler.sendEmptyMessage(INT_PLAY_VIDEO);
			}
		}

		/**
		 * Reads playURL, keeps it in filePath for later restarts and starts asynchronous
		 * preparation; onPrepared continues from there.
		 */
		private void playVideo() {
			if (videoPlayer != null) {
				String path = mDataInterface.getString("playURL");
				System.out.println("path:" + path);
				filePath = path;
				videoPlayer.setVisibility(View.VISIBLE);
				videoPlayer.setVideoPath(path);
				videoPlayer.requestFocus();
			}
		}

		/**
		 * Restarts from a stored path under the lock; used by the play button and onResume after a
		 * release.
		 */
		private void playVideo(String path) {
			synchronized (lock) {
				if (videoPlayer != null) {
					videoPlayer.setVideoPath(path);
					videoPlayer.requestFocus();
				}
			}
		}

		private void playLocalVideo() {
			String localPath = mDataInterface.getString("Local_Path");
			String title = mDataInterface.getString("Title");
			// Built as Local_Path + "/" + Title, so "/sdcard/v" and "a.mp4" give
			// "/sdcard/v/a.mp4". A null Local_Path gives "null".
			String path = localPath + "/" + title;
			filePath = path;
			System.out.println("path:" + path);
			videoPlayer.setVideoPath(path);
			videoPlayer.requestFocus();
		}

		/**
		 * Starting the refresh loop here keeps the bars moving while playing; pause removes it
		 * again.
		 */
		private void play() {
			videoPlayer.start();
			handler.sendEmptyMessage(REFRESH_SEEKBAR);
			playStateSet();
		}

		private void pause() {
			videoPlayer.pause();
			handler.removeMessages(REFRESH_SEEKBAR);
			pauseStateSet();
		}

		@Override
		public void setProcessText(String text) {
		}

		/**
		 * Result 0 loads the video and -1 shows the connection error dialog; other values do
		 * nothing.
		 */
		@Override
		public void taskComplete(int result, DataInterface dataInterface,
				Object object) {
			if (result == 0) {
				if (handler != null) {
					handler.sendEmptyMessage(INT_PLAY_VIDEO);
				}
			} else if (result == -1) {
				if (handler != null) {
					handler.sendEmptyMessage(INT_CONNECT_ERROR);
				}
			}
		}

		class playClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				synchronized (lock) {
					player_center_play.setVisibility(View.GONE);
					// With no player, a new one is set up and loaded; onPrepared then plays from 0
					// or seeks to the saved position.
					if (videoPlayer == null) {
						initVideoPlayer();
						playVideo(filePath);
					} else if (videoPlayer.isPlaying()) {
						pause();
					} else {
						// A saved position is restored by a seek, and onSeekComplete then resumes
						// playback.
						if (positionPaused == 0) {
							play();
						} else {
							videoPlayer.seekTo(positionPaused);
							positionPaused = 0;
						}
					}
				}
			}
		}

		/**
		 * For network videos only, checks after skipping whether the position reached max and, if
		 * so, ends playback and closes.
		 */
		class forwardClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (videoPlayer != null) {
					System.out.println("forward.............");
					videoPlayer.forward();
					if (!mDataInterface.containsKey("Local_Path")) {
						int progress = videoPlayer.getCurrentPosition();
						if (progress >= max && max > 0) {
							if (videoPlayer != null) {
								releaseVideoPlayer();
								isCompleted = true;
							}
							completeStateSet();
							NewVideoPlayerActivity.this.finish();
						}
					}
				}
			}
		}

		class backClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (videoPlayer != null) {
					videoPlayer.back();
				}
			}
		}

		/**
		 * Same rules as the top bar: reaching max > 0 finishes, and user drags below max seek.
		 */
		class progressSeekListener implements SeekBar.OnSeekBarChangeListener {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if ((progress > 0) && (progress == max)) {
					isCompleted = true;
					releaseVideoPlayer();
					completeStateSet();
					NewVideoPlayerActivity.this.finish();
				} else {
					if (fromUser && (videoPlayer != null)) {
						videoPlayer.seekTo(progress);
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

		}
	
	}

	/**
	 * Copies the current position into both labels and bars before enabling them, so they do not
	 * show a stale value.
	 */
	private void enabelSeekBar() {
		int progress = videoPlayer.getCurrentPosition();
		startView.setText(formatTime(progress));
		top_starttime.setText(formatTime(progress));
		progressBar.setProgress(progress);
		top_seekbar.setProgress(progress);
		progressBar.setEnabled(true);
		top_seekbar.setEnabled(true);
	}

	/**
	 * Resets both bars and labels to zero and disables them.
	 */
	private void endSeekBar() {
		startView.setText(formatTime(0));
		top_starttime.setText(formatTime(0));
		progressBar.setProgress(0);
		top_seekbar.setProgress(0);
		progressBar.setEnabled(false);
		top_seekbar.setEnabled(false);
	}

	/**
	 * Unless finished, saves position and play state, releases the player, shows the splash and
	 * stops the refresh and percent messages.
	 */
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("Activity........onPause.........");
		if (!isCompleted) {
			if (videoPlayer != null) {
				positionPaused = videoPlayer.getCurrentPosition();
				System.out.println("positionPaused:" + positionPaused);
				System.out.println("videoPlayer.isPlaying():"
						+ videoPlayer.isPlaying());
				if (videoPlayer.isPlaying()) {
					isPlayResume = true;
				} else {
					isPlayResume = false;
				}
			}

			// The release is asynchronous, so onResume may run before it has finished.
			if (videoPlayer != null) {
				((VideoPlayerPart) childBody).releaseVideoPlayer();
			}

			((VideoPlayerPart) childBody).showPlayerSplash();
			handler.removeMessages(REFRESH_PERCENT);
			handler.removeMessages(REFRESH_SEEKBAR);
		}
	}

	/**
	 * Rebuilds and reloads the player from filePath on each resume after the first; onPrepared
	 * then restores positionPaused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("Activity........onResume.........");

		if (!isCompleted) {
			if (isFirst) {
				isFirst = false;
			} else {
				if (!isCompleted) {
					((VideoPlayerPart) childBody).showPlayerSplash();
					((VideoPlayerPart) childBody).initVideoPlayer();
					((VideoPlayerPart) childBody).playVideo(((VideoPlayerPart) childBody).filePath);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Activity........onDestroy.........");
		handler.removeMessages(REFRESH_PERCENT);
		handler.removeMessages(REFRESH_SEEKBAR);
		// Clearing the handler makes later callbacks skip their posts, since each checks handler
		// for null first.
		handler = null;
		videoPlayer = null;
	}

	/**
	 * The back key asks for confirmation before closing; false is returned for every key, so the
	 * event is not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("是否退出播放器?")
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg,
										int which) {
								}
							})
					.setNeutralButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg,
										int which) {
									finish();
								}
							}).create().show();
		}
		return false;
	}

	/**
	 * Changes only this window's brightness through its layout attributes.
	 */
	public void setBrightness(float f) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = f;
		getWindow().setAttributes(lp);
	}

	/**
	 * onTouchEvent feeds every touch here; flings along the edges open the side or top panels, and
	 * a tap shows the main controls.
	 */
	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					System.out.println("onFling............");
					// For the volume panel the seek bar's range and value are read from the player
					// before it is shown.
					if ("left".equals(getArea(e1, e2))) {
						showLeftController();
						hideLeftControllerDelay();
					} else if ("right".equals(getArea(e1, e2))) {
						if (videoPlayer != null) {
							right_seekbar.setMax(videoPlayer.getMaxVoice());
							right_seekbar
									.setProgress(videoPlayer.getCurrentVoice());
						}
						showRightController();
						hideRightControllerDelay();
					} else if ("top".equals(getArea(e1, e2))) {
						showTopController();
						hideTopControllerDelay();
					}

					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					System.out.println("onLongPress............");
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					System.out.println("onScroll............");
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
					System.out.println("onShowPress............");
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					System.out.println("onSingleTapUp............");
					showController();
					hideControllerDelay();
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					System.out.println("onDown............");
					return true;
				}
			});

	// Tells which screen edge a fling ran along: "left", "right", "top" or "".
	private String getArea(MotionEvent e1, MotionEvent e2) {
		// Edge bands are 120 px wide from the left and top and begin at x 420 on the right, with a
		// move of more than 120 px along the edge; e.g. (50,300) to (60,100) moves 200 px in the
		// left band, so "left". Checks run left, right, top, so the first match wins.
		if ((e1.getX() < 120f) && (e2.getX() < 120f)
				&& (((e1.getY() - e2.getY()) > 120f) || ((e1.getY() - e2.getY()) < -120f))) {

			return "left";

		} else if ((e1.getX() > 420f) && (e2.getX() > 420f)
				&& (((e1.getY() - e2.getY()) > 120f) || (e1.getY() - e2.getY() < -120f))) {

			return "right";

		} else if ((e1.getY() < 120f) && (e2.getY() < 120f)
				&& (((e1.getX() - e2.getX()) > 120f) || (e1.getX() - e2.getX() < -120f))) {

			return "top";
		}
		return "";
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Sizes are passed in pixels to the player; only the default and fullscreen modes change the
	 * window's fullscreen flag.
	 */
	private void setVideoScale(int flag) {
		switch (flag) {
		case SCREENSCALE_DEFAULT:
			int videoWidth = videoPlayer.getVideoWidth();
			int videoHeight = videoPlayer.getVideoHeight();
			int mWidth = screenWidth;
			// Fits the video inside the screen width and 25 pixels less than the screen height,
			// keeping its aspect ratio.
			int mHeight = screenHeight - 25;

			if (videoWidth > 0 && videoHeight > 0) {
				// Cross-multiplying compares aspect ratios without division; e.g. 320x240 video on
				// 480 by 775: 320*775 > 480*240, so height = 480*240/320 = 360.
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			videoPlayer.setVideoScale(mWidth, mHeight);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case SCREENSCALE_4_3:
			// Width comes from the height, e.g. 320 gives 320*4/3 = 426.
			videoPlayer.setVideoScale(screenHeight * 4 / 3, screenHeight);
			break;
		case SCREENSCALE_16_9:
			// Division comes first, so 480 gives 480/16 = 30, times 9 = 270.
			videoPlayer.setVideoScale(screenWidth, screenWidth / 16 * 9);
			break;
		case SCREENSCALE_FULLSCREEN:
			videoPlayer.setVideoScale(screenWidth, screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case SCREENSCALE_SMALL:
			// Half the screen in each direction, e.g. 480x800 gives 240x400.
			videoPlayer.setVideoScale(screenWidth / 2, screenHeight / 2);
			break;
		}

	}
}
