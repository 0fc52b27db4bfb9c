package com.welderen.galterio.engine.util.service;

/**
 * 服务回调：批量加载完成、任务进度变化
 */
interface ITaskCallback {
	void actionPerformed(String action);
	void andtionProgress(int taskId);
}
