/*
 * Shows active downloads with progress, pause or resume, and delete controls, and reads
 * DownloadServiceApp.taskList directly as the adapter data without copying it. A ServiceConnect
 * binds to DownloadServiceApp whenever the window is not GONE and closes when it is. Its progress
 * callbacks post MESSAGE_REFRESH to mHandler, which redraws the list. Button clicks pass through
 * checkClickNormal, a 3-second throttle shared by every row, and then call
 * DownloadServiceApp.action to pause, queue or delete a task.
 */
package com.galterio.cloudy.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.download.DownloadTask;
import com.welderen.galterio.engine.util.download.db.DownDBModel;
import com.welderen.galterio.engine.util.view.ImageListView;
import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.service.DownloadServiceApp;
import com.galterio.cloudy.app.engine.service.ServiceConnect;
import com.galterio.cloudy.app.engine.tools.IUtil;

import java.util.List;

public class DownloadingPart extends Part {
	private ImageListView<DataInterface> mImageListView = null;
	private ViewHolder holderView = null;

	/**
	 * Built once in the constructor and shown when a download-button click is throttled.
	 */
	private Toast toast = null;
	// 连续点击的保护，防止用户的某些误操作
	private long previoustime = 0;
	/**
	 * Minimum gap in milliseconds between accepted clicks, shared by the delete and download
	 * buttons of all rows.
	 */
	private long intervaltime = 3000;

	public DownloadingPart(Part parent) {
		super(parent, R.layout.download_list);
		mImageListView = (ImageListView<DataInterface>) findLayoutById(R.id.img_listview);
		toast = Toast.makeText(getContext(), "您操作的太频繁了", Toast.LENGTH_SHORT);
		
		initData();
	}

	private void initData() {
		mImageListView.setAdapter(new ImageListView.ListViewUnit<DataInterface>() {
			// 数据控件绑定
			@Override
			public View getView(int position, View convertView, ViewGroup parent, LayoutInflater mInflater, final DataInterface data) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.downloading_part, null);
					holderView = new ViewHolder();
					holderView.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
					holderView.txt_size = (TextView) convertView.findViewById(R.id.txt_size);
					holderView.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holderView.btn_download = (Button) convertView.findViewById(R.id.btn_download);
					holderView.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);

					convertView.setTag(holderView);
				} else {
					holderView = (ViewHolder) convertView.getTag();
				}
				final DownloadTask mDownloadTask = (DownloadTask) data;

				long fileSize = mDownloadTask.getFileSize();
				long downloadedSize = mDownloadTask.getDownloadSize();
				
				holderView.txt_title.setText(data.getString("Title"));
				holderView.txt_size.setText(IUtil.formatFileSize(downloadedSize) + "/" + IUtil.formatFileSize(fileSize));
				int progress = 0;
				// An unknown or zero file size leaves progress at 0 and avoids a division by zero.
				// For example, 30 of 120 bytes gives 30*100/120 = 25.
				if (fileSize > 0) {
					progress = (int) (downloadedSize * 100 / fileSize);
				}

				// Clamps the percentage to 0..100. A downloaded size above the file size, such as
				// 130 of 120, gives 108 and is shown as 100.
				if (progress > 0) {
					if (progress <= 100) {
						progress = progress;
					} else {
						progress = 100;
					}
				} else {
					progress = 0;
				}

				holderView.progressBar.setMax(100);
				holderView.progressBar.setProgress(progress);

