/*
 * Public string fields for a login result; LoginTable has one column per field, spelling iconUrl
 * as iconURL.
 */
package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: LoginProtocol.java<p>
 * <p>简要描述: 用戶登录>协议<p>
 *          
 */
public class LoginProtocol {

	public String result;
	public String userID;
	public String latestVersion;
	public String latestURL;
	public String iconUrl;
	public String expireDate;
	public String other;
}
