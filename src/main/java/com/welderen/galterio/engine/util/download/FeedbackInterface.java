package com.welderen.galterio.engine.util.download;

/**
 * 下载反馈接口，在下载线程中调用
 */
public interface FeedbackInterface {
	/**
	 * 提示信息
	 * 
	 * @param text
	 *            提示内容
	 */
	void tipToast(String text);

	/**
	 * 下载进度或状态变化
	 * 
	 * @param taskId
	 *            任务ID
	 */
	void feedBack(int taskId);
}
