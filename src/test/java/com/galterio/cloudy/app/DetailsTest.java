/*
 * Robolectric tests that open the details screen from a home row. They check the header fields,
 * the description part with its episode buttons, the favourite and download buttons, scoring and
 * the related list. Tabs swap parts inside subBody, so waitPart waits until the expected part is
 * the only shown child. Server effects are read from host.server.requests(), and the download from
 * the service's task list.
 */
package com.galterio.cloudy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.service.DownloadServiceApp;
import com.galterio.cloudy.app.ui.Detail_DetailPart;
import com.galterio.cloudy.app.ui.Detail_RelativePart;
import com.galterio.cloudy.app.ui.Detail_ScorePart;
import com.galterio.cloudy.app.ui.IDetailsActivity;
import com.welderen.galterio.engine.util.download.DownloadTask;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The details screen from the start: its data, favourite, download, score and related videos. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	private static final long WAIT = 20000;
	private Host host;

	@Before
	public void start() throws Exception {
		host = new Host();
		host.launchToHome();
	}

	@After
	public void stop() {
		host.shutdown();
	}

	@Test
	public void rowOpensTheVideoWhoseFavouriteAndDownloadWork() {
		// Home row 5 is 青石巷, a series with three episodes.
		IDetailsActivity details = openRow(5);
		assertEquals("青石巷", text(details, R.id.detail_name));
		assertEquals("上映：2010-09-10", text(details, R.id.detail_showtime));
		assertEquals("8.9分", text(details, R.id.txtScore));
		Detail_DetailPart part = waitPart(details, Detail_DetailPart.class);
		assertEquals("江南小镇青石巷里的邻里人情。", ((TextView) part.findLayoutById(R.id.txtDetailText)).getText().toString());
		assertEpisodes(part, 3);

		// The second tap on the same button reports the video as already stored.
		assertEquals("收藏成功!", toastOf(details.findViewById(R.id.btn_store)));
		assertEquals("已经在我的收藏!", toastOf(details.findViewById(R.id.btn_store)));

		// The file is deleted before and after, so the download starts empty and leaves nothing
		// behind.
		File file = new File("/sdcard/OWVideoDownloads/青石巷");
		file.delete();
		try {
			details.findViewById(R.id.btn_download).performClick();
			// The neutral button confirms the download dialog.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			// Polls until the task both exists and has completed, since it is added
			// asynchronously.
			assertTrue(host.until(() -> task("青石巷") != null && task("青石巷").getState() == DownloadTask.STATE_COMPLETE, WAIT));
			assertEquals(host.server.baseUrl().replace("mobile-api/", "media/video/106.mp4"), task("青石巷").getUrl());
			assertTrue(task("青石巷").getFileSize() > 0);
			// The file on disk must match the size the task recorded.
			assertEquals(task("青石巷").getFileSize(), file.length());
		} finally {
			file.delete();
		}
	}

	@Test
	public void scoreIsSentOnceWithTheChosenOption() {
		IDetailsActivity details = openRow(1);
		// a film's description part has no episode list
		Detail_DetailPart about = waitPart(details, Detail_DetailPart.class);
		// The episode list of a film is hidden.
		assertEquals(View.GONE, about.findLayoutById(R.id.ll_detail_list).getVisibility());

		View menu = details.findViewById(R.id.menu);
		menu.findViewById(R.id.btn_score).performClick();
		Detail_ScorePart score = waitPart(details, Detail_ScorePart.class);
		// After switching tabs, the score button's background differs from the detail button's.
		assertNotSame(menu.findViewById(R.id.btn_detail).getBackground().getConstantState(),
				menu.findViewById(R.id.btn_score).getBackground().getConstantState());
		score.findLayoutById(R.id.option_perfect).performClick();
		assertEquals("感谢您对本片的评价!", toastOf(score.findLayoutById(R.id.btn_score)));
		assertEquals(1, requests("eval_video.php").size());
		// The patterns accept the parameter anywhere in the query string.
		assertTrue(requests("eval_video.php").get(0).matches(".*[?&]fileID=f101_1(&.*)?"));
		assertTrue(requests("eval_video.php").get(0).matches(".*[?&]videoScore=10(&.*)?"));

		// A second score is refused locally, and no second request is sent.
		assertEquals("您对该片已经评价过!", toastOf(score.findLayoutById(R.id.btn_score)));
		assertEquals(1, requests("eval_video.php").size());
	}

	@Test
	public void relatedTabListsTheServersRelevantVideosAndOpensThem() {
		IDetailsActivity details = openRow(5);
		details.findViewById(R.id.menu).findViewById(R.id.btn_relative).performClick();
		Detail_RelativePart related = waitPart(details, Detail_RelativePart.class);
		ListView list = (ListView) related.findLayoutById(R.id.relative_list);
		assertTrue(host.until(() -> list.getAdapter() != null, WAIT));
		// The related list is requested with the open video's id.
		assertTrue(requests("get_relevant_videos.php").get(0).matches(".*[?&]videoID=106(&.*)?"));
		String[] names = { "长街旧梦", "山海行记", "春江花月", "风起南城", "家有小宝", "江湖夜雨" };
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((VideoListProtocol) list.getAdapter().getItem(i)).videoName);
		}

		// Position 1 opens 山海行记 as a new details screen, distinct from the first.
		list.performItemClick(null, 1, 1);
		assertTrue(host.until(() -> host.current() != details && host.current() instanceof IDetailsActivity, WAIT));
		IDetailsActivity opened = (IDetailsActivity) host.current();
		assertEquals("山海行记", text(opened, R.id.detail_name));
		assertEpisodes(waitPart(opened, Detail_DetailPart.class), 5);
	}

	/** taps a home row and waits for the details screen to open its description part */
	private IDetailsActivity openRow(int row) {
		ListView list = host.current().findViewById(R.id.homepage_listview);
		list.performItemClick(null, row, row);
		IDetailsActivity details = host.waitFor(IDetailsActivity.class, WAIT);
		waitPart(details, Detail_DetailPart.class);
		return details;
	}

	/** taps the view and returns the text of the toast it shows */
	private String toastOf(View view) {
		// Counting toasts before the tap avoids mistaking an earlier toast with the same text for
		// this one.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		assertTrue(host.until(() -> ShadowToast.shownToastCount() > shown, WAIT));
		return ShadowToast.getTextOfLatestToast();
	}

	/** waits until the part alone shows below the menu (the one it replaced is gone) */
	private <T extends View> T waitPart(IDetailsActivity details, Class<T> cls) {
		ViewGroup body = details.findViewById(R.id.subBody);
		// A single child means the replaced part is gone. isShown also requires the part and its
		// ancestors to be visible.
		assertTrue(cls.getSimpleName(), host.until(() -> body.getChildCount() == 1
				&& cls.isInstance(body.getChildAt(0)) && body.getChildAt(0).isShown(), WAIT));
		return cls.cast(body.getChildAt(0));
	}

	/** the part's episode buttons 第1集… all show */
	private static void assertEpisodes(Detail_DetailPart part, int count) {
		// getChildCount only counts laid-out children, so every episode button must be on screen.
		GridView episodes = (GridView) part.findLayoutById(R.id.detail_gv);
		assertTrue(episodes.isShown());
		assertEquals(count, episodes.getChildCount());
		for (int i = 0; i < count; i++) {
			assertEquals("第" + (i + 1) + "集", ((TextView) episodes.getChildAt(i)).getText().toString());
		}
	}

	private List<String> requests(String script) {
		// Matches any request whose text contains the script name after a slash.
		return host.server.requests().stream().filter(r -> r.contains("/" + script)).collect(Collectors.toList());
	}

	private static DownloadTask task(String title) {
		// Scans the static task list by title and returns null if the task is not there yet.
		for (DownloadTask task : DownloadServiceApp.taskList) {
			if (title.equals(task.getTitle())) {
				return task;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
