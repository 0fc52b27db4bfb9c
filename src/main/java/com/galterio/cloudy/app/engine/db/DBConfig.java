/*
 * Holds the string names of stored columns and fixed arrays of those names, each array starting
 * with the BaseColumns._ID key the class inherits. The arrays group columns by record kind: login,
 * video list, play record, details, episode file, hot keywords, search, score, slides, related
 * videos, keyword history and update address. Several arrays share names, so renaming one constant
 * changes every array that lists it.
 */
package com.galterio.cloudy.app.engine.db;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in the _ID constant that opens every array below.
 */
public class DBConfig implements BaseColumns{

	/**
	 * Login record columns; the login constant itself is not in ACTIVITY_LOGIN_PROJECTION.
	 */
	public static final String result="result";
	public static final String userID="userID";
	public static final String latestVersion="latestVersion";
	public static final String latestURL="latestURL";
	public static final String iconURL="iconURL";
	public static final String expireDate="expireDate";
	public static final String other="other";
	public static final String login="login";
	
	public static final String id="id";
	public static final String videoID="videoID";
	public static final String videoName="videoName";
	public static final String videoLevel="videoLevel";
	public static final String videoScore="videoScore";
	public static final String videoActors="videoActors";
	public static final String videoDesp="videoDesp";
	public static final String videoDesc="videoDesc";
	public static final String videoIconURL="videoIconURL";
	public static final String videoBaseURL="videoBaseURL";
	public static final String videoType="videoType";
	public static final String videoClipsNum="videoClipsNum";
	public static final String videoClipsMgt="videoClipsMgt";
	public static final String videoExhibitionDate="videoExhibitionDate";
	public static final String videoTimesLength="videoTimesLength";
	/**
	 * The stored name is the value playURL, with upper-case URL, not the field name.
	 */
	public static final String playUrl="playURL";
	public static final String videoList="videoList";
	public static final String keywords="keywords";
	public static final String videoSort="videoSort";
	public static final String videoTagIDs="videoTagIDs";
	
	
	public static final String videoRegionID="videoRegionID";
	public static final String videoStatus="videoStatus";
	

	public static final String selfType="selfType";
	
	public static final String details="details";
	
	public static final String episodeName="episodeName";
	public static final String fileID="fileID";
	public static final String count="count";
	public static final String updateTime="updateTime";
	public static final String files="files";
	public static final String playLength="playLength";
	
	public static final String search="search";
	
	
	public static final String hotKeywords="hotKeywords";
	
	public static final String evalVideo="evalVideo";
	public static final String fileClipsNum="fileClipsNum";
	
	public static final String slides="slides";
	
	public static final String relevantVideo="relevantVideo";
		
	public static final String fileBaseURL="fileBaseURL";
	/**
	 * The value is UpdateUrl with a capital U, and only SIGHTSPOT_UPDATEURL_PROJECTION lists it.
	 */
	public static final String updateUrl="UpdateUrl";
	
	
	public static final String[] ACTIVITY_LOGIN_PROJECTION={BaseColumns._ID,result,userID,latestVersion,latestURL,iconURL,expireDate,other};
	

	/**
	 * ACTIVITY_VIDEOLIST_PROJECTION, SIGHTSPOT_SEARCH_PROJECTION and
	 * SIGHTSPOT_RELEAVANT_PROJECTION list the same fourteen names in the same order.
	 */
	public static final String[] ACTIVITY_VIDEOLIST_PROJECTION={BaseColumns._ID,result,videoID,videoName,videoLevel,videoScore,
		videoActors,videoDesp,videoIconURL,videoBaseURL,videoType,videoClipsNum,videoClipsMgt,videoExhibitionDate};
	
	
	/**
	 * Holds no result column, and its only video fields are name, length, icon and play address.
	 */
	public static final String[]  ACTIVITY_PLAYRECORD_PROJECTION={BaseColumns._ID,videoName,videoTimesLength,videoIconURL,playUrl};
	
	/**
	 * Same as the video list array without videoExhibitionDate, so thirteen names.
	 */
	public static final String[] SIGHTSPOT_DETAILS_PROJECTION={BaseColumns._ID,result,videoID,videoName,videoLevel,videoScore,
		videoActors,videoDesp,videoIconURL,videoBaseURL,videoType,videoClipsNum,videoClipsMgt};
	
	/**
	 * Episode rows link to their video through videoID, the value the channel handler copies from
	 * each parent video.
	 */
	public static final String[] SIGHTSPOT_FILE_PROJECTION={BaseColumns._ID,videoID,episodeName,fileID,playUrl,playLength};
	
	/**
	 * Matches the fields the hot-keyword handler stores: result, count, updateTime and keywords.
	 */
	public static final String[] SIGHTSPOT_HOTKEYS_PROJECTION={BaseColumns._ID,result,count,updateTime,keywords};
	
	public static final String[] SIGHTSPOT_SEARCH_PROJECTION={BaseColumns._ID,result,videoID,videoName,videoLevel,videoScore,
		videoActors,videoDesp,videoIconURL,videoBaseURL,videoType,videoClipsNum,videoClipsMgt,videoExhibitionDate};
	
	
	public static final String[] SIGHTSPOT_EVALSCORE_PROJECTION={BaseColumns._ID,result,videoID,videoScore};
	
	public static final String[] SIGHTSPOT_SLIDES_PROJECTION={BaseColumns._ID,result,videoID,videoName,videoIconURL,videoBaseURL};

	public static final String[] SIGHTSPOT_RELEAVANT_PROJECTION={BaseColumns._ID,result,videoID,videoName,videoLevel,videoScore,
		videoActors,videoDesp,videoIconURL,videoBaseURL,videoType,videoClipsNum,videoClipsMgt,videoExhibitionDate};
	/**
	 * Keyword history rows carry no result or video columns, just time and keywords.
	 */
	public static final String[] SIGHTSPOT_RELEAVANT_MAXKEYS={BaseColumns._ID,updateTime,keywords};
	
	public static final String[] SIGHTSPOT_UPDATEURL_PROJECTION={BaseColumns._ID,updateUrl};
	
}
