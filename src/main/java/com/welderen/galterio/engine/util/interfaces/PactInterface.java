/*
 * A runnable request that also takes a ProcessNoticeInterface for progress text and the final
 * result.
 */
package com.welderen.galterio.engine.util.interfaces;

import com.welderen.galterio.engine.util.http.ProcessNoticeInterface;

/**
 * 网络请求事务接口
 */
public interface PactInterface extends RunInterface {
	public void setProcessNoticeInterface(ProcessNoticeInterface processNoticeInterface);
}
