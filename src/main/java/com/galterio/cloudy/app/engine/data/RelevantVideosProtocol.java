/*
 * Public string fields for one related video; GetRelevantlistTable has a column for each, storing
 * videoDescp as videoDesp and videoIconUrl as videoIconURL.
 */
package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: RelevantVideosProtocol.java<p>
 * <p>简要描述: 相关的视频列表>协议<p>
 *          
 */
public class RelevantVideosProtocol {
	
	public String result;
	public String videoID;
	public String videoName;
	public String videoIconUrl;
	public String videoBaseURL;
	public String videoScore;
	public String videoActors;
	public String videoDescp;
	public String videoType;
	public String videoClipsNum;
	public String videoClipsMgt;
	public String videoExhibitionDate;
	public String videoLevel;
	
}
