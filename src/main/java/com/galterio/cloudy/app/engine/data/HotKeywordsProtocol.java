/*
 * Public string fields matching HotkeywordsTable's columns, where updatetime is spelled
 * updateTime.
 */
package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: HotKeywordsProtocol.java<p>
 * <p>简要描述: 关键字列表>协议<p>
 *          
 */
public class HotKeywordsProtocol {

	public String result;
	public String count ;
	public String updatetime;
	public String keywords;
	
}
