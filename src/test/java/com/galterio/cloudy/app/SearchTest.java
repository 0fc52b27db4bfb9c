/*
 * Drives the search screen through Host: setup launches to home, taps the third tab, waits for the
 * search activity and for the hot-keyword table to fill. Each case then types or taps, and checks
 * three views of the outcome together: the keywords the stub server received (searches), the words
 * drawn under body (keywords) and the titles the result adapter draws (titles). type and
 * waitForTheServer keep each action in step with the server by waiting for the latest progress
 * dialog to close and then running one more Host step, so later assertions see the finished state.
 */
package com.galterio.cloudy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galterio.cloudy.app.ui.IDetailsActivity;
import com.galterio.cloudy.app.ui.IHomePageActivity;
import com.galterio.cloudy.app.ui.ISearchAcitivity;
import com.galterio.cloudy.app.ui.NewVideoPlayerActivity;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The search screen (tab 3), reached from the home screen's tab bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Created fresh in openSearch and shut down after every case; searches reads its server's
	 * request log.
	 */
	private Host host;
	private ISearchAcitivity search;
	/**
	 * The result list, whose visibility (VISIBLE, INVISIBLE or GONE) and adapter rows are what the
	 * cases check after each search.
	 */
	private ListView results;

	@Before
	public void openSearch() throws Exception {
		host = new Host();
		IHomePageActivity home = host.launchToHome();
		home.findViewById(R.id.tv_tab3).performClick();
		search = host.waitFor(ISearchAcitivity.class, 20000);
		results = search.findViewById(R.id.result_list);
		// The hot keywords arrive after the screen opens, so setup blocks until body holds at
		// least one TextView; without this the first assertions could read an empty table.
		assertTrue(host.until(() -> !keywords().isEmpty(), 20000));
	}

	@After
	public void shutdown() {
		host.shutdown();
	}

	@Test
	public void hotKeywordsShowAsATableAndATapSearchesTheKeyword() {
		assertTrue(search.findViewById(R.id.tv_tab3).isSelected());
		// Opening the screen sent exactly one hot-keyword request.
		assertEquals(1, searches("get_hot_keywords.php").size());
		// The first child of body is the keyword table: eight keywords in 2 rows of 4.
		TableLayout table = (TableLayout) ((ViewGroup) search.findViewById(R.id.body)).getChildAt(0);
		assertEquals(2, table.getChildCount());
		assertEquals(4, ((TableRow) table.getChildAt(1)).getChildCount());
		// keywords walks rows and then cells, so this list is in row-major order.
		assertEquals(List.of("青石巷", "秦远山", "星河彼岸", "林默", "春江花月", "苏晴", "长街旧梦", "周文远"), keywords());
		((TableRow) table.getChildAt(0)).getChildAt(3).performClick();
		waitForTheServer();
		// Row 0, cell 3 is the fourth keyword in row-major order, 林默, and it is the only keyword
		// sent to search.php.
		assertEquals(List.of("林默"), searches("search.php"));
		assertEquals(List.of("星河彼岸", "午夜列车"), titles());
		assertEquals(View.VISIBLE, results.getVisibility());
		// After a search the keyword area is GONE and the result tab is selected instead of the
		// real-time tab.
		assertEquals(View.GONE, search.findViewById(R.id.search_key_area).getVisibility());
		assertTrue(search.findViewById(R.id.search_result).isSelected());
		assertFalse(search.findViewById(R.id.real_time_hot).isSelected());
	}

	@Test
	public void typedTextIsSearchedWithoutItsSymbolsAndSymbolsAloneAreRefused() {
		// The space and the "!" are stripped, so "长 街!" goes out as "长街" and matches one title.
		type("长 街!");
		assertEquals(List.of("长街"), searches("search.php"));
		assertEquals(List.of("长街旧梦"), titles());
		// Symbols and spaces alone are refused with a toast and no request, as the search.php
		// count below confirms.
		type("#@!~ ");
		assertEquals("请先输入正确的搜索内容！", ShadowToast.getTextOfLatestToast());
		// Clearing the toast record makes the next check prove that the empty-box case raises its
		// own toast.
		ShadowToast.reset();
		// dele clears the box, so search is pressed with empty text.
		search.findViewById(R.id.dele).performClick();
		search.findViewById(R.id.search).performClick();
		assertEquals("请先输入正确的搜索内容！", ShadowToast.getTextOfLatestToast());
		// Neither refused search reached the server.
		assertEquals(1, searches("search.php").size());
		// A keyword with no match is still sent, is answered with the no-data toast, and leaves
		// the list INVISIBLE rather than GONE.
		type("无此片名");
		assertEquals(List.of("长街", "无此片名"), searches("search.php"));
		assertEquals("无更新数据返回!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, results.getVisibility());
	}

	@Test
	public void theTwentyFourHourTabListsTheLastNineKeywordsSearched() {
		// Row 0, cell 3 of the hot table is 林默, searched once by tap before the typed words.
		TableRow row = (TableRow) ((TableLayout) ((ViewGroup) search.findViewById(R.id.body)).getChildAt(0)).getChildAt(0);
		row.getChildAt(3).performClick();
		waitForTheServer();
		// Eleven typed searches follow, with 林默 and c repeated; the 24-hour list must end up as
		// the nine distinct words asserted below, in that order.
		for (String word : new String[] { "长街", "林默", "c", "d", "e", "f", "g", "h", "i", "j", "c" }) {
			type(word);
		}
		search.findViewById(R.id.real_time_hot).performClick();
		// The tab switch is shown only after a step, so hour24_mostKey can be checked for
		// visibility before it is tapped.
		host.step();
		assertEquals(View.VISIBLE, search.findViewById(R.id.hour24_mostKey).getVisibility());
		search.findViewById(R.id.hour24_mostKey).performClick();
		// The 24-hour list arrives later, so the wait is for exactly nine words rather than any.
		assertTrue(host.until(() -> keywords().size() == 9, 20000));
		assertEquals(List.of("长街", "c", "d", "e", "f", "g", "h", "i", "j"), keywords());
	}

	@Test
	public void theLastResultsButtonShowsTheLastResultsAgain() {
		// Before any search the last-results button has nothing to show: it toasts no data and
		// leaves the list INVISIBLE.
		search.findViewById(R.id.search_result).performClick();
		assertEquals("无更新数据返回!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, results.getVisibility());
		search.findViewById(R.id.real_time_hot).performClick();
		type("林默");
		search.findViewById(R.id.real_time_hot).performClick();
		assertTrue(host.until(() -> !keywords().isEmpty(), 20000));
		// Going back to the keyword view hides the list with GONE and refills body.
		assertEquals(View.GONE, results.getVisibility());
		search.findViewById(R.id.search_result).performClick();
		host.step();
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(List.of("星河彼岸", "午夜列车"), titles());
		// The earlier 林默 results came back without a second search.php request.
		assertEquals(1, searches("search.php").size());
	}

	@Test
	public void aResultRowOpensItsDetailsAndItsPlayButtonThePlayer() {
		type("林默");
		// Row 1 is the second result; a click on the row opens its details.
		results.performItemClick(results.getChildAt(1), 1, 1);
		IDetailsActivity details = host.waitFor(IDetailsActivity.class, 20000);
		assertEquals("午夜列车", ((TextView) details.findViewById(R.id.detail_name)).getText().toString());
		// Finishing details returns to search, whose result rows are still in place for the next
		// click.
		details.finish();
		host.waitFor(ISearchAcitivity.class, 20000);
		// The textView inside row 0 acts as the play button; the player gets the row's data as the
		// VideoData extra.
		results.getChildAt(0).findViewById(R.id.textView).performClick();
		NewVideoPlayerActivity player = host.waitFor(NewVideoPlayerActivity.class, 20000);
		VideoListSerializable video = (VideoListSerializable) player.getIntent().getSerializableExtra("VideoData");
		assertEquals("星河彼岸", video.getDataInterface().getString("Title"));
		// Only the end of the URL is checked, so the check does not depend on the server's base
		// address.
		assertTrue(video.getDataInterface().getString("playURL").endsWith("/media/video/101.mp4"));
	}

	/** types the text into the search box, presses search and waits for a sent search to finish */
	private void type(String text) {
		((EditText) search.findViewById(R.id.edit)).setText(text);
		search.findViewById(R.id.search).performClick();
		// Safe to call when nothing was sent: the latest dialog is then null or already closed,
		// and the wait returns at once.
		waitForTheServer();
	}

	private void waitForTheServer() {
		// Captured before waiting: the latest dialog at this point is taken as the progress dialog
		// of the search just started.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(host.until(() -> progress == null || !progress.isShowing(), 20000));
		// One more step lets the result handling run after the dialog closes, before callers read
		// the views.
		host.step();
	}

	/** the keywords sent to one of the server's scripts */
	private List<String> searches(String script) {
		List<String> sent = new ArrayList<String>();
		// Every logged request in arrival order, so a keyword searched twice appears twice.
		for (String request : host.server.requests()) {
			if (request.startsWith("/mobile-api/" + script)) {
				// Decoding as UTF-8 turns percent-encoded keywords back into text that compares
				// with the expected strings.
				String query = URLDecoder.decode(request, StandardCharsets.UTF_8);
				int at = query.indexOf("keywords=");
				// The value runs from just after "keywords=" (9 characters) to the next "&":
				// "…search.php?keywords=林默&p=1" gives "林默"; a request without it adds "" so it
				// still counts.
				sent.add(at < 0 ? "" : query.substring(at + 9).split("&")[0]);
			}
		}
		return sent;
	}

	/** the keywords shown in the table under body */
	private List<String> keywords() {
		List<String> words = new ArrayList<String>();
		collect(search.findViewById(R.id.body), words);
		return words;
	}

	/**
	 * Depth-first in child order, so a table yields its words row by row; any TextView subclass
	 * counts, and hidden views are not skipped.
	 */
	private static void collect(View view, List<String> words) {
		if (view instanceof TextView) {
			words.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), words);
			}
		}
	}

	/** the titles of the result rows, as the adapter draws them */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = results.getAdapter();
		// Before any search the list has no adapter, and the result is an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// getView with a null convertView builds a fresh row for each position, so the titles
			// come from the adapter's data rather than from what is on screen.
			titles.add(((TextView) adapter.getView(i, null, results).findViewById(R.id.txt1)).getText().toString());
		}
		return titles;
	}
}
