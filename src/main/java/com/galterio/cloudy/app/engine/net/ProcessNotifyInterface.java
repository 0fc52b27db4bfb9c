/*
 * Callbacks a task uses to report progress text and completion codes.
 */
package com.galterio.cloudy.app.engine.net;

public interface ProcessNotifyInterface {
	public void setProcessText(String text);
	public void taskComplete(int result);
	public int getTaskCompleteResult();
}
