/*
 * Tests the video player as a user reaches it from the home list or the downloads page. Each test
 * starts a Host, records every ShadowMediaPlayer the app creates, and waits for home. player()
 * always means the newest MediaPlayer, so once the app releases and rebuilds its player, the
 * checks follow the new one. Assertions read the shadow's state, data source and position
 * alongside the player's views, the app's databases, its toasts and its dialogs. Every source
 * lasts one minute under the Host's decoder, unless a test replaces the provider before playing.
 */
package com.galterio.cloudy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.player.SurfaceViewModle;
import com.galterio.cloudy.app.ui.IAboutActivity;
import com.galterio.cloudy.app.ui.IDetailsActivity;
import com.galterio.cloudy.app.ui.IDownloadActivity;
import com.galterio.cloudy.app.ui.IHomePageActivity;
import com.galterio.cloudy.app.ui.NewVideoPlayerActivity;
import com.galterio.cloudy.app.ui.component.VerticalSeekBar;
import com.welderen.galterio.engine.util.download.DownloadTask;
import com.welderen.galterio.engine.util.download.db.DownDBModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The player, opened from the play buttons a user reaches from the start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private static final long WAIT = 20000;
	private Host host;
	/** every MediaPlayer the app made, the latest last */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void start() throws Exception {
		host = new Host();
		// Registered before launch, so no player the app creates is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		host.launch();
		host.waitFor(IHomePageActivity.class, WAIT);
	}

	@After
	public void stop() {
		host.shutdown();
	}

	@Test
	public void homeRowPlaysItsVideoWithWorkingControls() {
		NewVideoPlayerActivity player = playHomeRow(1);
		// The stub server serves row 1's video as id 101.
		String url = video(101);
		assertEquals(DataSource.toDataSource(url), player().getDataSource());
		assertEquals("星河彼岸", text(player.findViewById(R.id.top_center_text)));
		// One minute from the Host's media info, in the player's hh:mm:ss format.
		assertEquals("00:01:00", text(player.findViewById(R.id.endtime)));
		assertEquals("00:01:00", text(player.findViewById(R.id.top_endtime)));
		// Playing alone must have written the record; it is read straight from the app database,
		// which is closed before asserting.
		DBOperatorInterface db = DBFactory.NewDbOperator(host.app);
		List<PlayRecord> records = db.getPlayRecordsData();
		db.close();
		assertTrue(records.toString(), records.stream().anyMatch(r -> url.equals(r.playUrl) && "星河彼岸".equals(r.videoName)));

		// One button toggles: the first click pauses and the second resumes, with a step after
		// each so the click's effects are done.
		View play = player.findViewById(R.id.play);
		play.performClick();
		host.step();
		assertEquals(State.PAUSED, player().getState());
		assertEquals("已暂停", text(player.findViewById(R.id.top_right_text)));
		play.performClick();
		host.step();
		assertEquals(State.STARTED, player().getState());

		// Forward moves the position. Progress and position are in milliseconds, so at least 10000
		// means the seek landed between 10 and 20 seconds, matching the start time shown.
		player.findViewById(R.id.forward).performClick();
		SeekBar bar = player.findViewById(R.id.progress);
		assertTrue(host.until(() -> bar.getProgress() >= 10000, WAIT));
		assertTrue(player().getCurrentPositionRaw() >= 10000 && player().getCurrentPositionRaw() < 20000);
		assertEquals("00:00:10", text(player.findViewById(R.id.starttime)));

		// keep aspect → full screen → 16:9 → 4:3 → half → keep aspect (a video of unknown size fills the screen less the bar)
		int w = player.getWindowManager().getDefaultDisplay().getWidth();
		int h = player.getWindowManager().getDefaultDisplay().getHeight();
		SurfaceViewModle surface = player.findViewById(R.id.surface_view);
		List<String> sizes = new ArrayList<String>();
		// Five clicks walk the whole cycle back to keep aspect; each size is read right after its
		// click, with no step.
		for (int i = 0; i < 5; i++) {
			player.findViewById(R.id.ratio_button).performClick();
			sizes.add(surface.getLayoutParams().width + "x" + surface.getLayoutParams().height);
		}
		// Integer math in this order: on an 800x480 display the list is 800x480, 800x450
		// (800/16*9), 640x480, 400x240 and 800x455.
		assertEquals(List.of(w + "x" + h, w + "x" + (w / 16 * 9), (h * 4 / 3) + "x" + h, (w / 2) + "x" + (h / 2), w + "x" + (h - 25)), sizes);
	}

	@Test
	public void downloadedFilePlaysFromTheCard() {
		// A fixed path on the card, deleted before and in finally so each run starts without it.
		File file = new File("/sdcard/OWVideoDownloads/纸飞机");
		file.delete();
		try {
			ListView list = homeList();
			// Row 9's details page; its download button asks first, and the neutral button
			// confirms.
			list.performItemClick(row(list, 9), 9, 9);
			IDetailsActivity details = host.waitFor(IDetailsActivity.class, WAIT);
			details.findViewById(R.id.btn_download).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			// Done once the downloads database lists the title, which is read again on every
			// check.
			assertTrue(host.until(() -> downloaded("纸飞机"), WAIT));

			details.findViewById(R.id.tv_tab4).performClick();
			IDownloadActivity downloads = host.waitFor(IDownloadActivity.class, WAIT);
			// Switches to the downloaded list, where the single finished download must be the only
			// row.
			downloads.findViewById(R.id.btn_downloaded).performClick();
			host.step();
			ListView files = downloads.findViewById(R.id.img_listview);
			assertEquals(1, files.getAdapter().getCount());
			View fileRow = row(files, 0);
			assertEquals("纸飞机", text(fileRow.findViewById(R.id.txt_title)));
			fileRow.findViewById(R.id.btn_play).performClick();

			NewVideoPlayerActivity player = host.waitFor(NewVideoPlayerActivity.class, WAIT);
			assertTrue(host.until(() -> player().getState() == State.STARTED, WAIT));
			// The player opens the local file path, not a server URL.
			assertEquals(DataSource.toDataSource(file.getPath()), player().getDataSource());
			assertEquals("纸飞机", text(player.findViewById(R.id.top_center_text)));
		} finally {
			file.delete();
		}
	}

	@Test
	public void backAsksBeforeClosingThePlayer() {
		NewVideoPlayerActivity player = playHomeRow(2);
		// The back key and the top-left button ask the same question; the negative button keeps
		// the player in front and the neutral button closes it.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出播放器?", message(dialog));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.step();
		assertEquals(player, host.current());

		player.findViewById(R.id.top_left_button).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出播放器?", message(dialog));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.waitFor(IHomePageActivity.class, WAIT);
		assertTrue(player.isFinishing());
	}

	@Test
	public void playerErrorsEndThePlayer() {
		// what 1 while playing: a toast and the player closes
		NewVideoPlayerActivity player = playHomeRow(1);
		// invokeErrorListener(what, extra) calls the app's error listener as a decoder error
		// would.
		player().invokeErrorListener(1, 0);
		host.waitFor(IHomePageActivity.class, WAIT);
		assertTrue(player.isFinishing());
		assertEquals("播放出错！", ShadowToast.getTextOfLatestToast());

		// a source the decoder cannot open counts as what 1
		ShadowToast.reset();
		// addException makes this URL's data source throw, so playing row 2 must end on home with
		// the same toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(video(102)), new IOException("unreadable"));
		row(homeList(), 2).findViewById(R.id.textView).performClick();
		host.waitFor(IHomePageActivity.class, WAIT);
		assertEquals("播放出错！", ShadowToast.getTextOfLatestToast());

		// any other code: a dialog whose 是 closes the player
		player = playHomeRow(3);
		// 100 is any code other than 1; the player stays in front until the dialog is answered.
		player().invokeErrorListener(100, 0);
		host.step();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("播放错误,稍后再试！", message(dialog));
		assertEquals(player, host.current());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(IHomePageActivity.class, WAIT);
	}

	@Test
	public void streamOfUnknownLengthKeepsPlaying() {
		// a live stream: its length unknown (-1), its end not within the test
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo live = new MediaInfo(-1, 0);
			live.scheduleInfoAtOffset(3600000, MediaPlayer.MEDIA_INFO_UNKNOWN, 0);
			return live;
		});
		NewVideoPlayerActivity player = playHomeRow(1);
		// One second of host turns, after which the player must still be started and in front.
		host.run(1000);
		assertEquals(State.STARTED, player().getState());
		assertEquals(player, host.current());
	}

	@Test
	public void coveredPlayerResumesWhereItWas() {
		NewVideoPlayerActivity player = playHomeRow(1);
		player.findViewById(R.id.forward).performClick();
		assertTrue(host.until(() -> player().getCurrentPositionRaw() >= 10000, WAIT));
		ShadowMediaPlayer first = player();

		// another screen comes in front (the host's part): the player lets its MediaPlayer go on its release thread
		IAboutActivity other = host.start(IAboutActivity.class, new Intent(host.app, IAboutActivity.class));
		// Both conditions are needed: END shows the first MediaPlayer was released, and the null
		// videoPlayer field shows the activity dropped it.
		assertTrue(host.until(() -> first.getState() == State.END && ReflectionHelpers.getField(player, "videoPlayer") == null, WAIT));
		// finish has no effect on its own until the next host step pops the about page and resumes
		// the player, which builds a new MediaPlayer.
		other.finish();
		assertTrue(host.until(() -> player() != first && player().getState() == State.STARTED, WAIT));
		// The same source and a position of at least 10 s show that it resumed instead of starting
		// over.
		assertEquals(first.getDataSource(), player().getDataSource());
		assertTrue(player().getCurrentPositionRaw() >= 10000);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void edgeFlingsShowBrightnessAndVolumeBars() {
		NewVideoPlayerActivity player = playHomeRow(1);
		AudioManager audio = player.getSystemService(AudioManager.class);
		// Set to 4 first, so the bar's starting progress can be checked against it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		// right edge: the volume bar, at the music stream's range and level; dragged to its top
		fling(player, 700, 400, 700, 150);
		host.step();
		assertEquals(View.VISIBLE, player.findViewById(R.id.right_controler).getVisibility());
		VerticalSeekBar volume = player.findViewById(R.id.right_seekbar);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		assertEquals(4, volume.getProgress());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Touching at y 0, the bar's top, must raise the music volume to the stream maximum.
		drag(volume, 0);
		assertEquals(volume.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// left edge: the brightness bar; its top is full brightness
		fling(player, 50, 400, 60, 150);
		host.step();
		assertEquals(View.VISIBLE, player.findViewById(R.id.left_controler).getVisibility());
		drag(player.findViewById(R.id.left_seekbar), 0);
		assertEquals(1.0f, player.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	private static void drag(View bar, float y) {
		// A down and an up at the same point 10 ms apart, at x 5, so the bar takes the touch as a
		// tap at height y.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
	}

	private static void fling(Activity activity, float x1, float y1, float x2, float y2) {
		// Sent to the activity's onTouchEvent as a down, one move at the midpoint, and an up, at
		// times 0, 10 and 20 ms.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private String video(int id) {
		// Must equal the URL the app builds from the stub server's base URL character for
		// character, since data sources are compared for equality.
		return "http://127.0.0.1:" + host.server.getPort() + "/media/video/" + id + ".mp4";
	}

	private ShadowMediaPlayer player() {
		// The newest player created; this throws when the app has made none yet.
		return players.get(players.size() - 1);
	}

	private NewVideoPlayerActivity playHomeRow(int position) {
		// A tap on the row's textView plays directly; the player counts as ready only once the
		// newest MediaPlayer is STARTED.
		row(homeList(), position).findViewById(R.id.textView).performClick();
		NewVideoPlayerActivity player = host.waitFor(NewVideoPlayerActivity.class, WAIT);
		assertTrue(host.until(() -> player().getState() == State.STARTED, WAIT));
		return player;
	}

	private ListView homeList() {
		ListView list = host.waitFor(IHomePageActivity.class, WAIT).findViewById(R.id.homepage_listview);
		// More than 10 rows, so every position used in these tests, up to 9, exists.
		assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10, WAIT));
		return list;
	}

	private static View row(ListView list, int position) {
		// A new view from the adapter, not a child of the list, so no scrolling is needed; clicks
		// on it run whatever listeners the adapter set on it.
		return list.getAdapter().getView(position, null, list);
	}

	private boolean downloaded(String title) {
		// Opens and closes the downloads database on every call, since until calls this
		// repeatedly.
		DownDBModel db = new DownDBModel(host.app);
		List<DownloadTask> done = db.getDownloadedItem();
		db.close();
		return done.stream().anyMatch(t -> title.equals(t.getString("Title")));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
