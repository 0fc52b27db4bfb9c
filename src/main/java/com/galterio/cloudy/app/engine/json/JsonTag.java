/*
 * Holds the JSON key names the response handlers read, as string constants. Several share names
 * and values with the DBConfig columns, but the two classes are separate, so editing a key here
 * leaves the stored column name unchanged.
 */
package com.galterio.cloudy.app.engine.json;

public class JsonTag {
    public static final String VIDEO_DATA="VideoData";

	public static final String result="result";
	public static final String userID="userID";
	public static final String latestVersion="latestVersion";
	public static final String latestURL="latestURL";
	public static final String iconURL="iconURL";
	public static final String expireDate="expireDate";
	public static final String other="other";
	/**
	 * Key of the nested object from which the login handler reads userID through other; result
	 * stays at the top level.
	 */
	public static final String login="login";
	
	public static final String id="id";
	public static final String videoID="videoID";
	public static final String videoName="videoName";
	public static final String videoLevel="videoLevel";
	public static final String videoScore="videoScore";
	public static final String videoActors="videoActors ";
	public static final String videoDesp="videoDesp";
	public static final String videoDesc="videoDesc";
	public static final String videoIconURL="videoIconURL";
	public static final String videoBaseURL="videoBaseURL";
	public static final String videoType="videoType";
	public static final String videoClipsNum="videoClipsNum";
	public static final String videoClipsMgt="videoClipsMgt";

    public static final String Title="Title";
    public static final String ImgUrl="ImgUrl";
    /**
     * The field is named PlayUrl and its value is playURL; the channel handler reads each
     * episode's play address with it.
     */
    public static final String PlayUrl="playURL";
    public static final String LOCAL_PATH="Local_Path";
	
	public static final String details="details";
	
	public static final String videoRegionID="videoRegionID";
	public static final String videoStatus="videoStatus";
	public static final String videoTagIDs="videoTagIDs";

	/**
	 * Key of the array the channel handler loops over, one object per video.
	 */
	public static final String videoList="videoList";
	public static final String files="files";
		
	public static final String keywords="keywords";
	
	public static final String hotKeywords="hotKeywords";
	
	/**
	 * count and updateTime are read from inside the hotKeywords object, not from the top level.
	 */
	public static final String count="count";
	public static final String updateTime="updateTime";
	
	public static final String fileBaseURL="fileBaseURL";
	
	public static final String search="search";
	
	public static final String evalVideo="evalVideo";
	public static final String relevantVideo="relevantVideo";
	
	public static final String slides="slides";
}
