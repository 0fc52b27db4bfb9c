/*
 * Runs downloads as an Android service: onStart turns an Intent's extras into a DownloadTask,
 * queueTask adds it to the shared static taskList, and startWaitTasks starts waiting tasks in list
 * order until DOWNLOAD_THREAD_NUMBER are running. Each task reports back to this service, so when
 * a download thread ends, endRun starts the next waiting tasks and notifyProgress passes the task
 * id to every client registered through the binder. The static taskList and action let other code
 * pause, resume or delete tasks. Paths that read taskList allow it to be null, and paths that add
 * a task recreate it.
 */
package com.welderen.galterio.engine.util.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;

import com.welderen.galterio.engine.util.contants.Common;
import com.welderen.galterio.engine.util.download.DownloadFile;
import com.welderen.galterio.engine.util.download.DownloadTask;
import com.welderen.galterio.engine.util.download.FeedbackInterface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件下载后台服务
 * <p>
 * 任务放在静态的 taskList 中，同时最多 DownloadTask.DOWNLOAD_THREAD_NUMBER 个任务在下载，其余等待；
 * 进度和状态变化通过 ITaskCallback.andtionProgress(任务ID) 通知绑定的客户端。
 */
public class DownloadService extends Service implements DownloadTask.TaskInterface, FeedbackInterface {

	/** 下载完成提示 */
	private static final String TIP_COMPLETE = "文件已经下载完毕!";

	/**
	 * 下载任务列表，endService 后为 null，下次启动时重建
	 */
	public static DownloadTaskList taskList = new DownloadTaskList();

	/**
	 * 任务操作(暂停、等待、删除)，服务创建时设为该服务
	 */
	public static DownloadService action = null;

	/** 是否正在下载APK(下载APK时不提示下载成功或失败) */
	private static volatile boolean downAPK = false;

	/** 绑定的客户端回调 */
	private final RemoteCallbackList<ITaskCallback> mCallbacks = new RemoteCallbackList<ITaskCallback>();
	/** 广播串行执行 */
	private final Object mBroadcastLock = new Object();
	/**
	 * Only changed while mBroadcastLock is held. The lock is reentrant, so a callback that
	 * triggers notifyProgress on the same thread sees true and returns, instead of calling
	 * beginBroadcast again before finishBroadcast, which RemoteCallbackList rejects.
	 */
	private boolean mBroadcasting = false;
	/** 主线程Handler，用于提示 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 是否正在下载APK
	 * 
	 * @return
	 */
	public static boolean getDownAPK() {
		return downAPK;
	}

	/**
	 * 设置是否正在下载APK
	 * 
	 * @param isDownAPK
	 */
	public static void setDownLoadAPK(boolean isDownAPK) {
		downAPK = isDownAPK;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The static list outlives each service instance, so it is rebuilt here if it was set to
		// null while no instance ran.
		if (taskList == null) {
			taskList = new DownloadTaskList();
		}
		// Lets static callers reach the task operations of the most recently created instance.
		action = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Unregisters every client and disables the list, so later broadcasts reach no one.
		mCallbacks.kill();
		super.onDestroy();
	}

