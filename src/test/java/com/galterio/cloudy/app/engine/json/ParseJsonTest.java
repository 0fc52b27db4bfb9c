/*
 * Feeds hand-written server replies to ParseJson under Robolectric and checks both the status code
 * that each parse method returns and what it leaves in the database. Each test parses first, then
 * opens an operator from DBFactory on the same application context, reads back through the getters
 * the screens use, and closes it before asserting. The parse method must therefore have stored its
 * rows by the time it returns.
 */
package com.galterio.cloudy.app.engine.json;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.LoginProtocol;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.net.NetManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server replies parsed into the app's database, read back as the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginReplyIsStoredForTheSplash() {
		// The reply has result 1 and a full login object, but only result, userID and
		// latestVersion are checked once the reply has been stored and read back.
		String reply = "{\"result\":\"1\",\"login\":{\"userID\":\"u42\",\"latestVersion\":\"1.0\","
				+ "\"latestURL\":\"http://127.0.0.1/app.apk\",\"iconURL\":\"http://127.0.0.1/logo.png\","
				+ "\"expireDate\":\"2030-01-01\",\"other\":\"\"}}";
		assertEquals(NetManager.RES_OK, new ParseJson(context, reply).parseActivityLogin());

		DBOperatorInterface db = DBFactory.NewDbOperator(context);
		LoginProtocol login = db.getLoginData();
		db.close();
		assertEquals("1", login.result);
		assertEquals("u42", login.userID);
		assertEquals("1.0", login.latestVersion);
	}

	@Test
	public void videoListReplyKeepsVideosAndTheirEpisodes() {
		// One TV series with two episodes. videoActors arrives as a JSON array, and the test
		// expects the stored row to hold it as the single comma-joined string "甲,乙".
		String reply = "{\"result\":\"1\",\"videoList\":[{\"videoID\":\"v7\",\"videoName\":\"山河\","
				+ "\"videoLevel\":\"4\",\"videoScore\":\"8.1\",\"videoActors\":[\"甲\",\"乙\"],"
				+ "\"videoDesp\":\"d\",\"videoIconURL\":\"http://127.0.0.1/p.png\",\"videoBaseURL\":\"http://127.0.0.1/v.mp4\","
				+ "\"episodes\":[{\"episodeName\":\"1\",\"fileID\":\"f1\",\"playURL\":\"http://127.0.0.1/e1.mp4\",\"playLength\":\"60\"},"
				+ "{\"episodeName\":\"2\",\"fileID\":\"f2\",\"playURL\":\"http://127.0.0.1/e2.mp4\",\"playLength\":\"60\"}],"
				+ "\"videoType\":\"电视剧\",\"videoClipsNum\":\"2\",\"videoClipsMgt\":\"\",\"videoExhibitionDate\":\"2011-01-11\"}]}";
		assertEquals(NetManager.RES_OK, new ParseJson(context, reply).parseActivityVideoList());

		DBOperatorInterface db = DBFactory.NewDbOperator(context);
		List<VideoListProtocol> videos = db.getVideoListData();
		db.close();
		assertEquals(1, videos.size());
		assertEquals("山河", videos.get(0).videoName);
		assertEquals("甲,乙", videos.get(0).videoActors);
		// A second operator is needed because the first was closed. Episodes are looked up by the
		// videoID v7, and index 1 must be the second episode in reply order, whose fileID is f2.
		db = DBFactory.NewDbOperator(context);
		List<EpisodesProtocol> episodes = db.getEpisodesListData("v7");
		db.close();
		assertEquals(2, episodes.size());
		assertEquals("f2", episodes.get(1).fileID);
	}

	@Test
	public void malformedReplyIsADataError() {
		// A reply that has result 1 but no login object, and a reply that is not JSON at all, must
		// both give DATA_ERROR rather than RES_OK.
		assertEquals(NetManager.DATA_ERROR, new ParseJson(context, "{\"result\":\"1\"}").parseActivityLogin());
		assertEquals(NetManager.DATA_ERROR, new ParseJson(context, "<html>").parseActivityVideoList());
	}
}
