/*
 * Stores and loads the app's video, login, search, keyword, favourite and play-record data through
 * one DB handle that the constructor opens. Each writer turns a data object into ContentValues
 * keyed by column name. Each reader walks a Cursor and copies the same column names back into new
 * objects, so a writer and its reader must agree on the table literal and on every column
 * spelling. List readers return one object per row. Single-object readers overwrite one object per
 * row, so they return the last row's values, or null when no row comes back. saveEntity picks the
 * table from the entity's runtime type, while the other save methods each target one fixed table.
 */
package com.galterio.cloudy.app.engine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.galterio.cloudy.app.engine.data.CollectionEpisodesProtocol;
import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.EvalVideoProtocol;
import com.galterio.cloudy.app.engine.data.HotKeywordsProtocol;
import com.galterio.cloudy.app.engine.data.LoginProtocol;
import com.galterio.cloudy.app.engine.data.MaxkeyProtocol;
import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.data.RelevantVideosProtocol;
import com.galterio.cloudy.app.engine.data.SlidesProtocol;
import com.galterio.cloudy.app.engine.data.UpdateUrlProtocol;
import com.galterio.cloudy.app.engine.data.VideoDetailsProtocol;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a single mDb for its whole life; close() passes through to that handle, and the methods
 * here do not reopen it once it is closed.
 */
public class DbOperator implements DBOperatorInterface {
	/**
	 * Stays null when every attempt in openDatabase threw. deleteAll, updateEntity,
	 * getSlidesListData, getVideoListData, getChanlleListData(String, String), saveChanlleEntity
	 * and the final insert in saveEntity test it for null before use.
	 */
	private DB mDb;
	/**
	 * Read only by openDatabase, which passes it to each DB construction attempt.
	 */
	private Context mContext;

	/**
	 * Opening happens here, so right after construction mDb is either ready or null, and no later
	 * call retries the open.
	 */
	public DbOperator(Context context) {
		mContext = context;
		openDatabase();
	}