				// 状态1、0显示暂停按钮，状态2、4显示下载按钮
				if (mDownloadTask.getState() == DownloadTask.STATE_START || mDownloadTask.getState() == DownloadTask.STATE_WAIT) {
					// States other than start, wait, pause and error do not set a background here,
					// so the row keeps the one it already had.
					holderView.btn_download.setBackgroundResource(R.drawable.download_pause);
				} else if (mDownloadTask.getState() == DownloadTask.STATE_PAUSE || mDownloadTask.getState() == DownloadTask.STATE_ERROR) {
					holderView.btn_download.setBackgroundResource(R.drawable.download_download);
				}
				holderView.btn_delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A throttled delete click is ignored with no toast.
						if (checkClickNormal()) {
							// The task is paused while the dialog is open. Answering "no", or
							// dismissing the dialog, puts it back through addWait.
							DownloadServiceApp.action.taskPause(mDownloadTask);
							new AlertDialog.Builder(getContext()).setMessage("是否删除" + data.getString("Title") + "?").setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int which) {
									DownloadServiceApp.action.addWait(mDownloadTask);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dlg) {
									DownloadServiceApp.action.addWait(mDownloadTask);
								}
							}).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int which) {
									// A task that finished while the dialog was open is not
									// deleted, and the user gets a hint instead.
									if (mDownloadTask.getState() == DownloadTask.STATE_COMPLETE){
										IUtil.showToastHint(getContext(), "下载已完成,无法删除！");
									}else{									
										// The service drops the task first. Then the database
										// records with the same title are removed, and the list is
										// redrawn from taskList.
										DownloadServiceApp.action.taskDelete(mDownloadTask);
										
										//删除数据库表中的记录
										DownDBModel db = new DownDBModel(getContext());
										String where = "Title=?";
										String[] whereValue = {mDownloadTask.getTitle()} ;
										db.deleteDbTableRecord("downloadTable",where,whereValue);
										db.close();
										mImageListView.refreshAdapter();
									}
								}
							}).create().show();
						}
					}
				});

				holderView.btn_download.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (checkClickNormal()) {
							// A running or waiting task is paused. A paused, failed or any other
							// task is queued again through addWait.
							if (mDownloadTask.getState() == DownloadTask.STATE_START || mDownloadTask.getState() == DownloadTask.STATE_WAIT) {
								DownloadServiceApp.action.taskPause(mDownloadTask);
							} else if (mDownloadTask.getState() == DownloadTask.STATE_PAUSE) {
								DownloadServiceApp.action.addWait(mDownloadTask);
							} else {
								DownloadServiceApp.action.addWait(mDownloadTask);
							}
							mImageListView.refreshAdapter();
						} else {
							toast.show();
						}
					}
				});

				return convertView;
			}

			// 图片控件绑定
			public void getImage(int position, DataInterface data) {

			}
		}, (List<DataInterface>) (List) DownloadServiceApp.taskList);
	}

	/**
	 * The first call always passes. Later calls pass only if more than intervaltime has elapsed
	 * since the last accepted click, and rejected calls do not move the timer. For example, after
	 * an accepted click at 10000 ms, one at 12000 is rejected and one at 13001 is accepted.
	 */
	private boolean checkClickNormal() {
		boolean isok = false;
		long currtime = System.currentTimeMillis();
		if (previoustime == 0) {
			previoustime = currtime;
			isok = true;
		} else {
			if (currtime - previoustime > intervaltime) {
				previoustime = currtime;
				isok = true;
			}
		}

		return isok;
	}

	class ViewHolder {
		private TextView txt_title = null;
		private ProgressBar progressBar = null;
		private TextView txt_size = null;
		private Button btn_download = null;
		private Button btn_delete = null;
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		// GONE releases the service connection. VISIBLE or INVISIBLE creates it again.
		if (visibility == View.GONE) {
			serviceConnect.close();
		} else {
			serviceConnect.creat();
		}
	}

	/**
	 * This field initializer runs after super(parent, ...), so getContext() is already available
	 * here.
	 */
	private ServiceConnect serviceConnect = new ServiceConnect(getContext()) {
		@Override
		public void updateAndtionProgress(String text) {
			System.out.println("updateAndtionProgress:" + text);
			// mHandler redraws the list on the looper of the thread that built this part,
			// whichever thread delivers the callback.
			mHandler.sendEmptyMessage(MESSAGE_REFRESH);
		}

		@Override
		public void connectService(ServiceConnection mServiceConnection) {
			// BIND_AUTO_CREATE starts DownloadServiceApp if it is not already running.
			DownloadingPart.this.getContext().bindService(new Intent(DownloadingPart.this.getContext(), DownloadServiceApp.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		}

		@Override
		public void updateAndtionProgress(int index) {
			System.out.println("updateAndtionProgress:" + index);
			mHandler.sendEmptyMessage(MESSAGE_REFRESH);
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mImageListView.refreshAdapter();
		}
	};

	/**
	 * The handler does not check the message type, so any message triggers a refresh.
	 */
	private static final byte MESSAGE_REFRESH = 0x0;

}
