package com.welderen.galterio.engine.util.download;

/**
 * 下载搜索信息接口
 */
public interface DownloadSearchInterface {
	/**
	 * 匹配已下载的本地视频
	 * 
	 * @return True存在，False否
	 */
	boolean matchSameLocalVideo(String title);

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return True存在，False否
	 */
	boolean isExistSDCard();
}
