/*
 * Public string fields matching the result, videoID and videoScore columns of EvalVideoTable.
 */
package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: EvalVideoProtocol.java<p>
 * <p>简要描述: 评论视频列表>协议<p>
 *          
 */
public class EvalVideoProtocol {

	
	public String result;
	public String videoID;
	public String videoScore;
	
}