	/**
	 * 根据 Intent 的参数(Title, Url, ImgUrl, Type, ConnectType, State, Local_Path)加入下载任务
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, missing extras, or an empty Title or Url adds nothing. The title is the
		// key that findTask and queueTask use to recognise a task.
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		String title = getExtra(bundle, "Title", "");
		String url = getExtra(bundle, "Url", "");
		if (title.length() < 1 || url.length() < 1) {
			return;
		}
		if (taskList == null) {
			taskList = new DownloadTaskList();
		}

		// A missing State reads as "0". A value that is not a number keeps STATE_WAIT.
		int state = DownloadTask.STATE_WAIT;
		try {
			state = Integer.parseInt(getExtra(bundle, "State", "0").trim());
		} catch (NumberFormatException e) {
		}

		// 已在列表中：暂停、出错的重新等待下载；完成的只提示，除非记录已删除(State 0)而重新下载
		DownloadTask oldTask = taskList.findTask(title);
		if (oldTask != null) {
			// A listed task that has not finished is queued again through addWait. A finished one
			// with an incoming State of STATE_COMPLETE is only reported. Any other State drops the
			// finished task, so a new one fetches the file again.
			if (oldTask.getState() != DownloadTask.STATE_COMPLETE) {
				addWait(oldTask);
				return;
			}
			if (state == DownloadTask.STATE_COMPLETE) {
				tipToast(TIP_COMPLETE);
				return;
			}
			taskList.remove(oldTask);
		}

		DownloadTask task = new DownloadTask(this, this, this);
		task.setTitle(title);
		task.setUrl(url);
		task.setImageUrl(getExtra(bundle, "ImgUrl", ""));
		task.setType(getExtra(bundle, "Type", ""));
		task.setConnectType(getExtra(bundle, "ConnectType", "0"));
		task.setLocalPath(getExtra(bundle, "Local_Path", ""));

		// State 3: 数据库中已有记录。文件完整则只提示，否则按记录和本地文件大小续传
		if (state == DownloadTask.STATE_COMPLETE && task.readInfo()) {
			long localSize = DownloadFile.getFileSize(this, task.getLocalPath(), task.getTitle());
			if (task.getState() == DownloadTask.STATE_COMPLETE && task.getFileSize() > 0
					&& localSize >= task.getFileSize()) {
				tipToast(TIP_COMPLETE);
				return;
			}
			// The byte count on disk overrides the stored count, so resuming starts where the file
			// actually ends.
			task.put("Downloaded_Size", String.valueOf(localSize));
		}
		queueTask(task);
	}

	/**
	 * 暂停任务(已完成的不处理)
	 * 
	 * @param task
	 */
	public void taskPause(DownloadTask task) {
		if (task.getState() != DownloadTask.STATE_COMPLETE) {
			task.pause();
		}
	}

	/**
	 * 任务重新等待下载，有空闲时立即开始(下载中或已完成的不处理)
	 * 
	 * @param task
	 */
	public void addWait(DownloadTask task) {
		int state = task.getState();
		// A task that is already waiting is not reset, but startWaitTasks still runs, so it starts
		// at once if a slot is free.
		if (state == DownloadTask.STATE_START || state == DownloadTask.STATE_COMPLETE) {
			return;
		}
		if (state != DownloadTask.STATE_WAIT) {
			task.taskWait();
		}
		startWaitTasks();
	}

	/**
	 * 删除任务：停止下载，删除数据库记录和文件，并从列表中移除
	 * 
	 * @param task
	 */
	public void taskDelete(DownloadTask task) {
		task.remove();
		// Reads the static field once, so a null assigned between the check and the call cannot be
		// used. startWaitTasks then fills the freed slot.
		DownloadTaskList list = taskList;
		if (list != null) {
			list.remove(task);
		}
		startWaitTasks();
	}

	/**
	 * 下载线程结束：开始等待中的任务，并通知客户端
	 */
	public void endRun(DownloadTask task) {
		// The slot is refilled before clients hear of the end, so their refresh also sees the next
		// task in STATE_START.
		startWaitTasks();
		notifyProgress(task.getId());
	}

	/**
	 * 下载完成：任务留在列表中，由 endRun 通知客户端
	 */
	public void taskComplete(DownloadTask task) {
	}

