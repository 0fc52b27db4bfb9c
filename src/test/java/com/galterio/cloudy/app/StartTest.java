/*
 * Checks the app's start under Robolectric against Host's stub server: the splash login and stored
 * user id, the home list and slide gallery with their images, a refused login, the update download
 * handed to the installer, paging by scrolling, recovery after a network error, and quitting from
 * home. Most cases begin with home(), which launches and waits for the first ten rows, then poll
 * with host.until because loading finishes later. Some cases point the static
 * NetManager.URL_HEAD_HTTP at another address, and requested reads the stub server's log to show
 * which requests went out.
 */
package com.galterio.cloudy.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.ui.IHomePageActivity;
import com.galterio.cloudy.app.ui.ISplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: splash, login, update offer, home with slides and paging, and quitting from home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The external download path; the update case asserts it is never written, and deletes it
	 * before and after.
	 */
	private static final File APK = new File("/sdcard/OWVideoDownloads/yunzhongjuchang.apk");
	private Host host;

	/**
	 * host stays null if a case fails before creating it.
	 */
	@After
	public void tearDown() {
		if (host != null) {
			host.shutdown();
		}
	}

	@Test
	public void startLogsInAndHomeShowsSlidesAndFirstPage() throws Exception {
		host = new Host();
		IHomePageActivity home = home();
		ListView list = home.findViewById(R.id.homepage_listview);
		assertEquals(List.of("星河彼岸", "长街旧梦", "北城以北", "山海行记", "青石巷", "午夜列车", "春江花月", "风起南城", "纸飞机", "沙漠之眼"),
				titles(list));
		// The login's user id 10001 is kept in both preference files and sent with the video-list
		// request.
		assertEquals("10001", prefs("playinsky").getString("uid", null));
		assertEquals("10001", prefs("playinsky1").getString("uid", null));
		assertTrue(requested("get_video_list.php?", "userID=10001"));

		// the banner shows each slide's title under its image, the row its poster
		Gallery gallery = home.findViewById(R.id.gallery);
		List<String> slides = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			// Positions 700000000 to 700000003 are selected one after another, and the four slide
			// titles are expected in order.
			gallery.setSelection(700000000 + i);
			// Waits until the selected slide's drawable is a bitmap 32 pixels wide, the size
			// expected of the served slide image; bitmapWidth gives -1 for any other drawable.
			assertTrue(host.until(() -> bitmapWidth(((ImageView) gallery.getSelectedView()).getDrawable()) == 32, 20000));
			slides.add(shownText(home.findViewById(R.id.image_focus_info)));
		}
		assertEquals(List.of("星河彼岸", "长街旧梦", "午夜列车", "风起南城"), slides);
		View row = list.getChildAt(1);
		// Row 1's poster is loaded once its drawable is a bitmap 12 pixels wide.
		assertTrue(host.until(() -> bitmapWidth(((ImageView) row.findViewById(R.id.checkbox)).getDrawable()) == 12, 20000));
		assertTrue(requested("/media/slide_101.png") && requested("/media/poster_101.png"));
	}

	@Test
	public void loginResultZeroShowsServerErrorAndStaysOnSplash() throws Exception {
		host = new Host();
		// the stub server always logs in with result 1, so this login comes from a server of its own
		HttpServer loginServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Result "0" in an otherwise complete login body.
		byte[] reply = ("{\"result\":\"0\",\"login\":{\"userID\":\"7\",\"latestVersion\":\"2.0\",\"latestURL\":\"\","
				+ "\"iconURL\":\"\",\"expireDate\":\"\",\"other\":\"\"}}").getBytes(StandardCharsets.UTF_8);
		loginServer.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		loginServer.start();
		try {
			// The static base URL is pointed at this server before launch, so the splash's login
			// goes here.
			NetManager.URL_HEAD_HTTP = "http://127.0.0.1:" + loginServer.getAddress().getPort() + "/";
			ISplashActivity splash = host.launch();
			assertTrue(host.until(() -> dialogShowing(host.app.getString(R.string.alert_connectserver_error)), 20000));
			// The extra half second shows the splash neither finishes nor moves on after the error
			// dialog.
			host.run(500);
			assertEquals(splash, host.current());
			assertFalse(splash.isFinishing());
			// A refused login stores no user id.
			assertNull(prefs("playinsky").getString("uid", null));
		} finally {
			loginServer.stop(0);
		}
	}

	@Test
	public void newerServerVersionDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
		APK.delete();
		// A temporary copy of the stub catalogue with the version line raised from 1.0 to 2.0
		// makes the server offer an update, leaving the shared file untouched.
		Path catalogue = Files.createTempFile("catalogue", ".tsv");
		Files.write(catalogue, Files.readString(Paths.get("stubs/server/catalogue.tsv"))
				.replace("#latestVersion\t1.0", "#latestVersion\t2.0").getBytes(StandardCharsets.UTF_8));
		try {
			host = new Host(catalogue.toString());
			ISplashActivity splash = host.launch();
			assertTrue(host.until(() -> dialogShowing(host.app.getString(R.string.updateornot)), 20000));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The first intent recorded in host.foreign is taken as the installer.
			assertTrue(host.until(() -> !host.foreign.isEmpty(), 20000));
			Intent installer = host.foreign.get(0);
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertTrue(requested("/media/update.apk"));
			// the package stays in the app's own files, and the installer may only read it
			assertFalse(APK.exists());
			// Masking with the flag passes only when the read grant is set, whatever other flags
			// are present.
			assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The intent's URI is read back through the content resolver and compared byte for
			// byte with a fresh download of the same file, so the whole package must have been
			// saved.
			try (InputStream in = host.app.getContentResolver().openInputStream(installer.getData());
					InputStream served = new URL(host.server.baseUrl().replace("mobile-api/", "media/update.apk")).openStream()) {
				assertArrayEquals(served.readAllBytes(), in.readAllBytes());
			}
			// While the installer is open the stored version is already 2.0.
			assertEquals("2.0", prefs("version").getString("version", null));

			// the installer comes back without installing: the old version is kept and home opens
			shadowOf(splash).receiveResult(installer, Activity.RESULT_CANCELED, null);
			host.waitFor(IHomePageActivity.class, 20000);
			assertEquals("1.0", prefs("version").getString("version", null));
		} finally {
			APK.delete();
			Files.delete(catalogue);
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilOneIsEmpty() throws Exception {
		host = new Host();
		IHomePageActivity home = home();
		ListView list = home.findViewById(R.id.homepage_listview);
		// swipeUp always returns true, so the condition repeats the swipe on each poll until page
		// 2 has been requested.
		assertTrue(host.until(() -> swipeUp(list) && requested("pageNumber=2"), 20000));
		assertTrue(host.until(() -> titles(list).size() == 11, 20000));
		// Page 2 adds one row, 江湖夜雨, taking the list from 10 to 11.
		assertEquals("江湖夜雨", titles(list).get(10));

		assertTrue(host.until(() -> swipeUp(list) && requested("pageNumber=3"), 20000));
		// An empty page 3 removes the loading footer; after that, five more swipes must send no
		// page-4 request and the count stays 11.
		assertTrue(host.until(() -> list.getFooterViewsCount() == 0, 20000));
		for (int i = 0; i < 5; i++) {
			swipeUp(list);
			host.run(200);
		}
		assertFalse(requested("pageNumber=4"));
		assertEquals(11, titles(list).size());
	}

	@Test
	public void aNextPageLostToTheNetworkIsAskedForAgain() throws Exception {
		host = new Host();
		ListView list = home().findViewById(R.id.homepage_listview);
		String server = NetManager.URL_HEAD_HTTP;
		// the network is down while page 2 is asked for
		NetManager.URL_HEAD_HTTP = "http://127.0.0.1:1/mobile-api/";
		assertTrue(host.until(() -> swipeUp(list) && dialogShowing(host.app.getString(R.string.alert_connect_error)), 20000));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// After the base URL is restored, swiping must ask for page 2 again rather than move on to
		// page 3; 11 titles show it arrived.
		NetManager.URL_HEAD_HTTP = server;
		assertTrue(host.until(() -> swipeUp(list) && titles(list).size() == 11, 20000));
		assertTrue(requested("pageNumber=2"));
	}

	@Test
	public void backOnHomeQuitsAndClearsTheCache() throws Exception {
		host = new Host();
		IHomePageActivity home = home();
		// Extra keys are written beside uid so quitting can be seen to remove everything but uid.
		prefs("playinsky").edit().putString("scrollOrNot", "no").putString("HomeCurrentPage", "3").commit();
		prefs("playinsky1").edit().putString("scrollOrNot1", "no").putString("chanlleCurrentPage", "2").putString("tv最新", "4").commit();

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialogShowing("是否退出云中剧场?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		try {
			// host.exited records the exit attempt whether or not the refusal surfaces during this
			// run.
			host.run(500);
		} catch (SecurityException refused) {
			// System.exit, refused by the host
		}
		host.run(200);
		assertTrue(host.exited);
		assertEquals(List.of("uid"), new ArrayList<String>(prefs("playinsky").getAll().keySet()));
		assertEquals(List.of("uid"), new ArrayList<String>(prefs("playinsky1").getAll().keySet()));
		// A fresh database operator shows the login, slides and video list were cleared; it is
		// closed even if an assertion fails.
		DBOperatorInterface db = DBFactory.NewDbOperator(host.app);
		try {
			assertNull(db.getLoginData());
			assertTrue(db.getSlidesListData().isEmpty());
			assertTrue(db.getVideoListData().isEmpty());
		} finally {
			db.close();
		}
		// The last outside intent is the home screen's, sent on quitting.
		Intent last = host.foreign.get(host.foreign.size() - 1);
		assertTrue(last.hasCategory(Intent.CATEGORY_HOME));
	}

	private IHomePageActivity home() {
		host.launch();
		IHomePageActivity home = host.waitFor(IHomePageActivity.class, 20000);
		ListView list = home.findViewById(R.id.homepage_listview);
		assertTrue(host.until(() -> titles(list).size() == 10, 20000));
		return home;
	}

	/** whether one request to the stub server held all the parts */
	private boolean requested(String... parts) {
		// All parts must occur in one logged request; parts spread over different requests do not
		// match.
		return host.server.requests().stream().anyMatch(r -> List.of(parts).stream().allMatch(r::contains));
	}

	private SharedPreferences prefs(String name) {
		return host.app.getSharedPreferences(name, 0);
	}

	private static boolean dialogShowing(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into the text "null", so equals never receives null.
		return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	/** the titles of the list's video rows, as the list's adapter draws them */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Header and footer rows are skipped, so the loading footer is not counted as a video row.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txt1)).getText().toString());
		}
		return titles;
	}

	private static String shownText(LinearLayout layout) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			// The focus-info layout's TextViews are joined into one string and compared as a
			// whole.
			text.append(((TextView) layout.getChildAt(i)).getText());
		}
		return text.toString();
	}

	private static int bitmapWidth(Drawable drawable) {
		// -1 marks a drawable that is not a bitmap, which no wait condition accepts.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	/** a slow drag of a finger from the list's bottom to its top */
	private static boolean swipeUp(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 5 pixels above the bottom and ends 5 below the top: with height 805,
		// bottom is 800 and each of ten moves rises 79.5 pixels.
		float x = list.getWidth() / 2f, bottom = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
		for (int i = 1; i <= 10; i++) {
			// Moves are 500 ms apart in event time and UP comes at 10 seconds, so the drag is
			// slow.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, bottom - i * (bottom - 5) / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, x, 5, 0));
		// Always true, so it can lead an && inside host.until conditions and repeat on every poll.
		return true;
	}
}
