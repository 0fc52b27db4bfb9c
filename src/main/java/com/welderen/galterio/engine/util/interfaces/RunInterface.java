package com.welderen.galterio.engine.util.interfaces;

/**
 * 可在后台线程执行的任务
 */
public interface RunInterface {
	/** 启动异步执行 */
	public void start();

	/** 在工作线程中执行 */
	public void run();
}
