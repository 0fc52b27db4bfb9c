/*
 * Public string fields for one slide entry, matching GetSlidesTable's columns one for one.
 */
package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: SlidesProtocol.java<p>
 * <p>简要描述: 幻灯片列表>协议<p>
 *          
 */
public class SlidesProtocol {

	public String result;
	public String videoID;
	public String videoName;
	public String videoIconURL;
	public String videoBaseURL;
	
}
