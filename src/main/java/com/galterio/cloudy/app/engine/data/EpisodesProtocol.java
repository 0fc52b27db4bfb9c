/*
 * Plain holder for one episode's string fields with a toString that prints all five;
 * VideoFilesTable and ConllfilesTable in DB use the same column names, spelling playUrl as
 * playURL.
 */
package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: EpisodesProtocol.java<p>
 * <p>简要描述: 剧集列表>协议<p>
 *          
 */
public class EpisodesProtocol {

	public String fileID;
	public String episodeName;
	public String playLength;
	public String playUrl;
	public String videoID;
	
	
	@Override
	public String toString() {
		return "EpisodesProtocol [episodeName=" + episodeName + ", fileID="
				+ fileID + ", playLength=" + playLength + ", playUrl="
				+ playUrl + ", videoID=" + videoID + "]";
	}
	
	
}
