/*
 * Holds request constants used across the app: fixed client identifiers, the update file name, and
 * request parameters for slides and video lists. Only userID is not final, so it can be set at
 * runtime.
 */
package com.galterio.cloudy.app.engine.tools;

public class Const {

	public static  String userID = "";
	public static final String channelID = "1";
	public static final String deviceType = "androidPhone";
	public static final String deviceID = "456";
	public static final String osVersion = "2.0";
	public static final String versionCode = "1.0";
	
	public static final String updateApkName = "PlayInSky.apk";
	
	/*
	 * @获取轮播图片信息请求参数
	 */
	public static final String slideType = "home/tv/movie";

	/*
	 * @VideoList Video 列表信息请求参数
	 */
	public static final String videoSort = "all/最新/热播/好评";
	public static final String videoType = "all/movie/tv";
	public static final String videoTag  = "all";
	public static final String itemsPerPage = "10";
}
