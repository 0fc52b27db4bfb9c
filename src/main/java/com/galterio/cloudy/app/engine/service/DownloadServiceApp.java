/*
 * Wraps a download service with static helpers that start it with a task bundle, stop it along
 * with its shared task list, and post text messages to a handler. The lifecycle methods only
 * forward to DownloadService. The five-argument startService first checks the local download
 * records for the title, then sends the task either as already complete or as waiting.
 */
package com.galterio.cloudy.app.engine.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welderen.galterio.engine.util.download.DownloadTask;
import com.welderen.galterio.engine.util.download.db.DownDBModel;
import com.welderen.galterio.engine.util.service.DownloadService;

/**
 * <p>Title: DownloadServiceApp.java</p>
 * <p>Description:文件下载后台服务 </p>
 * 
 *
 */

public class DownloadServiceApp extends DownloadService{
	public DownloadServiceApp(){
		super();
	}
	/**
	 * Each lifecycle override forwards unchanged to DownloadService.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public IBinder onBind(Intent mIntent) {
		return super.onBind(mIntent);
	}
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	}
	/**
	 * 发送消息
	 * @param handler
	 * @param text
	 */
	public static void sendMsg(Handler handler,String text){
		Message msg = new Message();
		// Receivers tell this message apart by what == -3 and read its text under the key "text".
		msg.what = -3;
		Bundle b = new Bundle();
		b.putString("text", text);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	/**
	 * 下载任务启动
	 * @param context
	 * @param url
	 * @param title
	 * @param type
	 */
	public static void startService(Context context,String url,String title,String type) {
		// The short form uses "0" as the connect type.
		startService(context,url,title,type,"0");
	}
	public static void startService(Context context,String url,String title,String type,String connectType) {
		// An empty URL starts nothing; a null one throws here.
		if(url.length()>0){
			DownloadTask downloadTask = new DownloadTask(context);
			downloadTask.setTitle(title);
			DownDBModel downDB = new DownDBModel(context);
			//判断本地是否有该文件
			boolean isExist = downDB.isExistFile(downloadTask);
			// The database is closed right after the single lookup, before the service is started.
			downDB.close();
			if(isExist){
				Bundle mBundle = new Bundle();
				mBundle.putString("Title", title);
				mBundle.putString("Type", type);
				mBundle.putString("ConnectType", connectType);
				mBundle.putString("Url", url);
				mBundle.putInt("State", DownloadTask.STATE_COMPLETE);
				// Only the complete case carries Local_Path, and it is always this fixed
				// directory.
				mBundle.putString("Local_Path", "/sdcard/OWVideoDownloads");
				startService(context,mBundle);
			}
			else{
				Bundle mBundle = new Bundle();
				mBundle.putString("Title", title);
				mBundle.putString("Type", type);
				mBundle.putString("ConnectType", connectType);
				mBundle.putString("Url", url);
				mBundle.putInt("State", DownloadTask.STATE_WAIT);
				startService(context,mBundle);
			}
		}
	}
	/**
	 * 下载任务启动
	 * @param context
	 * @param bundle
	 */
	public static void startService(Context context,Bundle bundle) {
				Intent mIntent = new Intent();
				if(bundle!=null)
					mIntent.putExtras(bundle);
				mIntent.setClass(context, DownloadServiceApp.class);
				context.startService(mIntent);
	}

	/**
	 * 服务停止
	 * @param context
	 */
	public static void endService(Context context) {
		// taskList is the inherited shared list; its tasks are told to exit and it is cleared
		// before the service stops, and nulling it makes a repeated endService skip this step.
		if(taskList!=null){
			taskList.exitDownloadTaskList();
			taskList.clear();
			
		}
		taskList = null;
		context.stopService(new Intent(context, DownloadServiceApp.class));
	}
}
