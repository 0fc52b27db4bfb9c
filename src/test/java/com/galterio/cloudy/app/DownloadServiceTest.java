/*
 * Robolectric tests of the download service, the image service and the downloads tab. listen binds
 * a client that records every task id and image notification. When holdWhen matches, the client
 * blocks a download thread inside its progress callback until release is counted down, which
 * freezes a download part-way so the tests can inspect, pause or delete a partial file. The test
 * files under /sdcard are removed before and after each test.
 */
package com.galterio.cloudy.app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galterio.cloudy.app.engine.service.DownloadServiceApp;
import com.galterio.cloudy.app.engine.service.ImageLoadService;
import com.galterio.cloudy.app.engine.service.ServiceConnect;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.ui.IDetailsActivity;
import com.galterio.cloudy.app.ui.IDownloadActivity;
import com.galterio.cloudy.app.ui.IHomePageActivity;
import com.welderen.galterio.engine.util.download.DownloadTask;
import com.welderen.galterio.engine.util.download.db.DownDBModel;
import com.welderen.galterio.engine.util.http.AsyncImageLoader;
import com.welderen.galterio.engine.util.service.DownloadService;
import com.welderen.galterio.engine.util.service.ITaskBinder;
import com.welderen.galterio.engine.util.service.ITaskCallback;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The download service (issue 4) and the downloads screen (tab 4), from the program's start.
 * Downloads 北城以北 (home row 3) into the real /sdcard/OWVideoDownloads, plus a missing t4- title.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private static final String TITLE = "北城以北";
	private static final File FILE = new File("/sdcard/OWVideoDownloads", TITLE);
	private static final File MISSING = new File("/sdcard/OWVideoDownloads", "t4-missing");

	private Host host;
	/** what a bound client of the services heard: task ids, and image batches */
	private final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
	private final List<String> images = new CopyOnWriteArrayList<String>();
	/** progress calls made by download threads */
	private final AtomicInteger threadCalls = new AtomicInteger();
	/** a download thread whose task matches waits in its progress call until released */
	private volatile Predicate<DownloadTask> holdWhen;
	private volatile DownloadTask held;
	/**
	 * Starts at zero, so await returns at once until heldDownload installs a one-count latch.
	 */
	private volatile CountDownLatch release = new CountDownLatch(0);

	@Before
	public void setUp() throws Exception {
		FILE.delete();
		MISSING.delete();
		host = new Host();
	}

	@After
	public void tearDown() {
		// Releases any held thread first, so it is not still blocked in await while the service is
		// ended.
		release.countDown();
		DownloadServiceApp.endService(host.app);
		host.shutdown();
		FILE.delete();
		MISSING.delete();
	}

	@Test
	public void detailsDownloadSavesServerFileAsStateThreeAndReportsProgress() throws Exception {
		// The client is bound before the download starts, so no progress id is missed.
		listen(DownloadServiceApp.class);
		IDetailsActivity details = details();
		download(details);
		assertTrue(host.until(() -> downloaded() != null, 20000));
		DownloadTask row = downloaded();
		byte[] served = served(videoUrl());
		assertArrayEquals(served, Files.readAllBytes(FILE.toPath()));
		assertEquals("/sdcard/OWVideoDownloads", row.getLocalPath());
		assertEquals(served.length, row.getFileSize());
		// Downloaded and total sizes both equal the served length.
		assertEquals(served.length, row.getDownloadSize());
		assertTrue(progress.contains(row.getId()));
		assertTrue(host.until(() -> "文件已经下载完毕!".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// asked again, a finished file is only reported, not fetched again
		ShadowToast.reset();
		// After the reset, the wait below needs a fresh toast. The request count shows the second
		// request was answered without fetching the file again.
		download(details);
		assertTrue(host.until(() -> "文件已经下载完毕!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(2, videoRequests()); // the file and the check above
	}

	@Test
	public void missingFileEndsInErrorState() throws Exception {
		listen(DownloadServiceApp.class);
		Activity home = home();
		DownloadServiceApp.startService(home, host.server.baseUrl().replace("mobile-api/", "media/video/t4x.mp4"),
				"t4-missing", "102");
		// The server has no such file, so the task ends in STATE_ERROR.
		assertTrue(host.until(() -> task("t4-missing") != null && task("t4-missing").getState() == DownloadTask.STATE_ERROR, 20000));
		assertTrue(host.until(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A fresh task loads the stored record by title, which shows the error state was saved.
		DownloadTask stored = new DownloadTask(host.app);
		stored.setTitle("t4-missing");
		assertTrue(stored.readInfo());
		assertEquals(DownloadTask.STATE_ERROR, stored.getState());
		assertTrue(progress.contains(stored.getId()));
		assertFalse(MISSING.exists());
	}

	@Test
	public void imageLoadServiceFetchesPosterAndTellsBoundClients() throws Exception {
		home(); // the splash has started ImageLoadService
		// a client whose process has died is bound too
		host.app.bindService(new Intent(host.app, ImageLoadService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				try {
					ITaskBinder.Stub.asInterface(service).registerCallback(new ITaskCallback.Stub() {
						public void actionPerformed(String action) throws RemoteException {
							throw new DeadObjectException();
						}

						public void andtionProgress(int taskId) {
						}
					});
				} catch (RemoteException e) {
					throw new AssertionError(e);
				}
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		listen(ImageLoadService.class);
		AsyncImageLoader.ImageCache.clearCache();
		String url = host.server.baseUrl().replace("mobile-api/", "media/poster_103.png");
		ImageLoadService.loadDrawable(url);
		assertTrue(host.until(() -> !images.isEmpty(), 20000));
		assertNotNull(AsyncImageLoader.ImageCache.getDrawable(url));
		// The poster is saved in the app's files under the URL's last segment.
		Path saved = host.app.getFileStreamPath("poster_103.png").toPath();
		assertArrayEquals(served(url), Files.readAllBytes(saved));

		// loaded again, the poster replaces its file and the live client hears of it again
		AsyncImageLoader.ImageCache.clearCache();
		// The cleared cache forces a second fetch. Two image notifications show the live client
		// heard both loads despite the dead one.
		ImageLoadService.loadDrawable(url);
		assertTrue(host.until(() -> images.size() == 2, 20000));
		assertArrayEquals(served(url), Files.readAllBytes(saved));
	}

	@Test
	public void imageLoadServiceRestartedWithoutIntentStillSavesPosters() throws Exception {
		// the system restarts the sticky service in a new process: no intent and no static state
		ReflectionHelpers.setStaticField(ImageLoadService.class, "mContext", null);
		AsyncImageLoader.ImageCache.clearCache();
		host.restart(ImageLoadService.class);
		String url = host.server.baseUrl().replace("mobile-api/", "media/poster_104.png");
		ImageLoadService.loadDrawable(url);
		File saved = host.app.getFileStreamPath("poster_104.png");
		// Waits for both the cache entry and the saved bytes, since they appear separately.
		assertTrue(host.until(() -> AsyncImageLoader.ImageCache.getDrawable(url) != null && saved.length() > 0, 20000));
		assertArrayEquals(served(url), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void imageLoadServiceFetchesAPosterSentWithoutLength() throws Exception {
		home();
		listen(ImageLoadService.class);
		byte[] poster = served(host.server.baseUrl().replace("mobile-api/", "media/poster_103.png"));
		// the stub server always sends a Content-Length; this one sends the poster chunked
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of 0 tells HttpServer to send the body chunked. Closing the exchange ends
			// it.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(poster);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/chunked_103.png";
			ImageLoadService.loadDrawable(url);
			assertTrue(host.until(() -> !images.isEmpty(), 20000));
			assertNotNull(AsyncImageLoader.ImageCache.getDrawable(url));
			assertArrayEquals(poster, Files.readAllBytes(host.app.getFileStreamPath("chunked_103.png").toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadsTabShowsPausesResumesAndDeletes() throws Exception {
		listen(DownloadServiceApp.class);
		byte[] served = served(videoUrl());
		int total = served.length;

		// downloading list: the running task's progress; delete after 是 removes row, record and file
		DownloadTask task = heldDownload();
		IDownloadActivity downloads = openDownloads();
		View row = row(downloads, 0);
		// The thread is held after its first bytes, so the file is only partial.
		assertTrue(FILE.length() > 0 && FILE.length() < total);
		assertEquals(TITLE, text(row, R.id.txt_title));
		// Example: 300 of 1200 bytes gives a progress of 25, by integer division.
		assertEquals(IUtil.formatFileSize(FILE.length()) + "/" + IUtil.formatFileSize(total), text(row, R.id.txt_size));
		assertEquals(FILE.length() * 100 / total, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
		row.findViewById(R.id.btn_delete).performClick();
		// releaseHeld returns once the download thread has made another progress call, so it is
		// running again when the delete is confirmed.
		releaseHeld();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.step();
		assertEquals(0, list(downloads).getCount());
		assertFalse(FILE.exists());
		// The database record is gone as well as the file.
		assertFalse(new DownDBModel(host.app).isExistFile(task));

		// pause, then resume: it goes on from where it stopped and ends with the server's file
		task = heldDownload();
		downloads = openDownloads();
		View pause = row(downloads, 0).findViewById(R.id.btn_download);
		pause.performClick();
		// Pausing changes the task state at once, even while its thread is still blocked in the
		// callback.
		assertEquals(DownloadTask.STATE_PAUSE, task.getState());
		releaseHeld();
		assertTrue(FILE.length() > 0 && FILE.length() < total);
		pause.performClick(); // the row buttons take one tap per 3 s
		assertEquals("您操作的太频繁了", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadTask.STATE_PAUSE, task.getState());
		// Waits out the three-second tap interval so the next tap is accepted.
		host.run(3100);
		row(downloads, 0).findViewById(R.id.btn_download).performClick();
		// task is reassigned above, so the lambda needs this effectively final copy.
		DownloadTask resumed = task;
		assertTrue(host.until(() -> resumed.getState() == DownloadTask.STATE_COMPLETE, 20000));
		assertArrayEquals(served, Files.readAllBytes(FILE.toPath()));
		assertEquals(4, videoRequests()); // the test's own, deleted, paused, resumed

		// downloaded list: the finished file; delete after 是 removes the row and the file
		downloads.findViewById(R.id.btn_downloaded).performClick();
		host.step();
		row = row(downloads, 0);
		assertEquals(TITLE, text(row, R.id.txt_title));
		assertEquals(IUtil.formatFileSize(total) + "/" + IUtil.formatFileSize(total), text(row, R.id.txt_size));
		row.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.step();
		assertEquals(0, list(downloads).getCount());
		assertFalse(FILE.exists());
		// No State 3 row remains for the title.
		assertNull(downloaded());
	}

	/** binds a client to the service the way the app's screens do, recording what it hears */
	private void listen(Class<?> service) {
		// The int overload receives task ids and the String overload image batches. Both are
		// recorded.
		ServiceConnect client = new ServiceConnect(host.app) {
			@Override
			public void connectService(ServiceConnection conn) {
				host.app.bindService(new Intent(host.app, service), conn, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void updateAndtionProgress(String text) {
				images.add(String.valueOf(text));
			}

			@Override
			public void updateAndtionProgress(int id) {
				progress.add(id);
				// Main-thread calls are recorded but never held or counted, so only download
				// threads can block.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					return;
				}
				threadCalls.incrementAndGet();
				Predicate<DownloadTask> when = holdWhen;
				DownloadTask task = task(TITLE);
				// Holds only the TITLE task's thread, and only when the predicate passes. holdWhen
				// is cleared before blocking, so later calls pass straight through.
				if (when != null && task != null && task.getId() == id && when.test(task)) {
					holdWhen = null;
					held = task;
					try {
						// The wait is capped at 30 seconds, so a test that never releases cannot
						// hang for ever.
						release.await(30, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		client.creat();
		// The client counts as bound once mService is set.
		assertTrue(host.until(() -> client.mService != null, 20000));
	}

	/** the home screen, launched or through the tab bar */
	private Activity home() {
		// The first call launches the app. Later calls return home through tab 1.
		if (host.current() == null) {
			host.launch();
		} else {
			host.current().findViewById(R.id.tv_tab1).performClick();
		}
		IHomePageActivity home = host.waitFor(IHomePageActivity.class, 30000);
		ListView list = home.findViewById(R.id.homepage_listview);
		// At least four rows are required, so row 3 exists.
		assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 20000));
		return home;
	}

	/** home row 3 (北城以北) opens its details */
	private IDetailsActivity details() {
		ListView list = home().findViewById(R.id.homepage_listview);
		list.performItemClick(null, 3, 3);
		return host.waitFor(IDetailsActivity.class, 20000);
	}

	private void download(IDetailsActivity details) {
		details.findViewById(R.id.btn_download).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the main-looper work the confirmation queued.
		host.step();
	}

	/** starts 北城以北 from its details and returns its task, held after the first bytes */
	private DownloadTask heldDownload() {
		// Each call needs a new latch, because the previous one was already counted down.
		release = new CountDownLatch(1);
		held = null;
		// Holds after the first bytes arrive, so the file is partial but not empty.
		holdWhen = task -> task.getDownloadSize() > 0;
		download(details());
		assertTrue(host.until(() -> held != null, 20000));
		return held;
	}

	/** lets the held thread go and waits until it has ended */
	private void releaseHeld() {
		// The count is taken before release, so only calls made after it are awaited.
		int calls = threadCalls.get();
		release.countDown();
		assertTrue(host.until(() -> threadCalls.get() > calls, 20000));
	}

	private IDownloadActivity openDownloads() {
		host.current().findViewById(R.id.tv_tab4).performClick();
		return host.waitFor(IDownloadActivity.class, 20000);
	}

	private ListView list(Activity activity) {
		return activity.findViewById(R.id.img_listview);
	}

	private View row(Activity activity, int i) {
		ListView list = list(activity);
		// Waits until the row has been laid out, since child views appear only after layout.
		assertTrue(host.until(() -> list.getChildCount() > i, 20000));
		return list.getChildAt(i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static DownloadTask task(String title) {
		// The static list can be null while no service instance exists.
		if (DownloadService.taskList != null) {
			for (DownloadTask task : DownloadService.taskList) {
				if (title.equals(task.getTitle())) {
					return task;
				}
			}
		}
		return null;
	}

	/** the downloadTable row of 北城以北 if it is finished (State 3) */
	private DownloadTask downloaded() {
		// getDownloadedItem yields finished records, so a paused or deleted download gives null.
		for (DownloadTask task : new DownDBModel(host.app).getDownloadedItem()) {
			if (TITLE.equals(task.getTitle())) {
				return task;
			}
		}
		return null;
	}

	private String videoUrl() {
		return host.server.baseUrl().replace("mobile-api/", "media/video/103.mp4");
	}

	private int videoRequests() {
		int n = 0;
		for (String request : host.server.requests()) {
			// Counts requests for the test video by path prefix.
			if (request.startsWith("/media/video/103.mp4")) {
				n++;
			}
		}
		return n;
	}

	private static byte[] served(String url) throws IOException {
		// Fetches the bytes directly from the server, and the stub server records this request
		// too.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
