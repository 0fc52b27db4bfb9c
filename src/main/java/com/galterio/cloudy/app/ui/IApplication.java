/*
 * Holds state for the whole process: whether the current task is an APK download and which tab is
 * current, using the TAB_ constants as values. onCreate stores the framework-created instance in
 * the static field that getInstance returns.
 */
package com.galterio.cloudy.app.ui;

import android.app.Application;

public class IApplication extends Application {
	
	public static IApplication instance;
	boolean downApk=false;
	/**
	 * Empty until setCurrentTabType is called, and then normally one of the TAB_ constants.
	 */
	String currentTab="";
	
	//首页
	public static final String TAB_HOME = "1";
	//频道
	public static final String TAB_CHANNEL = "2";
	//搜索
	public static final String TAB_SEARCH = "3";
	//下载
	public static final String TAB_DOWNLOAD = "4";
	//其他
	public static final String TAB_OTHER = "5";
	
	public IApplication(){
		downApk=false;
    	currentTab="";
	}
	
	public static IApplication getInstance() {
		// If onCreate has not run yet, a plain instance with default fields is built and stored.
		if (instance == null) {
			instance = new IApplication();
		}
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Replaces any instance built earlier by getInstance with the one the framework created.
		instance = this;
	}
	
	//标记当前任务类型是否为下载APK
	public void setTaskType_DownloadAPK(boolean isApk){
		downApk=isApk;
	}

	public boolean getTaskType_DownloadAPK(){
		return downApk;
	}
	
	//设置当前页面所在的标签
	public void setCurrentTabType(String currentTab){
		this.currentTab = currentTab;
	}
	
	//获取当前页面所在的标签
	public String getCurrentTabType(){
		return currentTab;
	}
}