	/**
	 * 把数据库中一条未完成的记录加入下载列表
	 */
	public void addTask(Cursor cursor) {
		DownloadTask task = new DownloadTask(this, this, this);
		// Null columns are skipped, so the task keeps its defaults for them.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String value = cursor.getString(i);
			if (value != null) {
				task.put(cursor.getColumnName(i), value);
			}
		}
		// Finished records are ignored. For the others, the size comes from the local file, and
		// queueTask drops titles already in the list.
		if (task.getState() != DownloadTask.STATE_COMPLETE) {
			task.put("Downloaded_Size",
					String.valueOf(DownloadFile.getFileSize(this, task.getLocalPath(), task.getTitle())));
			queueTask(task);
		}
	}

	/**
	 * 进度变化，通知客户端
	 */
	public void feedBack(int taskId) {
		notifyProgress(taskId);
	}

	/**
	 * 在主线程显示提示
	 */
	public void tipToast(final String text) {
		// Download threads call this, so the toast is posted to the main looper.
		mHandler.post(new Runnable() {
			public void run() {
				Common.setToastHint(DownloadService.this, text);
			}
		});
	}

	/**
	 * 任务设为等待并加入列表(同名任务已在列表中则忽略)，然后开始下载
	 */
	private void queueTask(DownloadTask task) {
		if (taskList == null) {
			taskList = new DownloadTaskList();
		}
		DownloadTaskList list = taskList;
		// The same lock is used by startWaitTasks and exitDownloadTaskList. Two requests for one
		// title cannot both pass the findTask check, and a task cannot be added while the list is
		// being counted or stopped.
		synchronized (list) {
			if (list.findTask(task.getTitle()) != null) {
				return;
			}
			task.taskWait(); // 保存记录，取得任务ID
			list.add(task);
		}
		startWaitTasks();
		notifyProgress(task.getId());
	}

	/**
	 * 按顺序开始等待中的任务，直到下载中的任务数达到 DOWNLOAD_THREAD_NUMBER
	 */
	private static void startWaitTasks() {
		DownloadTaskList list = taskList;
		if (list == null) {
			return;
		}
		// Example with a limit of 2 and states [START, WAIT, WAIT, PAUSE]: the first pass counts
		// 1, the second starts task 2 and breaks before task 3. Holding the lock stops two ending
		// threads from filling the same free slot.
		synchronized (list) {
			int running = 0;
			for (DownloadTask task : list) {
				if (task.getState() == DownloadTask.STATE_START) {
					running++;
				}
			}
			for (DownloadTask task : list) {
				if (running >= DownloadTask.DOWNLOAD_THREAD_NUMBER) {
					break;
				}
				// 上一个线程尚未结束时 taskStart 返回 false，线程结束后由 endRun 再开始
				if (task.getState() == DownloadTask.STATE_WAIT && task.taskStart()) {
					running++;
				}
			}
		}
	}

	/**
	 * 通知所有客户端任务进度变化。各下载线程的通知串行执行；回调中再次触发的通知忽略
	 * 
	 * @param taskId
	 *            任务ID
	 */
	private void notifyProgress(int taskId) {
		// Calls from all download threads and the main thread wait here, so clients receive one
		// notification at a time.
		synchronized (mBroadcastLock) {
			if (mBroadcasting) {
				return;
			}
			mBroadcasting = true;
			try {
				int n = mCallbacks.beginBroadcast();
				try {
					for (int i = 0; i < n; i++) {
						try {
							// A failing client is logged and skipped, so the rest still hear.
							mCallbacks.getBroadcastItem(i).andtionProgress(taskId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} finally {
					// Must always pair with beginBroadcast, even when a callback throws.
					mCallbacks.finishBroadcast();
				}
			} finally {
				mBroadcasting = false;
			}
		}
	}

	/**
	 * 读取参数，不区分类型(Type 可能是 String 或 int)
	 */
	private static String getExtra(Bundle bundle, String key, String defValue) {
		Object value = bundle.get(key);
		// An int extra 5 becomes "5", and a missing key gives the default.
		return value == null ? defValue : String.valueOf(value);
	}

	/**
	 * 客户端注册、注销回调
	 */
	private final ITaskBinder.Stub mBinder = new ITaskBinder.Stub() {
		public void registerCallback(ITaskCallback cb) {
			if (cb != null) {
				mCallbacks.register(cb);
			}
		}

		public void unregisterCallback(ITaskCallback cb) {
			if (cb != null) {
				mCallbacks.unregister(cb);
			}
		}
	};

	/**
	 * 下载任务列表(线程安全，遍历时可增删)
	 */
	public static class DownloadTaskList extends CopyOnWriteArrayList<DownloadTask> {
		private static final long serialVersionUID = -4913276544081355012L;

		/**
		 * 停止所有未完成的任务(已完成的保持完成状态)
		 */
		public void exitDownloadTaskList() {
			// 持有列表锁，停止过程中不会开始新的任务
			synchronized (this) {
				// The loop runs over a snapshot of the copy-on-write list. Finished tasks are not
				// stopped, so they keep STATE_COMPLETE.
				for (DownloadTask task : this) {
					if (task.getState() != DownloadTask.STATE_COMPLETE) {
						task.stop();
					}
				}
			}
		}

		/**
		 * 按标题查找任务
		 */
		DownloadTask findTask(String title) {
			for (DownloadTask task : this) {
				// The first task with an equal title wins. A null title matches nothing.
				if (title != null && title.equals(task.getTitle())) {
					return task;
				}
			}
			return null;
		}
	}
}
