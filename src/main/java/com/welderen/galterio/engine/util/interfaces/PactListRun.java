/*
 * Runs each task's run on its own new thread, without waiting for them or limiting how many run at
 * once.
 */
package com.welderen.galterio.engine.util.interfaces;

/**
 * 为每个任务各开一个后台线程，并发执行
 */
public class PactListRun {
	public void execute(RunInterface... tasks) {
		for (final RunInterface task : tasks) {
			new Thread(new Runnable() {
				public void run() {
					task.run();
				}
			}).start();
		}
	}
}
