/*
 * Holds the finished-download list loaded from the database at construction. It also keeps static
 * title, state and percentage snapshots of one running task, which readDownloadInfo fills from
 * DownloadService.taskList and the static getters return; every caller shares these snapshots and
 * the last read wins.
 */
package com.welderen.galterio.engine.util.download;

import android.content.Context;

import com.welderen.galterio.engine.util.download.db.DownDBModel;
import com.welderen.galterio.engine.util.service.DownloadService;

import java.util.List;

/**
 * 下载信息类
 */
public class DownloadInfo {
	Context mContext;
	public static String fileTitle = "";
	public static String filePercentage = "";
	public static int fileStatus = -1;

	public List<DownloadTask> downloadedList;

	public DownloadInfo(Context context) {
		mContext = context;
		readDBInfo();
	}

	/**
	 * 读取保存在数据库中的下载信息
	 */
	public void readDBInfo() {
		DownDBModel downDB = new DownDBModel(mContext);
		downloadedList = downDB.getDownloadedItem();
		downDB.close();
	}

	/**
	 * 获取所有已下载视频信息
	 * 
	 * @return
	 */
	public List<DownloadTask> getTaskDownloadedList() {
		return downloadedList;
	}

	/**
	 * 读取下载信息
	 * 
	 * @param position
	 *            下载编号
	 */
	public static void readDownloadInfo(int position) {
		DownloadTask data = (DownloadService.taskList).get(position);
		fileTitle = data.getTitle();
		fileStatus = data.getState();

		long percentage = 0;
		if (data.getFileSize() > 0) {
			// E.g. 2500 of 10000 bytes gives "25% "; a zero size gives 0, and values over 100 are
			// shown as 100.
			percentage = (data.getDownloadSize() * 100) / data.getFileSize();
		}

		filePercentage = (percentage > 0 ? (percentage <= 100 ? percentage : 100) : 0) + "% ";
	}

	/**
	 * 获取当前下载文件的状态
	 * 
	 * @return
	 */
	public static int getStatus() {
		return fileStatus;
	}

	/**
	 * 获取当前下载的标题
	 * 
	 * @return
	 */
	public static String getTitle() {
		return fileTitle;
	}

	/**
	 * 获取当前下载的百分比
	 * 
	 * @return
	 */
	public static String getPercent() {
		return filePercentage;
	}
}
