/*
 * Static helpers used across the app: dialogs and toasts, keyboard hiding, bitmap scaling, string
 * checks, an MD5 hex digest, byte-size formatting and a click throttle. quitApp runs the shutdown
 * path: it clears stored pages and flags through both preference classes and empties cached tables
 * before ending the download service and the process. The two preference fields are set only
 * inside that path, and previoustime is the state checkClickNormal keeps between calls, shared by
 * every caller in the process.
 */
package com.galterio.cloudy.app.engine.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.service.DownloadServiceApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

/**
 * 这里是一些自己定义的常用方法
 * 
 */
public class IUtil {

	private static PushSharePreference preference;
	
	private static Chanlle_PushSharePreference preference1;
	
	/**
	 * 隐藏窗体的头
	 * 
	 * @param activity
	 */
	public static void hideTitleBar(Activity activity) {
		// Must run before the activity sets its content view, or the platform rejects the feature
		// request.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 判空方法
	 * 
	 * @param srcString
	 * @return
	 */
	public static boolean isNullOrEmpty(String srcString) {
		// A string of spaces is not treated as empty.
		if (srcString == null || srcString.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isArrayNullOrEmpty(List<Object> srcList) {
		if (srcList == null || srcList.size() == 0) {
			return true;
		}
		return false;
	}

	public static void showAlertView(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setNegativeButton(
				"返 回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}

				}).show();
	}
	/**
	 * Tips提示信息
	 * 
	 * @param activity
	 * @param title
	 * @param msg
	 */
	public static void alertTipsDialog(Activity activity, String title,
			String msg) {
		// Both buttons only let the dialog close itself; neither handler does anything more.
		AlertDialog mt = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg,
									int whichButton) {// 事件

							}
						})
				.setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg,
									int whichButton) {// 事件
							}
						}).create();
		mt.show();
	}

	/**
	 * Zero marks that no click has been accepted yet; intervaltime is in milliseconds.
	 */
	private static long previoustime=0;
	private static int intervaltime=3000;
	
	public static void quitApp(final Context context){
		AlertDialog mt = new AlertDialog.Builder(context)
		.setTitle("退出")
		.setMessage("是否退出云中剧场?")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg,
							int whichButton) {// 事件
						// Saved scroll flags and page positions in both stores are removed before
						// anything is torn down.
						preference = new PushSharePreference(context);
						preference.removeScrollOrNot();
						preference.removeHomeCurrentPage();
						
						preference1 = new Chanlle_PushSharePreference(context);
						preference1.removeScrollOrNot();
						preference1.removeHomeCurrentPage();
						preference1.removeCurrentPage();
						
						DBOperatorInterface mDb;
						mDb = DBFactory.NewDbOperator(context);
						// Each cached table is emptied, and the handle is closed before the
						// process is killed.
						mDb.deleteAll("LoginTable");
						mDb.deleteAll("GetSlidesTable");
						mDb.deleteAll("GetVideoListTable");
						mDb.deleteAll("HotkeywordsTable");
						mDb.deleteAll("GetChannelVideoListTable");
						mDb.deleteAll("VideoFilesTable");
						mDb.deleteAll("GetRelevantlistTable");
						mDb.close();
						
						// The download service is ended while the context is still usable, before
						// the process exits.
						DownloadServiceApp.endService(context);
						ActivityManager am= (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
					    am.restartPackage(context.getPackageName());
					    am.killBackgroundProcesses(context.getPackageName());
					    Intent startMain = new Intent(Intent.ACTION_MAIN);
					    startMain.addCategory(Intent.CATEGORY_HOME);
					    // NEW_TASK lets this start from a context that is not an activity.
					    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    context.startActivity(startMain);
					    // Runs last, after the home screen has been requested, since it ends every
					    // thread in the process.
					    Process.killProcess(Process.myPid());
					    System.exit(0);
					}
				})
		.setNeutralButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg,
							int whichButton) {// 事件
					}
				}).create();
		mt.show();
	}
	/**
	 * @clipSubData
	 * @return String
	 * @param source
	 * @param flag
	 */

	public static String clipSubData(String source, String flag) {
		String data = "";
		if (source == null) {
			return null;
		}
		// The result starts two characters after where flag begins, whatever flag's length: source
		// "k=:v" with flag "=:" gives index 1 and result "v"; a missing flag gives "", and a null
		// source gives null.
		int index = source.indexOf(flag);
		if (index > -1) {
			data = source.substring((index + 2), source.length());
		}
		return data;
	}

	/**
	 * 匹配字符
	 * 
	 * @param source
	 * @param flag
	 * @return
	 */
	public static boolean hasSubData(String source, String flag) {
		boolean found = false;
		if (source == null) {
			return found;
		}
		// An empty flag matches any non-null source, since indexOf returns 0 for it.
		if (source.indexOf(flag) > -1) {
			found = true;
		}
		return found;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param context
	 */
	public static void hideKeyBoard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = context.getCurrentFocus();
		// With nothing focused there is no window token to pass, so nothing is hidden.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static BitmapDrawable reSizeBitmap(Bitmap bmpOrg) {
		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();
		// Scales to 240 by 320 and then turns 90 degrees, so the result is 320 wide and 240 high;
		// a 480 by 640 bitmap is scaled by 0.5 on both axes before it is rotated.
		int newWidth = 240;
		int newheight = 320;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newheight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postRotate(90);
		Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,
				matrix, true);
		BitmapDrawable bmp = new BitmapDrawable(resizeBitmap);
		return bmp;

	}

	/**
	 * 获取随机数
	 * 
	 * @return
	 */
	public static int getRandomNumber() {
		Random random = new Random();
		int randomValue = random.nextInt();
		// The remainder lies in -999..999, so the absolute value is in 0..999.
		int result = Math.abs(randomValue % 1000);
		return result;
	}

	/**
	 * 输入框字符串过长弹出信息
	 * 
	 * @param context
	 * @param editText
	 * @param limit
	 * @param number
	 */
	public static void setLimitText(final Context context, final EditText editText, final int limit,
			final int number) {
		// Before each edit the watcher keeps the text it is given, and after the edit it checks
		// that text's length against limit.
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			public void afterTextChanged(Editable s) {

				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				Log.i("gongbiao1", selectionStart + "");
				// number is passed as a string resource id, so the toast shows that resource's
				// text.
				if (temp.length() > limit) {//判断字符的长度
					Toast.makeText(context, number, Toast.LENGTH_SHORT).show();
					// Removes the character just before the cursor and any selected range, then
					// sets the text again, which runs this watcher once more, and puts the cursor
					// back at its old start.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}

			}
		});
	}
	
	 public static long getCurrentTime()
	 {
	 	return System.currentTimeMillis();
	 }

	/**
	 * 调整图形
	 * 
	 * @param bitmapOrg
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */

	public static Bitmap ResizeBitmap(Bitmap bitmapOrg, int newWidth,
			int newHeight) {
		// A null bitmap is returned as is; a failure inside createBitmap is printed and gives
		// null.
		if (bitmapOrg == null) {
			return bitmapOrg;
		}
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		// Matrix for scaling
		Bitmap resizedBitmap = null;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		try {
			resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
					matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}

	/**
	 * 调整图形大小
	 * 
	 * @param bitmapOrg
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap ResizeUploadBitmap(Bitmap bitmapOrg, int newWidth,
			int newHeight) {
		if (bitmapOrg == null) {
			return bitmapOrg;
		}
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Unlike ResizeBitmap this also turns the image 90 degrees, so width and height come out
		// swapped: asking for 240 by 320 yields 320 wide and 240 high.
		matrix.postRotate(90);
		Bitmap resizedBitmap = null;
		try {
			resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
					matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}

	/**
	 * 根据接收到的代码弹出提示信息
	 * 
	 * @param error
	 */
	public static void showErrorHint(Context context,String error) {
		if (!isNullOrEmpty(error.trim())) {
			String result = "";
			// Codes are compared after trimming, so " 1003 " selects the same message as "1003".
			if ("1001".equals(error.trim())) {
				result = "API Key 不存在";
			} else if ("1002".equals(error.trim())) {
				result = " APP 被禁用";
			} else if ("1003".equals(error.trim())) {
				result = "Sig 错误";
			} else if ("1004".equals(error.trim())) {
				result = "请求的方法不存在";
			} else if ("1005".equals(error.trim())) {
				result = "没有权限调用这个API";
			} else if ("1006".equals(error.trim())) {
				result = "用户未登录 或 session_key 错误，请重新登录";
			} else if ("1007".equals(error.trim())) {
				result = "session_key 为空";
			} else if ("1008".equals(error.trim())) {
				result = "api 版本错误";
			} else if ("1009".equals(error.trim())) {
				result = "call id 错误";
			} else if ("2001".equals(error.trim())) {
				result = "缺少参数";
			} else if ("2002".equals(error.trim())) {
				result = "参数类型错误";
			} else if ("2003".equals(error.trim())) {
				result = "参数错误";
			} 
			// A code not listed still shows a toast, with an empty message.
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showError(Context context,String error){
		Toast tost = Toast.makeText(context, error, Toast.LENGTH_SHORT);
		tost.setGravity(Gravity.CENTER, 0, 0);
		tost.show();
	}
	
	/* 
	 * 获取字节数组的MD5值 
	 */
	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
				'c', 'd', 'e', 'f' };
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
			// 用字节表示就是 16 个字节
			char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
			// 所以表示成 16 进制需要 32 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
				// 转换成 16 进制字符的转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				// The byte widens to an int with its sign, and the mask keeps only the high four
				// bits, so 0xA3 gives 'a' then '3'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换

			}
			s = new String(str); // 换后的结果转换为字符串

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if the digest cannot be computed; otherwise it holds 32 lowercase hex
		// characters.
		return s;
	}


	/**
	 * 显示Toast提示信息
	 */
	public static void showToastHint(Context context,String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();    	

	}
	/**
	 * 格式化文件大小
	 * @param size
	 * @return
	 */
	public static String formatFileSize(String size) {
		String fileSize = size;
		// Bytes become KB, and past 1024 KB become MB, rounded to two places: "2048000" gives 2000
		// KB, then 1.953125 MB, shown as "1.95MB".
		float number = new Float(fileSize);
		float base = 1024;
		String unit = "KB";
		number /= base;
		if (number >= base) {
			number /= base;
			unit = "MB";
		}
		;
		number = (float) (Math.round(number * 100)) / 100;
		// A value that rounds to 0.0 keeps the input text unchanged, for example "0" or "5".
		if (number > 0) {
			fileSize = String.valueOf(number) + unit;
		}
		;
		return fileSize;
	}

	/**
	 * Same rules as the String overload, applied to the number's decimal text.
	 */
	public static String formatFileSize(long size) {
		String fileSize = size + "";
		float number = new Float(fileSize);
		float base = 1024;
		String unit = "KB";
		number /= base;
		if (number >= base) {
			number /= base;
			unit = "MB";
		}
		;
		number = (float) (Math.round(number * 100)) / 100;
		if (number > 0) {
			fileSize = String.valueOf(number) + unit;
		}
		;
		return fileSize;
	}
	public static boolean isContainFlag(String source,String flag)
	{
		boolean bool = false;
		// Same test as hasSubData but without its null check, so source must not be null.
		if(source.indexOf(flag) > -1)
		{
			bool = true;
		}
		return bool;
	}
	/**
	 * Reads one byte at a time until end of stream and decodes the bytes with the platform's
	 * default charset; the stream is left open.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while (true) {
		int i = is.read();
		if (i == -1) {
		break;
		}
		baos.write(i);
		}
		return baos.toString();
		}
	
	
	/**
	 * Accepts a click if none was accepted before or if more than 3000 ms have passed since the
	 * last accepted one: after a click at t is accepted, one at t+2000 is refused, and one at
	 * t+3500 is accepted and becomes the new reference.
	 */
	public static boolean checkClickNormal()
	{
		boolean isok=false;
		long currtime=System.currentTimeMillis();
		if(previoustime==0)								//每次启动第一次点击时，允许操作成功，并赋设上一次操作的时间为当前时间
		{
			previoustime=currtime;
			isok=true;
		}else if(currtime-previoustime>intervaltime)				//距上一次成功点击超过间隔时间才允许操作
		{
			previoustime=currtime;
			isok=true;
		}
		return isok;
	}
	
	
}
