/*
 * Public string fields for one video list entry, made Serializable so Java serialization can write
 * and restore them; GetChannelVideoListTable has a column for every field except videoLocalUrl,
 * spelling videoDescp and videoIconUrl as videoDesp and videoIconURL.
 */
package com.galterio.cloudy.app.engine.data;

import java.io.Serializable;

/**
 * <p>类名称: VideoListProtocol.java<p>
 * <p>简要描述: 视频列表>协议<p>
 *          
 */
public class VideoListProtocol implements Serializable{	
	
	/**
	 * A fixed value keeps data serialized before a compatible class change readable; changing it
	 * makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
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
	public String videoSort;
	public String videoClipsNum;
	public String videoClipsMgt;
	public String videoLocalUrl;
	public String videoExhibitionDate;
	public String selfType;
	public VideoListProtocol() {
	
	}

	@Override
	public String toString() {
	 
        // videoSort and selfType are left out of this text.
        return "VideoListProtocol [result=" + result + ", videoActors="
				+ videoActors + ", videoBaseURL=" + videoBaseURL
				+ ", videoClipsMgt=" + videoClipsMgt + ", videoClipsNum="
				+ videoClipsNum + ", videoDescp=" + videoDescp
				+ ", videoExhibitionDate=" + videoExhibitionDate + ", videoID="
				+ videoID + ", videoIconUrl=" + videoIconUrl + ", videoLevel="
				+ videoLevel + ", videoLocalUrl=" + videoLocalUrl
				+ ", videoName=" + videoName + ", videoScore=" + videoScore
				+ ", videoType=" + videoType + "]";
	}
	
	
	
	

}
