/*
 * Public string fields for one video's detail record, with a toString that prints every field;
 * GetVideoDetailsTable holds most of them, storing videoDescp under the column videoDesp.
 */
package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: VideoDetailsProtocol.java<p>
 * <p>简要描述: 视频详情列表>协议<p>
 *          
 */
public class VideoDetailsProtocol {

	public String result;
	public String videoID;
	public String videoName;
	public String videoLevel;
	public String videoScore;
	public String videoActors;
	public String videoDescp;
	public String videoIconUrl;
	public String videoBaseURL;
	public String videoType;
	public String videoClipsNum;
	public String videoClipsMgt;
	
	@Override
	public String toString() {
		// Fields appear in alphabetical order, not declaration order, and a new field shows up
		// here only if added to this expression by hand.
		return "VideoDetailsProtocol [result=" + result + ", videoActors="
				+ videoActors + ", videoBaseURL=" + videoBaseURL
				+ ", videoClipsMgt=" + videoClipsMgt + ", videoClipsNum="
				+ videoClipsNum + ", videoDescp=" + videoDescp + ", videoID="
				+ videoID + ", videoIconUrl=" + videoIconUrl + ", videoLevel="
				+ videoLevel + ", videoName=" + videoName + ", videoScore="
				+ videoScore + ", videoType=" + videoType + "]";
	}
	
	
	
}
