/*
 * Robolectric tests of the channel screen. Each test launches to home through Host, taps tab 2 and
 * waits for ten rows, then drives the type and sort buttons, scrolling and row taps. The checks
 * read the titles the adapter draws and the list requests recorded by host.server, reduced to
 * their four filter parameters. Each test therefore checks both what is shown and what was asked
 * for. Every wait is asserted, so a condition not met within its limit fails the test.
 */
package com.galterio.cloudy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.ui.IChannelActivity;
import com.galterio.cloudy.app.ui.IDetailsActivity;
import com.galterio.cloudy.app.ui.IHomePageActivity;
import com.galterio.cloudy.app.ui.NewVideoPlayerActivity;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;
import com.welderen.galterio.engine.util.http.AsyncImageLoader;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The channel screen (tab 2), reached from the home screen's tab bar. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	private Host host;
	private IChannelActivity channel;
	private ListView list;

	@Before
	public void openChannel() throws Exception {
		host = new Host();
		IHomePageActivity home = host.launchToHome();
		home.findViewById(R.id.tv_tab2).performClick();
		channel = host.waitFor(IChannelActivity.class, 20000);
		list = channel.findViewById(R.id.result_list);
		// Every test starts from a complete first page of ten rows.
		assertTrue(host.until(() -> titles().size() == 10, 20000));
	}

	@After
	public void shutdown() {
		host.shutdown();
	}

	@Test
	public void opensOnAllNewestWithTheFirstPageByDateAndPosters() {
		assertTrue(channel.findViewById(R.id.tv_tab2).isSelected());
		// "All" and "Newest" are selected at start, and every other button is not.
		assertSelected(R.id.all, R.id.teleplay, R.id.film);
		assertSelected(R.id.channl_new, R.id.channl_good, R.id.channl_hot, R.id.channl_premiere);
		assertEquals(List.of("归途", "山海行记", "风起南城", "雾中信使", "星河彼岸", "长街旧梦", "纸飞机", "北城以北", "江湖夜雨", "午夜列车"), titles());
		// Only the first page has been asked for. listRequests drops the home screen's own list
		// request.
		assertEquals(List.of("videoType=all&videoSort=最新&videoTag=all&pageNumber=1"), listRequests());
		// the poster of a shown row comes through ImageLoadService into the shared cache and the row
		String poster = host.server.baseUrl().replace("mobile-api/", "media/poster_115.png");
		assertTrue(host.until(() -> AsyncImageLoader.ImageCache.getDrawable(poster) != null, 20000));
		// Compares identity: the row must show the cached Drawable object itself, not a copy.
		assertTrue(host.until(() -> image(list.getChildAt(0)) == AsyncImageLoader.ImageCache.getDrawable(poster), 20000));
	}

	@Test
	public void typeButtonsShowOnlyTheirTypeAndComeBackFromTheCache() {
		channel.findViewById(R.id.channl_good).performClick();
		// Sort is set to Good first. The selection checks after the type change show that choosing
		// a type resets the sort to Newest.
		assertTrue(host.until(() -> titles().get(0).equals("纸飞机"), 20000));
		channel.findViewById(R.id.teleplay).performClick();
		assertTrue(host.until(() -> titles().size() == 7, 20000));
		assertEquals(List.of("山海行记", "风起南城", "长街旧梦", "江湖夜雨", "春江花月", "青石巷", "家有小宝"), titles());
		assertSelected(R.id.teleplay, R.id.all, R.id.film);
		assertSelected(R.id.channl_new, R.id.channl_good, R.id.channl_hot, R.id.channl_premiere);
		channel.findViewById(R.id.film).performClick();
		assertTrue(host.until(() -> titles().size() == 8, 20000));
		assertEquals(List.of("归途", "雾中信使", "星河彼岸", "纸飞机", "北城以北", "午夜列车", "沙漠之眼", "最后一局"), titles());
		// tapping the selected type again does nothing; going back to a loaded type asks the server nothing
		int asked = listRequests().size();
		channel.findViewById(R.id.film).performClick();
		channel.findViewById(R.id.all).performClick();
		// Gives any unexpected request time to reach the server before counting.
		host.run(500);
		assertEquals(asked, listRequests().size());
		// All shows its first page again from the cache: ten rows starting with 归途.
		assertEquals("归途", titles().get(0));
		assertEquals(10, titles().size());
	}

	@Test
	public void goodSortsByScoreAndPremiereShowsThePremieresOfTheSelectedType() {
		channel.findViewById(R.id.film).performClick();
		assertTrue(host.until(() -> titles().size() == 8, 20000));
		channel.findViewById(R.id.channl_good).performClick();
		assertTrue(host.until(() -> titles().get(0).equals("纸飞机"), 20000));
		assertEquals(List.of("纸飞机", "星河彼岸", "午夜列车", "北城以北", "雾中信使", "沙漠之眼", "最后一局", "归途"), titles());
		assertSelected(R.id.channl_good, R.id.channl_new, R.id.channl_hot, R.id.channl_premiere);
		channel.findViewById(R.id.channl_premiere).performClick();
		assertTrue(host.until(() -> titles().size() == 3, 20000));
		assertEquals(List.of("星河彼岸", "雾中信使", "归途"), titles());
		assertSelected(R.id.channl_premiere, R.id.channl_new, R.id.channl_good, R.id.channl_hot);
		List<String> asked = listRequests();
		// Good sends the sort with tag all. Premiere sends sort all with the tag, and both keep
		// the movie type.
		assertEquals("videoType=movie&videoSort=好评&videoTag=all&pageNumber=1", asked.get(asked.size() - 2));
		assertEquals("videoType=movie&videoSort=all&videoTag=首映&pageNumber=1", asked.get(asked.size() - 1));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilThereIsNone() {
		scrollToEnd();
		// Page 2 adds five rows, so the last four are at indexes 11 to 14.
		assertTrue(host.until(() -> titles().size() == 15, 20000));
		assertEquals(List.of("青石巷", "沙漠之眼", "家有小宝", "最后一局"), titles().subList(11, 15));
		scrollToEnd();
		// The second scroll asks for page 3. The footer then disappears, and the third scroll
		// sends no fourth request.
		assertTrue(host.until(() -> list.getFooterViewsCount() == 0, 20000));
		assertEquals(15, titles().size());
		scrollToEnd();
		host.run(1000);
		assertEquals(List.of("videoType=all&videoSort=最新&videoTag=all&pageNumber=1",
				"videoType=all&videoSort=最新&videoTag=all&pageNumber=2",
				"videoType=all&videoSort=最新&videoTag=all&pageNumber=3"), listRequests());
	}

	@Test
	public void aNextPageLostToTheNetworkIsAskedForAgain() {
		String server = NetManager.URL_HEAD_HTTP;
		// the network is down while page 2 is asked for
		NetManager.URL_HEAD_HTTP = "http://127.0.0.1:1/mobile-api/";
		scrollToEnd();
		String error = host.app.getString(R.string.alert_connect_error);
		assertTrue(host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		NetManager.URL_HEAD_HTTP = server;
		scrollToEnd();
		assertTrue(host.until(() -> titles().size() == 15, 20000));
		// The failed page-2 request never reached the stub server, so a single page-2 entry shows
		// the retry asked for page 2 again rather than moving on to page 3.
		assertEquals(List.of("videoType=all&videoSort=最新&videoTag=all&pageNumber=1",
				"videoType=all&videoSort=最新&videoTag=all&pageNumber=2"), listRequests());
	}

	@Test
	public void aRowOpensItsDetailsAndItsPlayButtonThePlayer() {
		// Position 1 is the second row, 山海行记.
		list.performItemClick(list.getChildAt(1), 1, 1);
		IDetailsActivity details = host.waitFor(IDetailsActivity.class, 20000);
		assertEquals("山海行记", ((TextView) details.findViewById(R.id.detail_name)).getText().toString());
		details.finish();
		host.waitFor(IChannelActivity.class, 20000);
		// The row's textView acts as its play button and opens the player with the row's
		// serialized VideoData.
		list.getChildAt(1).findViewById(R.id.textView).performClick();
		NewVideoPlayerActivity player = host.waitFor(NewVideoPlayerActivity.class, 20000);
		VideoListSerializable video = (VideoListSerializable) player.getIntent().getSerializableExtra("VideoData");
		assertEquals("山海行记", video.getDataInterface().getString("Title"));
		assertTrue(video.getDataInterface().getString("playURL").endsWith("/media/video/104.mp4"));
	}

	/** the titles of the list's video rows, as the adapter draws them */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Footer rows are left out of the count. getView with a null convertView builds each row
		// fresh, so rows scrolled off screen are read too.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.txt1)).getText().toString());
		}
		return titles;
	}

	/** the channel list requests sent, each as its filter and page */
	private List<String> listRequests() {
		List<String> found = new ArrayList<String>();
		for (String request : host.server.requests()) {
			// Values are compared decoded, so Chinese parameters match. The path check uses the
			// raw request.
			String query = URLDecoder.decode(request, StandardCharsets.UTF_8);
			if (request.startsWith("/mobile-api/get_video_list.php") && !query.contains("移动版首页推荐")) {
				found.add("videoType=" + param(query, "videoType") + "&videoSort=" + param(query, "videoSort")
						+ "&videoTag=" + param(query, "videoTag") + "&pageNumber=" + param(query, "pageNumber"));
			}
		}
		return found;
	}

	private static String param(String query, String name) {
		// Searches only after the first '?' and returns the first matching pair's value. For
		// example, "x?videoType=all&pageNumber=2" with "pageNumber" gives "2", and an absent name
		// gives null.
		for (String pair : query.substring(query.indexOf('?') + 1).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** the user drags the list to its last row and lets go */
	private void scrollToEnd() {
		// setSelection alone reports no scroll state. The reflected calls deliver the touch-scroll
		// and idle states a real drag would, and the steps around them run the resulting
		// main-looper work.
		list.setSelection(list.getCount() - 1);
		host.step();
		for (int state : new int[] { OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, OnScrollListener.SCROLL_STATE_IDLE }) {
			ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", ClassParameter.from(int.class, state));
		}
		host.step();
	}

	private static Object image(View row) {
		// The row's poster view carries the id checkbox.
		return ((ImageView) row.findViewById(R.id.checkbox)).getDrawable();
	}

	/** the first button is selected, the others are not */
	private void assertSelected(int selected, int... others) {
		assertTrue(channel.findViewById(selected).isSelected());
		for (int other : others) {
			assertFalse(channel.findViewById(other).isSelected());
		}
	}
}
