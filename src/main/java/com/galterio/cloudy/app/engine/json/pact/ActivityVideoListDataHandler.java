/*
 * Parses a JSON video-list response and writes each video and each of its episodes to the database
 * operator obtained from DBFactory. The constructor creates that operator, one reusable video
 * record, one reusable episode record and a preference store. parserJsonData walks the videoList
 * array, filling and saving the episode record once per episode, then filling and saving the video
 * record once per video. An empty list stores "no" as the scroll preference. The operator is
 * closed when parsing ends, whether it completes or throws.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.tools.PushSharePreference;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVideoListDataHandler {

	Context mContext;
	DBOperatorInterface mDb;
	/**
	 * These two records are created once and reused; every save is handed the same instance with
	 * its fields overwritten for the current item.
	 */
	VideoListProtocol videoListPact;
	EpisodesProtocol episodeList;
	private PushSharePreference preference;

	public ActivityVideoListDataHandler(Context context) {
		mContext = context;
		mDb = DBFactory.NewDbOperator(mContext);
		videoListPact = new VideoListProtocol();
		episodeList = new EpisodesProtocol();
		preference = new PushSharePreference(mContext);
	}

	/**
	 * Throws JSONException when the text is not an object or any required key is missing; records
	 * saved before the failing entry are not removed here.
	 */
	public void parserJsonData(String jsonString) throws JSONException,
			IOException {

		try {
		JSONObject jsonObject = new JSONObject(jsonString);
		// The top-level result string is copied into every video record saved below.
		String result = jsonObject.getString("result");
		System.out.println("result:" + result);

		JSONArray jsonArray = jsonObject.getJSONArray("videoList");

		// add a judgment, if no data in server, make ScrollOrNot = no
		System.out.println("=========================== start =============================="
				+ jsonArray.length());

		// With no videos the scroll flag is set to "no"; the loop below then runs zero times and
		// only the close in finally remains.
		if (jsonArray == null || jsonArray.length() == 0) {

			preference.saveScrollOrNot("no");
			System.out
					.println("store data =================================================");
		}

		for (int i = 0; i < jsonArray.length(); i++) {

			// opt returns the element untyped, so a non-object entry fails this cast with
			// ClassCastException.
			JSONObject jsonObjectArray = (JSONObject) jsonArray.opt(i);

			String videoID = jsonObjectArray.getString("videoID");
			String videoName = jsonObjectArray.getString("videoName");
			String videoLevel = jsonObjectArray.getString("videoLevel");
			String videoScore = jsonObjectArray.getString("videoScore");
			String videoActors = jsonObjectArray.getString("videoActors");
			String videoDesp = jsonObjectArray.getString("videoDesp");
			String videoIconURL = jsonObjectArray.getString("videoIconURL");
			String videoBaseURL = jsonObjectArray.getString("videoBaseURL");

			JSONArray jsonArrayInner = jsonObjectArray
					.getJSONArray("episodes");

			// Episodes are saved before videoType and the later keys are read, so if one of those
			// keys is missing, this video's episodes stay stored without its video record.
			for (int j = 0; j < jsonArrayInner.length(); j++) {

				JSONObject jsonObjectArrayInner = (JSONObject) jsonArrayInner
						.opt(j);

				String episodeName = jsonObjectArrayInner
						.getString("episodeName");
				String fileID = jsonObjectArrayInner.getString("fileID");
				String playUrl = jsonObjectArrayInner.getString("playURL");
				String playLength = jsonObjectArrayInner.getString("playLength");

				System.out.println("episodeName:" + episodeName);
				System.out.println("fileID:" + fileID);
				System.out.println("playUrl:" + playUrl);
				System.out.println("playLength:" + playLength);

				// videoID ties each episode row to its parent video.
				episodeList.videoID = videoID;
				episodeList.episodeName = episodeName;
				episodeList.fileID = fileID;
				episodeList.playUrl = playUrl;
				episodeList.playLength = playLength;

				mDb.saveEntity(episodeList);
			}

			String videoType = jsonObjectArray.getString("videoType");
			String videoClipsNum = jsonObjectArray.getString("videoClipsNum");
			String videoClipsMgt = jsonObjectArray.getString("videoClipsMgt");
			String videoExhibitionDate = jsonObjectArray
					.getString("videoExhibitionDate");

			System.out.println("videoID:" + videoID);
			System.out.println("videoName:" + videoName);
			System.out.println("videoLevel:" + videoLevel);
			System.out.println("videoScore:" + videoScore);
			System.out.println("videoActors:" + videoActors);
			System.out.println("videoDesp:" + videoDesp);
			System.out.println("videoIconURL:" + videoIconURL);
			System.out.println("videoBaseURL:" + videoBaseURL);
			System.out.println("videoType:" + videoType);
			System.out.println("videoClipsNum:" + videoClipsNum);
			System.out.println("videoClipsMgt:" + videoClipsMgt);
			System.out.println("videoExhibitionDate:" + videoExhibitionDate);

			videoListPact.result = result;
			videoListPact.videoID = videoID;
			videoListPact.videoName = videoName;
			videoListPact.videoID = videoID;
			videoListPact.videoLevel = videoLevel;
			videoListPact.videoScore = videoScore;
			// Drops the first and last characters and every double quote: a value like ["A","B"]
			// becomes A,B. A value shorter than two characters makes substring throw
			// StringIndexOutOfBoundsException.
			videoListPact.videoActors = videoActors.substring(1,
					videoActors.length() - 1).replace("\"", "");
			videoListPact.videoDescp = videoDesp;
			videoListPact.videoIconUrl = videoIconURL;
			videoListPact.videoBaseURL = videoBaseURL;
			videoListPact.videoType = videoType;
			videoListPact.videoClipsNum = videoClipsNum;
			videoListPact.videoClipsMgt = videoClipsMgt;
			videoListPact.videoExhibitionDate = videoExhibitionDate;

			System.out
					.println("=========================== end ==============================");
			mDb.saveEntity(videoListPact);

		}

		// Any exception above still reaches the close below.
		} finally {
		// Runs on both normal completion and any exception, so the operator is closed at the end
		// of every call.
		mDb.close();
		}

	}

}
