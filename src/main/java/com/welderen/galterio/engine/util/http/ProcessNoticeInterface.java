package com.welderen.galterio.engine.util.http;

import com.welderen.galterio.engine.util.container.DataInterface;

/**
 * 事务运行过程通知接口
 */
public interface ProcessNoticeInterface {
	/** 当前阶段的提示文字 */
	public void setProcessText(String text);

	/**
	 * 事务结束
	 * @param result 0 成功，-1 失败
	 */
	public void taskComplete(int result, DataInterface data, Object source);
}
