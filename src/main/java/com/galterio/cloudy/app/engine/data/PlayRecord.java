/*
 * Holds one played video's name, length, icon address and play address as strings;
 * PlayRecordsTable has the same four columns, and toString prints all four.
 */
package com.galterio.cloudy.app.engine.data;

/**
 * <p>
 * 类名称: PlayRecord.java
 * <p>
 * <p>
 * 简要描述: 播放记录>协议
 * <p>
 * 
 */
public class PlayRecord {
	
	public String videoName;
	public String videoTimesLength;
	public String videoIconUrl;
	public String playUrl;
	
	@Override
	public String toString() {
		return "PlayRecord [playUrl=" + playUrl + ", videoIconUrl="
				+ videoIconUrl + ", videoName=" + videoName
				+ ", videoTimesLength=" + videoTimesLength + "]";
	}
	
}
