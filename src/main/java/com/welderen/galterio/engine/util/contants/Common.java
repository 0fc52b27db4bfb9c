/*
 * Small static helpers for storage state, short toasts and a last-index lookup that accepts null.
 */
package com.welderen.galterio.engine.util.contants;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

/**
 * 公共方法
 */
public class Common {
	public static boolean isExistSDCard(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void setToastHint(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 字符最后出现的位置，没有或字符串为空时小于 0
	 */
	public static int strIndexRevers(String str, char c) {
		// Example: "a/b/c.mp4" with '/' gives 3, and null gives -1.
		return str == null ? -1 : str.lastIndexOf(c);
	}
}