	/**
	 * Makes up to three attempts, each constructing a DB from mContext. The loop condition checks
	 * mDb == null, so the first success stops it. For example, if the first construction throws
	 * and the second succeeds, two attempts are made and mDb holds the second. An exception is
	 * printed and the next attempt follows; after three failures mDb stays null.
	 */
	private void openDatabase() {
		try {
			for (int tryCount = 0; mDb == null && tryCount < 3; tryCount++) {
				try {
					mDb = new DB(mContext);
					// mCreateDb is static, so clearing it here after a successful construction
					// affects every DbOperator, not only this one.
					if (DB.mCreateDb) {
						DB.mCreateDb = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void close() {
		if (mDb != null)
			mDb.close();
	}

	@Override
	public void deleteAll(String tabName) {
		if (tabName.length() > 0 && mDb != null)
			mDb.deleteAll(tabName);
	}

	/**
	 * Returns true only when mDb.update reports at least one changed row. A null mDb or a count of
	 * 0 gives false. saveEntity and saveColl_EpisodesEntity use this result to decide whether they
	 * still need to insert.
	 */
	public boolean updateEntity(String tabName, ContentValues values,
			String whereclause, String[] whereArgs) {
		boolean rslt = false;
		if (mDb == null) {
			return false;
		}
		// The int returned by update is a row count, despite the variable name; only whether it is
		// above zero matters.
		int cursors = mDb.update(tabName, values, whereclause, whereArgs);
		if (cursors > 0) {
			rslt = true;
		}
		return rslt;
	}

	@Override
	public LoginProtocol getLoginData() {
		LoginProtocol m_video = null;
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;
		// A null where clause and null arguments select every row of the table.
		cursor = mDb.query("LoginTable",
				DBConfig.ACTIVITY_LOGIN_PROJECTION, whereclause, selectionArgs,
				null);
		// moveToFirst returns false on an empty cursor, so the loop body is skipped and m_video
		// keeps its initial null.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				m_video = new LoginProtocol();
				// Each column name has to appear in DBConfig.ACTIVITY_LOGIN_PROJECTION; otherwise
				// getColumnIndex returns -1 and getString fails.
				m_video.result = cursor.getString(cursor
						.getColumnIndex("result"));
				m_video.userID = cursor.getString(cursor
						.getColumnIndex("userID"));
				m_video.latestVersion = cursor
						.getString(cursor
								.getColumnIndex("latestVersion"));
				m_video.latestURL = cursor
						.getString(cursor
								.getColumnIndex("latestURL"));
				// The field is iconUrl but the column is "iconURL", the same spelling
				// getActivityLoginData writes.
				m_video.iconUrl = cursor
						.getString(cursor
								.getColumnIndex("iconURL"));
				m_video.expireDate = cursor
						.getString(cursor
								.getColumnIndex("expireDate"));
				m_video.other = cursor.getString(cursor
						.getColumnIndex("other"));
			} while (cursor.moveToNext());
		}
		// The cursor is closed after the loop and before returning; the returned object holds
		// copied strings and no cursor.
		if (cursor != null)
			cursor.close();
		return m_video;
	}

	@Override
	public List<SlidesProtocol> getSlidesListData() {
		List<SlidesProtocol> m_list = new ArrayList<SlidesProtocol>();
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;

		if (mDb == null) {
			// A null return here is distinct from the empty list returned when the table simply
			// has no rows.
			return null; // 打开数据库失败
		}

		cursor = mDb.query("GetSlidesTable",
				DBConfig.SIGHTSPOT_SLIDES_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				SlidesProtocol m_video = new SlidesProtocol();
				m_video.result = cursor.getString(cursor
						.getColumnIndex("result"));
				m_video.videoID = cursor.getString(cursor
						.getColumnIndex("videoID"));
				m_video.videoName = cursor
						.getString(cursor
								.getColumnIndex("videoName"));
				m_video.videoIconURL = cursor
						.getString(cursor
								.getColumnIndex("videoIconURL"));
				m_video.videoBaseURL = cursor
						.getString(cursor
								.getColumnIndex("videoBaseURL"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public List<EpisodesProtocol> getEpisodesListData(String Param) {
		List<EpisodesProtocol> m_list = new ArrayList<EpisodesProtocol>();
		Cursor cursor = null;
		String whereclause = "videoID=?";
		// Param goes in as a bound argument, not spliced into the SQL text, so quotes inside it
		// are compared literally.
		String[] selectionArgs = { Param };
		// Each call, and each matched row below, writes a line to standard output; the returned
		// data does not depend on these lines.
		System.out.println("list EpisodesProtocol:::"+Param);
		cursor = mDb.query("VideoFilesTable",
				DBConfig.SIGHTSPOT_FILE_PROJECTION, whereclause, selectionArgs,
				null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				System.out.println("list EpisodesProtocol=================="+Param);
				EpisodesProtocol m_video = new EpisodesProtocol();
				m_video.videoID = cursor
						.getString(cursor
								.getColumnIndex("videoID"));
				m_video.episodeName = cursor
						.getString(cursor
								.getColumnIndex("episodeName"));
				m_video.fileID = cursor
						.getString(cursor
								.getColumnIndex("fileID"));
				// The field is playUrl but the column is "playURL", matching getActivityFileData
				// and the where clauses that match on playURL.
				m_video.playUrl = cursor
						.getString(cursor
								.getColumnIndex("playURL"));
				m_video.playLength = cursor
						.getString(cursor
								.getColumnIndex("playLength"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public VideoDetailsProtocol getVideoDetailsData() {
		VideoDetailsProtocol m_list = null;
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;

		cursor = mDb.query("GetVideoDetailsTable",
				DBConfig.SIGHTSPOT_DETAILS_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				m_list = new VideoDetailsProtocol();
				m_list.result = cursor
						.getString(cursor
								.getColumnIndex("result"));
				m_list.videoID = cursor
						.getString(cursor
								.getColumnIndex("videoID"));
				m_list.videoName = cursor
						.getString(cursor
								.getColumnIndex("videoName"));
				m_list.videoLevel = cursor
						.getString(cursor
								.getColumnIndex("videoLevel"));
				m_list.videoScore = cursor
						.getString(cursor
								.getColumnIndex("videoScore"));
				m_list.videoActors = cursor
						.getString(cursor
								.getColumnIndex("videoActors"));
				// The column is "videoDesp" while the field is videoDescp. Every writer in this
				// class uses the same "videoDesp" key.
				m_list.videoDescp = cursor
						.getString(cursor
								.getColumnIndex("videoDesp"));
				m_list.videoIconUrl = cursor
						.getString(cursor
								.getColumnIndex("videoIconURL"));
				m_list.videoBaseURL = cursor
						.getString(cursor
								.getColumnIndex("videoBaseURL"));
				m_list.videoType = cursor
						.getString(cursor
								.getColumnIndex("videoType"));
				m_list.videoClipsNum = cursor
						.getString(cursor
								.getColumnIndex("videoClipsNum"));
				m_list.videoClipsMgt = cursor
						.getString(cursor
								.getColumnIndex("videoClipsMgt"));
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public EvalVideoProtocol getEvalVideoData() {
		EvalVideoProtocol m_list = null;
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;

		cursor = mDb.query("EvalVideoTable",
				DBConfig.SIGHTSPOT_EVALSCORE_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				m_list = new EvalVideoProtocol();
				m_list.result = cursor
						.getString(cursor
								.getColumnIndex("result"));
				m_list.videoID = cursor
						.getString(cursor
								.getColumnIndex("videoID"));
				m_list.videoScore = cursor
						.getString(cursor
								.getColumnIndex("videoScore"));
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public HotKeywordsProtocol getHotKeywordsData() {
		HotKeywordsProtocol m_list = null;
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;

		cursor = mDb.query("HotkeywordsTable",
				DBConfig.SIGHTSPOT_HOTKEYS_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				m_list = new HotKeywordsProtocol();
				m_list.result = cursor
						.getString(cursor
								.getColumnIndex("result"));
				m_list.count = cursor
						.getString(cursor
								.getColumnIndex("count"));
				m_list.updatetime = cursor
						.getString(cursor
								.getColumnIndex("updateTime"));
				m_list.keywords = cursor
						.getString(cursor
								.getColumnIndex("keywords"));
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public List<VideoListProtocol> geCollectionListData() {
		List<VideoListProtocol> m_list = new ArrayList<VideoListProtocol>();
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;
		cursor = mDb.query("ConllectionTable",
				DBConfig.ACTIVITY_VIDEOLIST_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				VideoListProtocol m_video = new VideoListProtocol();
				m_video.result = cursor
						.getString(cursor
								.getColumnIndex("result"));
				m_video.videoID = cursor
						.getString(cursor
								.getColumnIndex("videoID"));
				m_video.videoName = cursor
						.getString(cursor
								.getColumnIndex("videoName"));
				m_video.videoType = cursor
						.getString(cursor
								.getColumnIndex("videoType"));
				m_video.videoLevel = cursor
						.getString(cursor
								.getColumnIndex("videoLevel"));
				m_video.videoScore = cursor
						.getString(cursor
								.getColumnIndex("videoScore"));
				m_video.videoClipsNum = cursor
						.getString(cursor
								.getColumnIndex("videoClipsNum"));
				m_video.videoClipsMgt = cursor
						.getString(cursor
								.getColumnIndex("videoClipsMgt"));
				m_video.videoActors = cursor
						.getString(cursor
								.getColumnIndex("videoActors"));
				m_video.videoDescp = cursor
						.getString(cursor
								.getColumnIndex("videoDesp"));
				m_video.videoExhibitionDate = cursor
						.getString(cursor
								.getColumnIndex("videoExhibitionDate"));
				m_video.videoIconUrl = cursor
						.getString(cursor
								.getColumnIndex("videoIconURL"));
				m_video.videoBaseURL = cursor
						.getString(cursor
								.getColumnIndex("videoBaseURL"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public List<VideoListProtocol> geSearchListData() {
		List<VideoListProtocol> m_list = new ArrayList<VideoListProtocol>();
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;

		cursor = mDb.query("SearchTable",
				DBConfig.SIGHTSPOT_SEARCH_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				VideoListProtocol m_video = new VideoListProtocol();
				m_video.result = cursor
						.getString(cursor
								.getColumnIndex("result"));
				m_video.videoID = cursor
						.getString(cursor
								.getColumnIndex("videoID"));
				m_video.videoName = cursor
						.getString(cursor
								.getColumnIndex("videoName"));
				m_video.videoLevel = cursor
						.getString(cursor
								.getColumnIndex("videoLevel"));
				m_video.videoScore = cursor
						.getString(cursor
								.getColumnIndex("videoScore"));
				m_video.videoActors = cursor
						.getString(cursor
								.getColumnIndex("videoActors"));
				m_video.videoDescp = cursor
						.getString(cursor
								.getColumnIndex("videoDesp"));
				m_video.videoIconUrl = cursor
						.getString(cursor
								.getColumnIndex("videoIconURL"));
				m_video.videoBaseURL = cursor
						.getString(cursor
								.getColumnIndex("videoBaseURL"));
				m_video.videoType = cursor
						.getString(cursor
								.getColumnIndex("videoType"));
				m_video.videoClipsNum = cursor
						.getString(cursor
								.getColumnIndex("videoClipsNum"));
				m_video.videoClipsMgt = cursor
						.getString(cursor
								.getColumnIndex("videoClipsMgt"));
				m_video.videoExhibitionDate = cursor
						.getString(cursor
								.getColumnIndex("videoExhibitionDate"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public List<VideoListProtocol> getRelevantListData() {
		List<VideoListProtocol> m_list = new ArrayList<VideoListProtocol>();
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;

		cursor = mDb.query("GetRelevantlistTable",
				DBConfig.SIGHTSPOT_RELEAVANT_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				VideoListProtocol m_video = new VideoListProtocol();
				m_video.result = cursor
						.getString(cursor
								.getColumnIndex("result"));
				m_video.videoID = cursor
						.getString(cursor
								.getColumnIndex("videoID"));
				m_video.videoName = cursor
						.getString(cursor
								.getColumnIndex("videoName"));
				m_video.videoLevel = cursor
						.getString(cursor
								.getColumnIndex("videoLevel"));
				m_video.videoScore = cursor
						.getString(cursor
								.getColumnIndex("videoScore"));
				m_video.videoActors = cursor
						.getString(cursor
								.getColumnIndex("videoActors"));
				m_video.videoDescp = cursor
						.getString(cursor
								.getColumnIndex("videoDesp"));
				m_video.videoIconUrl = cursor
						.getString(cursor
								.getColumnIndex("videoIconURL"));
				m_video.videoBaseURL = cursor
						.getString(cursor
								.getColumnIndex("videoBaseURL"));
				m_video.videoType = cursor
						.getString(cursor
								.getColumnIndex("videoType"));
				m_video.videoClipsNum = cursor
						.getString(cursor
								.getColumnIndex("videoClipsNum"));
				m_video.videoClipsMgt = cursor
						.getString(cursor
								.getColumnIndex("videoClipsMgt"));
				m_video.videoExhibitionDate = cursor
						.getString(cursor
								.getColumnIndex("videoExhibitionDate"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	/**
	 * Produces the same five columns as getFilesListProtocol. saveEntity and
	 * saveColl_EpisodesEntity use it both as the update values and as the insert values.
	 */
	private ContentValues getActivityFileData(EpisodesProtocol m_file) {
		ContentValues values = new ContentValues();
		values.put("videoID", m_file.videoID);
		values.put("episodeName",
				m_file.episodeName);
		values.put("fileID", m_file.fileID);
		values.put("playURL", m_file.playUrl);
		values.put("playLength", m_file.playLength);
		return values;
	}

	/**
	 * Writes the seven LoginTable columns that getLoginData reads back, including the "iconURL"
	 * spelling.
	 */
	private ContentValues getActivityLoginData(LoginProtocol m_login) {
		ContentValues values = new ContentValues();
		values.put("result", m_login.result);
		values.put("userID", m_login.userID);
		values.put("latestVersion",
				m_login.latestVersion);
		values.put("latestURL", m_login.latestURL);
		values.put("iconURL", m_login.iconUrl);
		values.put("expireDate", m_login.expireDate);
		values.put("other", m_login.other);

		return values;
	}
	
	/**
	 * playURL is the column that saveEntity's update and deletePlayRecord match on, so the
	 * record's playUrl identifies its row.
	 */
	private ContentValues getActivityPlayRecordData(PlayRecord m_playRecord) {
		ContentValues values = new ContentValues();
		values.put("videoName", m_playRecord.videoName);
		values.put("videoTimesLength", m_playRecord.videoTimesLength);
		values.put("videoIconURL", m_playRecord.videoIconUrl);
		values.put("playURL", m_playRecord.playUrl);
		return values;
	}

	/**
	 * Writes thirteen columns. saveEntity (GetVideoListTable), saveCollEntity (ConllectionTable)
	 * and saveSearchEntity (SearchTable) all use it, so those three tables share one column
	 * layout.
	 */
	private ContentValues getActivityVideoListData(VideoListProtocol m_video) {
		ContentValues values = new ContentValues();
		values.put("result", m_video.result);
		values.put("videoID", m_video.videoID);
		values.put("videoName",
				m_video.videoName);
		values.put("videoLevel",
				m_video.videoLevel);
		values.put("videoScore",
				m_video.videoScore);
		values.put("videoActors",
				m_video.videoActors);
		values.put("videoDesp", m_video.videoDescp);
		values.put("videoIconURL",
				m_video.videoIconUrl);
		values.put("videoBaseURL",
				m_video.videoBaseURL);
		values.put("videoType", m_video.videoType);
		values.put("videoClipsNum",
				m_video.videoClipsNum);
		values.put("videoClipsMgt",
				m_video.videoClipsMgt);
		values.put("videoExhibitionDate",
				m_video.videoExhibitionDate);
		return values;
	}

	/**
	 * Writes the thirteen video-list columns plus selfType and videoSort, fifteen in all. Those
	 * two extra columns are the ones getChanlleListData(String, String) filters on.
	 */
	private ContentValues getActivityChannleListData(VideoListProtocol m_video) {
		ContentValues values = new ContentValues();
		values.put("result", m_video.result);
		values.put("videoID", m_video.videoID);
		values.put("videoName",
				m_video.videoName);
		values.put("videoLevel",
				m_video.videoLevel);
		values.put("videoScore",
				m_video.videoScore);
		values.put("videoActors",
				m_video.videoActors);
		values.put("videoDesp", m_video.videoDescp);
		values.put("videoIconURL",
				m_video.videoIconUrl);
		values.put("videoBaseURL",
				m_video.videoBaseURL);
		values.put("videoType", m_video.videoType);
		values.put("selfType", m_video.selfType);
		values.put("videoClipsNum",
				m_video.videoClipsNum);
		values.put("videoClipsMgt",
				m_video.videoClipsMgt);
		values.put("videoExhibitionDate",
				m_video.videoExhibitionDate);
		values.put("videoSort",
				m_video.videoSort);
		return values;
	}

	/**
	 * Writes twelve columns: the video-list set without videoExhibitionDate, matching what
	 * getVideoDetailsData reads.
	 */
	private ContentValues getVideoDetailsData(VideoDetailsProtocol m_video) {
		ContentValues values = new ContentValues();
		values.put("result", m_video.result);
		values.put("videoID", m_video.videoID);
		values.put("videoName", m_video.videoName);
		values.put("videoLevel",
				m_video.videoLevel);
		values.put("videoScore",
				m_video.videoScore);
		values.put("videoActors",
				m_video.videoActors);
		values.put("videoDesp", m_video.videoDescp);
		values.put("videoIconURL",
				m_video.videoIconUrl);
		values.put("videoBaseURL",
				m_video.videoBaseURL);
		values.put("videoType", m_video.videoType);
		values.put("videoClipsNum",
				m_video.videoClipsNum);
		values.put("videoClipsMgt",
				m_video.videoClipsMgt);
		return values;
	}

	/**
	 * Writes three columns, matching the fields getEvalVideoData fills.
	 */
	private ContentValues getEvalScoreData(EvalVideoProtocol video) {
		ContentValues values = new ContentValues();
		values.put("result", video.result);
		values.put("videoID", video.videoID);
		values.put("videoScore",
				video.videoScore);
		return values;
	}

	/**
	 * Writes four columns; the field updatetime goes under the key "updateTime" that
	 * getHotKeywordsData reads.
	 */
	public ContentValues getHotKeysData(HotKeywordsProtocol hotkeys) {
		ContentValues values = new ContentValues();
		values.put("result", hotkeys.result);
		values.put("count", hotkeys.count);
		values.put("updateTime",
				hotkeys.updatetime);
		values.put("keywords", hotkeys.keywords);
		return values;
	}

	/**
	 * Builds the same thirteen keys as getActivityVideoListData from a VideoListProtocol.
	 */
	public ContentValues getSearchlist(VideoListProtocol searchlist) {
		ContentValues values = new ContentValues();
		values.put("result", searchlist.result);
		values.put("videoID", searchlist.videoID);
		values.put("videoName",
				searchlist.videoName);
		values.put("videoLevel",
				searchlist.videoLevel);
		values.put("videoScore",
				searchlist.videoScore);
		values.put("videoActors",
				searchlist.videoActors);
		values.put("videoDesp",
				searchlist.videoDescp);
		values.put("videoIconURL",
				searchlist.videoIconUrl);
		values.put("videoBaseURL",
				searchlist.videoBaseURL);
		values.put("videoType",
				searchlist.videoType);
		values.put("videoClipsNum",
				searchlist.videoClipsNum);
		values.put("videoClipsMgt",
				searchlist.videoClipsMgt);
		values.put("videoExhibitionDate",
				searchlist.videoExhibitionDate);
		return values;
	}

	/**
	 * Copies a RelevantVideosProtocol into the thirteen video-list column keys, so
	 * getRelevantListData can read the row as a VideoListProtocol.
	 */
	public ContentValues getRelevantlist(RelevantVideosProtocol relevantvideos) {
		ContentValues values = new ContentValues();
		values.put("result",
				relevantvideos.result);
		values.put("videoID",
				relevantvideos.videoID);
		values.put("videoName",
				relevantvideos.videoName);
		values.put("videoLevel",
				relevantvideos.videoLevel);
		values.put("videoScore",
				relevantvideos.videoScore);
		values.put("videoActors",
				relevantvideos.videoActors);
		values.put("videoDesp",
				relevantvideos.videoDescp);
		values.put("videoIconURL",
				relevantvideos.videoIconUrl);
		values.put("videoBaseURL",
				relevantvideos.videoBaseURL);
		values.put("videoType",
				relevantvideos.videoType);
		values.put("videoClipsNum",
				relevantvideos.videoClipsNum);
		values.put("videoClipsMgt",
				relevantvideos.videoClipsMgt);
		values.put("videoExhibitionDate",
				relevantvideos.videoExhibitionDate);
		return values;
	}

	/**
	 * Writes the five columns getSlidesListData reads; the field videoIconURL already uses the
	 * column's spelling.
	 */
	public ContentValues getSlideslist(SlidesProtocol slides) {
		ContentValues values = new ContentValues();

		values.put("result", slides.result);
		values.put("videoID", slides.videoID);
		values.put("videoName", slides.videoName);
		values.put("videoIconURL",
				slides.videoIconURL);
		values.put("videoBaseURL",
				slides.videoBaseURL);
		return values;
	}

	/**
	 * Gives the same column set as getActivityFileData for an EpisodesProtocol.
	 */
	public ContentValues getFilesListProtocol(EpisodesProtocol m_file) {
		ContentValues values = new ContentValues();

		values.put("videoID", m_file.videoID);
		values.put("episodeName", m_file.episodeName);
		values.put("fileID", m_file.fileID);
		values.put("playURL", m_file.playUrl);
		values.put("playLength", m_file.playLength);
		return values;
	}

	@Override
	public void saveLocalUpdateUrl(String UpdateUrl) {
		ContentValues values = new ContentValues();
		values.put("UpdateUrl", UpdateUrl);
		String tabName = "UpdateLocalUrl";
		if (tabName.length() > 0) {
			mDb.insert(tabName, values);
		}
	}

	@Override
	public UpdateUrlProtocol getLocalUpdateUrl() {
		UpdateUrlProtocol video = null;
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;

		cursor = mDb.query("UpdateLocalUrl",
				DBConfig.SIGHTSPOT_UPDATEURL_PROJECTION, whereclause,
				selectionArgs, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				video = new UpdateUrlProtocol();
				video.updateUrl = cursor
						.getString(cursor
								.getColumnIndex("UpdateUrl"));
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return video;
	}

	@Override
	public long saveEntity(Object entity) {
		String tabName = "";
		long longs = -1;
		ContentValues values = null;
		if (entity instanceof LoginProtocol) {
			values = getActivityLoginData((LoginProtocol) entity);
			tabName = "LoginTable";
		} else if (entity instanceof VideoListProtocol) {
			values = getActivityVideoListData((VideoListProtocol) entity);
			tabName = "GetVideoListTable";
		} else if (entity instanceof EpisodesProtocol) {
			EpisodesProtocol mContentEntity = (EpisodesProtocol) entity;
			values = getActivityFileData((EpisodesProtocol) entity);
			tabName = "VideoFilesTable";
	
			// An episode counts as already stored only when all five columns match. In that case
			// the values are rewritten in place and no second row is added.
			String whereclause = "videoID=? and "
					+ "episodeName=? and "
					+ "fileID=? and "
					+ "playURL=? and "
					+ "playLength=?";
			// Appending "" turns a null field into the text "null", so the argument array never
			// holds null. A field stored as SQL NULL will not match it, and the update then
			// reports zero rows.
			String[] whereArgs = new String[] {mContentEntity.videoID + "",
					mContentEntity.episodeName + "",
					mContentEntity.fileID + "",
					mContentEntity.playUrl + "",
					mContentEntity.playLength + "" };
			// A successful update returns 1 whatever the row count was. A failed update falls
			// through to the insert at the end with the same values.
			if(updateEntity(tabName, values, whereclause, whereArgs)){
				return 1;
			}
		} else if (entity instanceof VideoDetailsProtocol) {
			values = getVideoDetailsData((VideoDetailsProtocol) entity);
			tabName = "GetVideoDetailsTable";
		} else if (entity instanceof EvalVideoProtocol) {
			values = getEvalScoreData((EvalVideoProtocol) entity);
			tabName = "EvalVideoTable";
		} else if (entity instanceof HotKeywordsProtocol) {
			values = getHotKeysData((HotKeywordsProtocol) entity);
			tabName = "HotkeywordsTable";
		} else if (entity instanceof VideoListProtocol) {
			values = getSearchlist((VideoListProtocol) entity);
			tabName = "SearchTable";
		} else if (entity instanceof RelevantVideosProtocol) {
			values = getRelevantlist((RelevantVideosProtocol) entity);
			tabName = "GetRelevantlistTable";
		} else if (entity instanceof SlidesProtocol) {
			values = getSlideslist((SlidesProtocol) entity);
			tabName = "GetSlidesTable";
		} else if (entity instanceof CollectionEpisodesProtocol) {
			values = getActivityCollFileData((CollectionEpisodesProtocol) entity);
			tabName = "ConllfilesTable";
		}else if(entity instanceof PlayRecord){
			// The table is set before the values, but both are used only by the update just below,
			// and the method returns before the shared insert.
			tabName = "PlayRecordsTable";
			values = getActivityPlayRecordData((PlayRecord)entity);
			// Play records are matched on playURL; DB.update inserts the record when none matches,
			// so one URL keeps one row.
			longs = mDb.update(tabName, values, "playURL=?",
					new String[]{ ((PlayRecord)entity).playUrl });
			return longs;
		}
		System.out.println("store db =============================================");
		// The insert runs only when a branch chose a table and the open succeeded. Otherwise longs
		// keeps its initial -1.
		if (tabName.length() > 0 && mDb != null) {
			 longs = mDb.insert(tabName, values);
			
		}
		return longs;
	}

	/**
	 * Copies a CollectionEpisodesProtocol into the five episode columns for ConllfilesTable.
	 */
	private ContentValues getActivityCollFileData(
			CollectionEpisodesProtocol mCollection) {
		ContentValues values = new ContentValues();
		values.put("videoID", mCollection.videoID);
		values.put("episodeName",
				mCollection.episodeName);
		values.put("fileID", mCollection.fileID);
		values.put("playURL", mCollection.playUrl);
		values.put("playLength",
				mCollection.playLength);
		return values;
	}
	

	@Override
	public List<VideoListProtocol> getVideoListData() {
		List<VideoListProtocol> m_list = new ArrayList<VideoListProtocol>();
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;
		if (mDb == null) {
			return null; // 打开数据库失败
		}
		cursor = mDb.query("GetVideoListTable",
				DBConfig.ACTIVITY_VIDEOLIST_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				VideoListProtocol m_video = new VideoListProtocol();
				m_video.result = cursor
						.getString(cursor
								.getColumnIndex("result"));
				m_video.videoID = cursor
						.getString(cursor
								.getColumnIndex("videoID"));
				m_video.videoName = cursor
						.getString(cursor
								.getColumnIndex("videoName"));
				m_video.videoLevel = cursor
						.getString(cursor
								.getColumnIndex("videoLevel"));
				m_video.videoScore = cursor
						.getString(cursor
								.getColumnIndex("videoScore"));
				m_video.videoActors = cursor
						.getString(cursor
								.getColumnIndex("videoActors"));
				m_video.videoDescp = cursor
						.getString(cursor
								.getColumnIndex("videoDesp"));
				m_video.videoIconUrl = cursor
						.getString(cursor
								.getColumnIndex("videoIconURL"));
				m_video.videoBaseURL = cursor
						.getString(cursor
								.getColumnIndex("videoBaseURL"));
				m_video.videoType = cursor
						.getString(cursor
								.getColumnIndex("videoType"));
				m_video.videoClipsNum = cursor
						.getString(cursor
								.getColumnIndex("videoClipsNum"));
				m_video.videoClipsMgt = cursor
						.getString(cursor
								.getColumnIndex("videoClipsMgt"));
				m_video.videoExhibitionDate = cursor
						.getString(cursor
								.getColumnIndex("videoExhibitionDate"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public List<VideoListProtocol> getChanlleListData(String Param,
			String videoSort) {

		List<VideoListProtocol> m_list = new ArrayList<VideoListProtocol>();
		Cursor cursor = null;
		String whereclause;
		String tid = "selfType = ? and videoSort = ?";

		// Prefixing "" leaves the clause text unchanged; whereclause equals tid.
		whereclause = "" + tid;

		// String.valueOf turns a null argument into "null", so null parameters match only rows
		// that store that text.
		String[] selectionArgs = { String.valueOf(Param), String.valueOf(videoSort) };
		if (mDb == null) {
			return null; // 打开数据库失败
		}
		cursor = mDb.query("GetChannelVideoListTable",
				DBConfig.ACTIVITY_VIDEOLIST_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				VideoListProtocol m_video = new VideoListProtocol();
				m_video.result = cursor
						.getString(cursor
								.getColumnIndex("result"));
				m_video.videoID = cursor
						.getString(cursor
								.getColumnIndex("videoID"));
				m_video.videoName = cursor
						.getString(cursor
								.getColumnIndex("videoName"));
				m_video.videoLevel = cursor
						.getString(cursor
								.getColumnIndex("videoLevel"));
				m_video.videoScore = cursor
						.getString(cursor
								.getColumnIndex("videoScore"));
				m_video.videoActors = cursor
						.getString(cursor
								.getColumnIndex("videoActors"));
				m_video.videoDescp = cursor
						.getString(cursor
								.getColumnIndex("videoDesp"));
				m_video.videoIconUrl = cursor
						.getString(cursor
								.getColumnIndex("videoIconURL"));
				m_video.videoBaseURL = cursor
						.getString(cursor
								.getColumnIndex("videoBaseURL"));
				m_video.videoType = cursor
						.getString(cursor
								.getColumnIndex("videoType"));
				m_video.videoClipsNum = cursor
						.getString(cursor
								.getColumnIndex("videoClipsNum"));
				m_video.videoClipsMgt = cursor
						.getString(cursor
								.getColumnIndex("videoClipsMgt"));
				m_video.videoExhibitionDate = cursor
						.getString(cursor
								.getColumnIndex("videoExhibitionDate"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public List<String> getMaxKeyListData() {
		Cursor cursor = null;
		cursor = mDb.query("maxkeysTable",
				DBConfig.SIGHTSPOT_RELEAVANT_MAXKEYS, null, null, null);
		List<String> listkeys = new ArrayList<String>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String key = cursor.getString(cursor
						.getColumnIndex("keywords"));
				listkeys.add(key);
			} while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();
		return listkeys;
	}

	@Override
	public long saveMaxkeyProtocol(MaxkeyProtocol m_list) {
		Cursor cursor = null;

		// The cursor is used only for its row count; it is closed before the update, whether or
		// not a delete ran.
		cursor = mDb.query("maxkeysTable",
				DBConfig.SIGHTSPOT_RELEAVANT_MAXKEYS, "keywords<>?", new String[] { m_list.key }, null);
		// 搜索历史达到9条时删除最早的一条; the key itself is not counted, so searching a stored
		// keyword again keeps the others.
		if (cursor != null && cursor.getCount() >= 9) {
			// The subquery picks the smallest _id at the time of the call, so exactly the
			// oldest-inserted remaining row is deleted.
			mDb.delete("maxkeysTable", "_id=(select min(_id) from maxkeysTable)", null);

		}

		if (cursor != null)
			cursor.close();

		String whereclause = "keywords=?";
		String[] whereArgs = new String[] { m_list.key };

		long cursors;

		ContentValues values = new ContentValues();

		values.put("keywords", m_list.key);
		values.put("updateTime", m_list.date);
		// Updates the row whose keywords equal m_list.key; DB.update inserts the key when
		// maxkeysTable does not hold it yet.
		cursors = mDb.update("maxkeysTable", values, whereclause,
				whereArgs);
		mDb.close();
		// Returns the value that mDb.update returned for the keywords row.
		return cursors;

	}

	@Override
	public List<EpisodesProtocol> geCollEpisodesListData(String Param) {
		List<EpisodesProtocol> m_list = new ArrayList<EpisodesProtocol>();
		Cursor cursor = null;
		String whereclause = "videoID=?";
		String[] selectionArgs = { Param };
		cursor = mDb.query("VideoFilesTable", DBConfig.SIGHTSPOT_FILE_PROJECTION, whereclause, selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {

				EpisodesProtocol m_video = new EpisodesProtocol();
				m_video.videoID = cursor.getString(cursor
						.getColumnIndex("videoID"));
				m_video.episodeName = cursor
						.getString(cursor
								.getColumnIndex("episodeName"));
				m_video.fileID = cursor.getString(cursor
						.getColumnIndex("fileID"));
				m_video.playUrl = cursor.getString(cursor
						.getColumnIndex("playURL"));
				m_video.playLength = cursor
						.getString(cursor
								.getColumnIndex("playLength"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public long saveChanlleEntity(Object entity) {
		ContentValues values = getActivityChannleListData((VideoListProtocol) entity);
		String tabName = "GetChannelVideoListTable";
		long longs = -1;
		if (tabName.length() > 0 && mDb != null) {
			longs = mDb.insert(tabName, values);
			
		}
		return longs;
	}

	@Override
	public List<VideoListProtocol> getChanlleListData() {
		List<VideoListProtocol> m_list = new ArrayList<VideoListProtocol>();
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;

		cursor = mDb.query("GetChannelVideoListTable",
				DBConfig.ACTIVITY_VIDEOLIST_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				VideoListProtocol m_video = new VideoListProtocol();
				m_video.result = cursor
						.getString(cursor
								.getColumnIndex("result"));
				m_video.videoID = cursor
						.getString(cursor
								.getColumnIndex("videoID"));
				m_video.videoName = cursor
						.getString(cursor
								.getColumnIndex("videoName"));
				m_video.videoLevel = cursor
						.getString(cursor
								.getColumnIndex("videoLevel"));
				m_video.videoScore = cursor
						.getString(cursor
								.getColumnIndex("videoScore"));
				m_video.videoActors = cursor
						.getString(cursor
								.getColumnIndex("videoActors"));
				m_video.videoDescp = cursor
						.getString(cursor
								.getColumnIndex("videoDesp"));
				m_video.videoIconUrl = cursor
						.getString(cursor
								.getColumnIndex("videoIconURL"));
				m_video.videoBaseURL = cursor
						.getString(cursor
								.getColumnIndex("videoBaseURL"));
				m_video.videoType = cursor
						.getString(cursor
								.getColumnIndex("videoType"));
				m_video.videoClipsNum = cursor
						.getString(cursor
								.getColumnIndex("videoClipsNum"));
				m_video.videoClipsMgt = cursor
						.getString(cursor
								.getColumnIndex("videoClipsMgt"));
				m_video.videoExhibitionDate = cursor
						.getString(cursor
								.getColumnIndex("videoExhibitionDate"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public long saveCollEntity(Object entity, Toast toast) {
		String tabName = "ConllectionTable";
		long longs = -1;
		VideoListProtocol entityProtocol = (VideoListProtocol) entity;
		String whereclause = "videoID = ?";
		String[] whereArgs = new String[] { entityProtocol.videoID };
		Cursor cursors = mDb.query(tabName, DBConfig.ACTIVITY_VIDEOLIST_PROJECTION , whereclause, whereArgs, null);
		// A null cursor counts as no match, so the method goes on to insert.
		if(cursors != null && cursors.getCount()>0){
			
			toast.setText("已经在我的收藏!");
			longs = 1;
		}else{
			ContentValues values = getActivityVideoListData((VideoListProtocol) entity);
			if (tabName.length() > 0) {
				longs = mDb.insert(tabName, values);
			}
			if (longs > 0) {
				toast.setText("收藏成功!");
			}
		}
		// The lookup cursor stays open through the insert and is closed after both branches.
		if (cursors != null)
			cursors.close();
		
		return longs;
	}

	@Override
	public long saveSearchEntity(Object entity) {
		 ContentValues values = getActivityVideoListData((VideoListProtocol) entity);
		String tabName = "SearchTable";
		long longs = -1;
		if (tabName.length() > 0) {
			longs = mDb.insert(tabName, values);
		}
		return longs;
	}

	@Override
	public long saveColl_EpisodesEntity(Object entity) {
		EpisodesProtocol mContentEntity = (EpisodesProtocol) entity;
		ContentValues values = getActivityFileData((EpisodesProtocol) entity);
		String tabName = "VideoFilesTable";
		String whereclause = "videoID"
				+ "=? and "
				+ "episodeName"
				+ "=? and "
				+ "fileID"
				+ "=? and "
				+ "playURL"
				+ "=? and "
				+ "playLength" + "=?";
		String[] whereArgs = new String[] {mContentEntity.videoID + "",
				mContentEntity.episodeName + "",
				mContentEntity.fileID + "",
				mContentEntity.playUrl + "",
				mContentEntity.playLength + "" };
		long longs = -1;
		if(updateEntity(tabName, values, whereclause, whereArgs)){
			return 1;
		}else{
			if (tabName.length() > 0) {
				longs = mDb.insert(tabName, values);
			}
		}
		
		return longs;
	}

	@Override
	public void deleteMyColl(String videoID) {
		String whereClause = "videoID =?"; 
		String[] whereArgs = new String[] {videoID};
		mDb.delete("ConllectionTable",
				whereClause, whereArgs);

	}
	
	
	@Override
	public List<PlayRecord> getPlayRecordsData() {
		List<PlayRecord> m_list = new ArrayList<PlayRecord>();
		Cursor cursor = null;
		String whereclause = null;
		String[] selectionArgs = null;

		cursor = mDb.query("PlayRecordsTable",
				DBConfig.ACTIVITY_PLAYRECORD_PROJECTION, whereclause,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PlayRecord m_video = new PlayRecord();
				m_video.videoName = cursor
						.getString(cursor
								.getColumnIndex("videoName"));
				m_video.videoTimesLength = cursor
						.getString(cursor
								.getColumnIndex("videoTimesLength"));
				m_video.videoIconUrl = cursor
						.getString(cursor
								.getColumnIndex("videoIconURL"));
				m_video.playUrl = cursor
						.getString(cursor
								.getColumnIndex("playURL"));
				m_list.add(m_video);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return m_list;
	}

	@Override
	public void deletePlayRecord(String playUrl) {
		String whereClause = "playURL =?"; 
		String[] whereArgs = new String[] {playUrl};
		mDb.delete("PlayRecordsTable",
				whereClause, whereArgs);
		
		mDb.delete("VideoFilesTable", whereClause, whereArgs);
		
		
	}
	
}
