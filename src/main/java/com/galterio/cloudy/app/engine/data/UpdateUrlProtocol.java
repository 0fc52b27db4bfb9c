package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: UpdateUrlProtocol.java<p>
 * <p>简要描述: APK更新版本URL>协议<p>
 *          
 */
public class UpdateUrlProtocol {

	/**
	 * Single update address as text; stays null until set.
	 */
	public String updateUrl;
	
}
