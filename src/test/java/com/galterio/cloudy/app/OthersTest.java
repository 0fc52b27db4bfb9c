/*
 * Tests the Others tab and the pages it opens end to end, each from a fresh Host launched to the
 * home list and shut down afterwards. The helpers act as a user would. openFromOthers switches to
 * tab 5 if needed and taps a row. playFromHome and saveFromDetails go out from the home list and
 * back again. answer clicks a button on the latest alert dialog and then steps the host. row waits
 * until a list shows a position before returning its view. Assertions compare the catalogue's
 * titles and the row counts with what the pages display.
 */
package com.galterio.cloudy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galterio.cloudy.app.ui.IAboutActivity;
import com.galterio.cloudy.app.ui.IAdviceActivity;
import com.galterio.cloudy.app.ui.IDetailsActivity;
import com.galterio.cloudy.app.ui.IFunctionIssueActivity;
import com.galterio.cloudy.app.ui.IHomePageActivity;
import com.galterio.cloudy.app.ui.IMycollectionActivity;
import com.galterio.cloudy.app.ui.IOthersActivity;
import com.galterio.cloudy.app.ui.IPlayRecordActivity;
import com.galterio.cloudy.app.ui.ISlideInfoActivity;
import com.galterio.cloudy.app.ui.IVisionActivity;
import com.galterio.cloudy.app.ui.NewVideoPlayerActivity;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab 5 (Others) and the pages it opens, reached from the start's home screen. */
@RunWith(RobolectricTestRunner.class)
public class OthersTest {
	/**
	 * Every wait in this class is 20 s of wall-clock time, passed to Host.until through waitFor
	 * and row.
	 */
	private static final long WAIT = 20000;
	private Host host;
	private IHomePageActivity home;

	@Before
	public void start() throws Exception {
		host = new Host();
		// launchToHome fails the setup unless home shows more than 10 rows, so the home positions
		// used below exist.
		home = host.launchToHome();
	}

	@After
	public void stop() {
		host.shutdown();
	}

