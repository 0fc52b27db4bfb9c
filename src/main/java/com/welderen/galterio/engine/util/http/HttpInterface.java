/*
 * Contract for one HTTP exchange: set a connection type, connect to an address, send and receive
 * bytes, then disconnect.
 */
package com.welderen.galterio.engine.util.http;

import java.net.HttpURLConnection;

/**
 * 网络连接接口
 */
public interface HttpInterface {
	public void setConnectionType(int type);

	public int getConnected(String urlAddress);

	public int writeData(byte[] dataBuf);

	public byte[] readData();

	public String getFileName();

	public HttpURLConnection getHttpURLConnection();

	public void disConnected();
}
