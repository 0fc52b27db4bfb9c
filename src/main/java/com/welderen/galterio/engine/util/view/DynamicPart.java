/*
 * Declares callbacks only: a UI side that handles Handler messages and processes a result for a
 * list position, and an empty requesting side.
 */
package com.welderen.galterio.engine.util.view;

import android.os.Handler;
import android.os.Message;

import com.welderen.galterio.engine.util.container.DataInterface;

/**
 * 动态界面接口：界面端与请求事务端
 */
public interface DynamicPart {
	/**
	 * 界面端：处理事务结果并在 UI 线程更新
	 */
	public interface DynamicUiInterface {
		public void handleMessage(Message msg);

		public void resultsProcessing(Handler handler, int position, DataInterface data,
				Object toBeHandle);
	}

	/**
	 * 请求事务端
	 */
	public interface DynamicActionInterface {
	}
}
