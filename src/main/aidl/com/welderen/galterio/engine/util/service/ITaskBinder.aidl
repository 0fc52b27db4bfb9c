package com.welderen.galterio.engine.util.service;

import com.welderen.galterio.engine.util.service.ITaskCallback;

/**
 * 服务绑定接口：注册与注销回调
 */
interface ITaskBinder {
	void registerCallback(ITaskCallback cb);
	void unregisterCallback(ITaskCallback cb);
}
