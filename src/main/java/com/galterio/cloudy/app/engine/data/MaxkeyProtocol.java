package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: MaxkeyProtocol.java<p>
 * <p>简要描述: 关键字>协议<p>
 *          
 */
public class MaxkeyProtocol {
	
	/**
	 * Plain holder; key and date are raw strings, null until set.
	 */
	public String key;
	public String date;

}
