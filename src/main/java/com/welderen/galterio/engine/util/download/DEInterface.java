package com.welderen.galterio.engine.util.download;

/**
 * 下载引擎回调接口：读写已下载大小
 */
public interface DEInterface {
	/**
	 * 获取已下载文件大小
	 * 
	 * @return 已下载大小
	 */
	long getDownloadSize();

	/**
	 * 设置已下载文件大小
	 * 
	 * @param currentSize
	 *            当前下载文件大小
	 */
	void setDownloadSize(long currentSize);
}