	@Test
	public void playHistoryListsPlayedVideosPlaysDeletesAndClears() {
		// The assertions below show that the history puts the latest play first: position 1,
		// played last, is row 0.
		playFromHome(1);
		playFromHome(2);
		playFromHome(1); // the same video again keeps one record
		ListView list = openFromOthers(R.id.titleLayout1, IPlayRecordActivity.class).findViewById(R.id.playrecord_list);
		assertEquals(2, list.getCount());
		assertEquals("星河彼岸", text(row(list, 0), R.id.txt_videoname));
		assertEquals("长街旧梦", text(row(list, 1), R.id.txt_videoname));

		row(list, 1).findViewById(R.id.btn_play).performClick();
		playing("长街旧梦", "102");

		// The negative button keeps the record; the neutral button is the one that deletes, as the
		// counts show.
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list.getCount());
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, list.getCount());
		assertEquals("长街旧梦", text(row(list, 0), R.id.txt_videoname));

		// Leaving and reopening the page shows that the deletion persisted, not just that the
		// adapter dropped the row.
		host.current().findViewById(R.id.top_left_button).performClick();
		list = openFromOthers(R.id.titleLayout1, IPlayRecordActivity.class).findViewById(R.id.playrecord_list);
		assertEquals(1, list.getCount());
		host.current().findViewById(R.id.btn_clear).performClick();
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, list.getCount());
		host.current().findViewById(R.id.top_left_button).performClick();
		list = openFromOthers(R.id.titleLayout1, IPlayRecordActivity.class).findViewById(R.id.playrecord_list);
		assertEquals(0, list.getCount());
	}

	@Test
	public void favouritesListSavedVideosOpensPlaysAndDeletes() {
		// Saving position 1 a second time must show the already-saved toast and add no entry, so
		// two favourites are expected.
		saveFromDetails(1, "收藏成功!");
		saveFromDetails(3, "收藏成功!");
		saveFromDetails(1, "已经在我的收藏!");
		Activity page = openFromOthers(R.id.titleLayout2, IMycollectionActivity.class);
		assertEquals("收藏", text(page, R.id.mainlist_banner_title));
		ListView list = page.findViewById(R.id.collection_list);
		assertEquals(2, list.getCount());
		assertEquals("星河彼岸", text(row(list, 0), R.id.title));
		assertEquals("北城以北", text(row(list, 1), R.id.title));

		// The row view is passed along with its position, and the same number is used as its id.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("北城以北", text(host.waitFor(IDetailsActivity.class, WAIT), R.id.detail_name));
		host.current().findViewById(R.id.top_left_button).performClick();
		host.waitFor(IMycollectionActivity.class, WAIT);

		// The row's own play button goes straight to the player without the details page.
		row(list, 1).findViewById(R.id.paly).performClick();
		playing("北城以北", "103");

		row(list, 0).findViewById(R.id.dele).performClick();
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, list.getCount());
		assertEquals("北城以北", text(row(list, 0), R.id.title));
		host.current().findViewById(R.id.btn_leftbanner).performClick();
		list = openFromOthers(R.id.titleLayout2, IMycollectionActivity.class).findViewById(R.id.collection_list);
		assertEquals(1, list.getCount());
		// playing a favourite also records it in the play history
		host.current().findViewById(R.id.btn_leftbanner).performClick();
		list = openFromOthers(R.id.titleLayout1, IPlayRecordActivity.class).findViewById(R.id.playrecord_list);
		assertEquals("北城以北", text(row(list, 0), R.id.txt_videoname));
	}

	@Test
	public void infoAndFeedbackPagesOpenWithTheirTitles() {
		// Goes to Others once; each checkPage ends back on Others.
		toOthers();
		checkPage(R.id.titleLayout3, IFunctionIssueActivity.class, "手机功能键说明", "返回键");
		checkPage(R.id.titleLayout4, ISlideInfoActivity.class, "滑动说明", "滑动");
		checkPage(R.id.titleLayout5, IAdviceActivity.class, "意见反馈", "反馈内容");
		checkPage(R.id.titleLayout6, IVisionActivity.class, "版权信息", "版权");
		checkPage(R.id.titleLayout7, IAboutActivity.class, "关于我们", "云中剧场");
	}

	/** the row opens the page with its title and its text; its back button returns to Others */
	private void checkPage(int rowId, Class<? extends Activity> cls, String title, String bodyWord) {
		Activity page = openFromOthers(rowId, cls);
		assertEquals(title, text(page, R.id.mainlist_banner_title));
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole content view for the word and then excludes the banner title, so a
		// page whose title alone contains the word still fails.
		page.findViewById(android.R.id.content).findViewsWithText(found, bodyWord, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(title + " shows no text about " + bodyWord, found.stream().anyMatch(v -> v.getId() != R.id.mainlist_banner_title));
		page.findViewById(R.id.btn_leftbanner).performClick();
		host.waitFor(IOthersActivity.class, WAIT);
	}

	private void toOthers() {
		// Clicks tab 5 only when Others is not already in front, since every page helper starts
		// from there.
		if (!(host.current() instanceof IOthersActivity)) {
			host.current().findViewById(R.id.tv_tab5).performClick();
		}
		host.waitFor(IOthersActivity.class, WAIT);
	}

	private <T extends Activity> T openFromOthers(int rowId, Class<T> cls) {
		toOthers();
		host.current().findViewById(rowId).performClick();
		return host.waitFor(cls, WAIT);
	}

	private void playFromHome(int position) {
		// Tapping the row's textView plays the video directly, while an item click opens details.
		row(home.findViewById(R.id.homepage_listview), position).findViewById(R.id.textView).performClick();
		host.waitFor(NewVideoPlayerActivity.class, WAIT);
		leavePlayer();
		host.waitFor(IHomePageActivity.class, WAIT);
	}

	private void saveFromDetails(int position, String toast) {
		ListView list = home.findViewById(R.id.homepage_listview);
		list.performItemClick(row(list, position), position, position);
		IDetailsActivity details = host.waitFor(IDetailsActivity.class, WAIT);
		details.findViewById(R.id.btn_store).performClick();
		// Read right after the click, with no step in between, so the toast must be shown during
		// the click itself.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.top_left_button).performClick();
		host.waitFor(IHomePageActivity.class, WAIT);
	}

	/** the player in front plays the named catalogue video; leaves it */
	private void playing(String title, String videoId) {
		NewVideoPlayerActivity player = host.waitFor(NewVideoPlayerActivity.class, WAIT);
		assertEquals(title, text(player, R.id.top_center_text));
		// The VideoData extra carries the video; its playURL must end with the media path of the
		// catalogue id, for example 102 gives /media/video/102.mp4.
		VideoListSerializable video = (VideoListSerializable) player.getIntent().getSerializableExtra("VideoData");
		assertTrue(video.getDataInterface().getString("playURL").endsWith("/media/video/" + videoId + ".mp4"));
		leavePlayer();
	}

	private void leavePlayer() {
		// Captured before leaving, so the wait ends as soon as any other activity is in front.
		Activity player = host.current();
		player.findViewById(R.id.top_left_button).performClick();
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(host.until(() -> host.current() != player, WAIT));
	}

	private void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Stepped so the click's effects, such as finishing or list changes, are done before the
		// caller checks.
		host.step();
	}

	/** the row at an adapter position as the list shows it, scrolled to when out of sight */
	private View row(ListView list, int position) {
		// Each retry steps the host. When the list has rows but the position is off screen,
		// setSelection scrolls to it and the next turn checks again. The child index is the
		// position minus the first visible one; for example, position 12 with 9 first visible is
		// child 3.
		assertTrue("no row " + position, host.until(() -> {
			boolean shown = position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition();
			if (list.getChildCount() > 0 && !shown) {
				list.setSelection(position);
			}
			return list.getChildCount() > 0 && shown;
		}, WAIT));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(Object parent, int id) {
		// Takes an Activity or a View, since lookups start from a page or from a list row; the
		// view found must be a TextView.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
