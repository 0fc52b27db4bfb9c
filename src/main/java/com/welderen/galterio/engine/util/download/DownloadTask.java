/*
 * One download job whose fields (id, URL, title, type, state, sizes, path) live in the DataEntity
 * map under string keys and are saved to the database on state changes and progress updates.
 * taskStart moves a waiting task to started, builds a DownloadFile, a DownloadEngine and a
 * PactListRun, and hands itself to that runner. run then resumes from the size on disk, connects,
 * picks the storage directory from the type, opens the file and streams the body. pause, stop and
 * taskWait set their state and tear down the engine and file, while run's finally always reports
 * through complete and TaskInterface.endRun.
 */
package com.welderen.galterio.engine.util.download;

import android.content.Context;
import android.database.Cursor;

import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.download.db.DownDBModel;
import com.welderen.galterio.engine.util.interfaces.PactListRun;
import com.welderen.galterio.engine.util.interfaces.RunInterface;
import com.welderen.galterio.engine.util.service.DownloadService;

/**
 * 下载任务处理类
 */
public class DownloadTask extends DataEntity implements RunInterface, DEInterface {

	private static final long serialVersionUID = 3085427199566429379L;
	/**
	 * 等待下载状态
	 */
	public static final int STATE_WAIT = 0;
	/**
	 * 开始下载状态
	 */
	public static final int STATE_START = 1;
	/**
	 * 暂停下载状态
	 */
	public static final int STATE_PAUSE = 2;
	/**
	 * 完成下载状态
	 */
	public static final int STATE_COMPLETE = 3;
	/**
	 * 错误下载状态
	 */
	public static final int STATE_ERROR = 4;

	/**
	 * 停止下载状态
	 */
	public static final int STATE_STOP = 5;

	/**
	 * Static, so every task shares the context passed by the most recently constructed one.
	 */
	private static Context mContext = null;
	/**
	 * 下载任务接口
	 */
	private TaskInterface taskInterface = null;
	/**
	 * 下载反馈接口
	 */
	private FeedbackInterface feedbackInterface = null;
	private PactListRun pactListRun = null;
	private DownloadEngine de = null;
	private DownloadFile file = null;
	/**
	 * Cached display string from getFileSizeUnits, set only once a positive size has been
	 * formatted.
	 */
	private String fileSize = null;
	/** 下载线程数量 **/
	public static final int DOWNLOAD_THREAD_NUMBER = 3;
	/** 路径类型,系统下载目录 **/
	public static final int DOWNLOAD_PATH_SYSTEM = 101;
	/** 路径类型,SDcard下载目录 **/
	public static final int DOWNLOAD_PATH_SDCARD = 102;

	/** 下载优先级,普通 **/
	public static final int TYPE_PRIORITY_GENERAL = 1;
	/** 下载优先级,高 **/
	public static final int TYPE_PRIORITY_HIGH = 2;

	/** 线程控制 **/
	public Object object = null;

	/**
	 * 创建Download Task
	 * 
	 * @param context
	 */
	public DownloadTask(Context context) {
		mContext = context;
	}

	/**
	 * 创建Download Task
	 * 
	 * @param context
	 *            上下文
	 * @param taskInterface
	 *            下载任务接口
	 * @param feedbackInterface
	 *            下载反馈接口
	 */
	public DownloadTask(Context context, TaskInterface taskInterface, FeedbackInterface feedbackInterface) {
		// Seeds every key with a default so the getters find a value; the one-argument constructor
		// skips this, along with both interfaces and the lock object.
		mContext = context;

		put("_id", 0);
		put("ImgUrl", ""); // 视频封面
		put("Title", ""); // 标题
		put("Url", ""); // 视频下载地址
		put("Type", ""); // 类型:（103铃声，104mv）
		put("State", ""); // 状态
		put("Size", ""); // 视频大小
		put("Downloaded_Size", ""); // 已经下载的大小
		put("Local_Path", ""); // 本地文件下载路径

		this.taskInterface = taskInterface;
		this.feedbackInterface = feedbackInterface;

		object = new Object();
	}

	/**
	 * 一般任务的开始
	 */
	public void start() {
	}

	/**
	 * 一般任务的分线程开始
	 */
	public void run() {
		de.setConnectionType(1); // 设置联网类型
		try {
			// Bytes already on disk decide the resume offset; if they cover a known total, the
			// early return still passes through finally, which marks the task complete.
			long localFileSize = DownloadFile.getFileSize(mContext, getLocalPath(), getTitle());
			if (localFileSize > 0) {
				setDownloadSize(localFileSize);// 设置已下载文件大小
				if (getDownloadSize() >= getFileSize() && getFileSize() > 0) {
					return; // 已下载完成, 由finally结束任务
				}
			}
			// The Range is built from the stored downloaded and total sizes; a connect failure
			// becomes an exception so that error and the finally block handle it.
			if (de.getConnected(getUrl(), getDownloadSize(), getFileSize(), getConnectType()) == -1) {
				throw new Exception("Download Connection Error !!!");
			}
			file.setFileName(getTitle()); // 设置文件名
			// Type codes are stored as strings, so the numeric path constants are compared through
			// String.valueOf; unknown types fall back to the same directory as the SD-card type.
			if (String.valueOf(DOWNLOAD_PATH_SDCARD).equals(getType())) {
				setLocalPath("/sdcard/OWVideoDownloads"); // 设置本地存储目录
				file.setLocalPath("/sdcard/OWVideoDownloads");
			} else if ("103".equals(getType())) {
				setLocalPath("/sdcard/OWVideoDownloads/RINGING"); // 设置本地存储目录(铃声)
				file.setLocalPath("/sdcard/OWVideoDownloads/RINGING");
			} else if ("104".equals(getType())) {
				setLocalPath("/sdcard/OWVideoDownloads/MV"); // 设置本地存储目录(MV)
				file.setLocalPath("/sdcard/OWVideoDownloads/MV");
			} else if (String.valueOf(DOWNLOAD_PATH_SYSTEM).equals(getType())) {
				setLocalPath(mContext.getFilesDir().getPath()); // 设置本地存储目录(系统下载目录, 应用私有)
				file.setLocalPath(getLocalPath());
			} else {
				setLocalPath("/sdcard/OWVideoDownloads"); // 设置本地存储目录
				file.setLocalPath("/sdcard/OWVideoDownloads");
			}
			// Must follow getConnected, since it reads the response and sets the size bound used
			// by startDownload; below 1 covers both a failed response and an unknown length.
			int fileSize = de.getFileSize(); // 获取文件大小
			if (fileSize < 1) {
				throw new Exception("Download for file failed !!!");
			}
			setFileSize(fileSize); // 设置文件大小
			// The saved size becomes the write offset so the file continues where it left off; 0
			// makes creatFile discard any old content.
			file.setSaveFileSize(getDownloadSize());
			file.setLocalPath(getLocalPath()); // 设置本地存储目录
			if (!file.creatFile()) {// 创建本地文件
				throw new Exception("Failed to create file !!!");
			}
			de.startDownload(this, file); // 开始下载
		} catch (Exception e) {
			e.printStackTrace();
			error(); // 下载错误
		} finally {
			if (de != null) {
				de.disConnected();
			}
			if (file != null) {
				file.close();
			}
			// Clearing these fields lets taskStart accept the task again once its state is back to
			// waiting.
			pactListRun = null;
			de = null;
			file = null;
			System.gc();
			complete(); // 下载任务结束
		}
	}

	/**
	 * 下载出错
	 */
	private void error() {
		// Pause, stop and wait have already torn down the connection, so a failure they caused is
		// not reported as an error.
		if (getState() != DownloadTask.STATE_PAUSE && getState() != DownloadTask.STATE_STOP
				&& getState() != DownloadTask.STATE_WAIT) {
			setState(DownloadTask.STATE_ERROR);

			if (!DownloadService.getDownAPK()) {
				feedbackInterface.tipToast("下载失败!");
			}
		}
	}

	/**
	 * 下载任务结束
	 */
	private void complete() {
		// Marked complete only when a positive total is reached; either way endRun is called, so
		// the owner always learns that the run ended.
		if (getFileSize() > 0 && getFileSize() <= getDownloadSize()) {
			setState(DownloadTask.STATE_COMPLETE);

			taskInterface.taskComplete(this);

			if (!DownloadService.getDownAPK()) {
				feedbackInterface.tipToast("文件已经下载完毕!");
			}
		}
		taskInterface.endRun(this);
	}

	/**
	 * 设置下载状态为等待
	 */
	public void taskWait() {
		setState(DownloadTask.STATE_WAIT);

		if (de != null) {
			de.disConnected();
			de = null;
		}

		if (file != null) {
			file.close();
			file = null;
		}
	}

	/**
	 * 开始下载
	 */
	public boolean taskStart() {
		// Starts only from the waiting state with no leftover engine, file or runner, so a second
		// call while running returns false.
		if (pactListRun == null && de == null && file == null && getState() == STATE_WAIT) {
			setState(DownloadTask.STATE_START);

			file = new DownloadFile(mContext);
			de = new DownloadEngine(mContext);
			pactListRun = new PactListRun();
			pactListRun.execute(this);

			return true;
		}

		return false;
	}

	/**
	 * 暂停
	 */
	public void pause() {
		setState(DownloadTask.STATE_PAUSE);

		if (de != null) {
			de.disConnected();
			de = null;
		}

		if (file != null) {
			file.close();
			file = null;
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		setState(DownloadTask.STATE_STOP);

		if (de != null) {
			de.disConnected();
			de = null;
		}

		if (file != null) {
			file.close();
			file = null;
		}
	}

	/**
	 * 删除下载
	 */
	public void remove() {
		// Pausing first closes the file and connection before the database row and local file are
		// deleted.
		pause();

		DownDBModel downDB = new DownDBModel(mContext);
		downDB.deleteDownloadTask(this);
		downDB.close();

		DownloadFile.delete(mContext, getLocalPath(), getTitle());
	}

	/**
	 * 设置已下载文件大小
	 * 
	 * @param currentSize
	 *            当前下载文件大小
	 */
	public void setDownloadSize(long currentSize) {
		// A zero never overwrites a positive recorded size, so progress cannot fall back to 0;
		// accepted values are pushed to the feedback listener and saved.
		if (!(currentSize == 0 && getDownloadSize() > 0)) {
			put("Downloaded_Size", String.valueOf(currentSize));

			feedbackInterface.feedBack(getId());
			saveInfo();
		}
	}

	/**
	 * 设置已下载文件大小
	 * 
	 * @param currentSize
	 *            当前下载文件大小
	 */
	public void setDownloadedSize(long currentSize) {
		// Same zero rule, but without notifying the listener or writing to the database.
		if (!(currentSize == 0 && getDownloadSize() > 0)) {
			put("Downloaded_Size", String.valueOf(currentSize));
		}
	}

	/**
	 * 获取已下载文件大小
	 * 
	 * @return
	 */
	public long getDownloadSize() {
		long downloadedSize = getLong("Downloaded_Size");

		return downloadedSize > 0 ? downloadedSize : 0;
	}

	/**
	 * 设置下载当前状态
	 * 
	 * @param state
	 *            当前状态
	 */
	public void setState(int state) {
		put("State", String.valueOf(state));

		saveInfo();
	}

	/**
	 * 设置文件大小
	 * 
	 * @param total
	 *            文件总大小
	 */
	public void setFileSize(long total) {
		// Notifies the listener but does not save; the size reaches the database with the next
		// saveInfo call.
		put("Size", String.valueOf(total));

		feedbackInterface.feedBack(getId());
	}

	/**
	 * 设置文件大小
	 * 
	 * @param total
	 *            文件总大小
	 */
	public void setDownloadedFileSize(long total) {
		put("Size", String.valueOf(total));
	}

	/**
	 * 设置本地保存路径
	 * 
	 * @param localPath
	 *            本地保存路径
	 */
	public void setLocalPath(String localPath) {
		put("Local_Path", localPath);
	}

	/**
	 * 设置视频封面
	 * 
	 * @param imgUrl
	 *            封面路径
	 */
	public void setImageUrl(String imgUrl) {
		put("ImgUrl", imgUrl);
	}

	/**
	 * 设置文件名
	 * 
	 * @param title
	 *            文件名
	 */
	public void setTitle(String title) {
		put("Title", title);
	}

	/**
	 * 设置文件类型
	 * 
	 * @param type
	 *            文件类型
	 */
	public void setType(String type) {
		put("Type", String.valueOf(type));
	}

	/**
	 * 设置联网类型
	 * 
	 * @param connectType
	 *            联网类型
	 */
	public void setConnectType(String connectType) {
		put("ConnectType", connectType);
	}

	/**
	 * 设置下载路径
	 * 
	 * @param url
	 *            下载路径
	 */
	public void setUrl(String url) {
		put("Url", url);
	}

	/**
	 * 保存信息到数据库
	 */
	public void saveInfo() {
		DownDBModel downDB = new DownDBModel(mContext);
		downDB.saveDownloadInfo(this);
		downDB.close();
	}

	/**
	 * 获取下载文件大小
	 * 
	 * @return
	 */
	public long getFileSize() {
		long fileSize = getLong("Size");

		return fileSize > 0 ? fileSize : 0;
	}

	/**
	 * 获取格式化后的文件大小
	 * 
	 * @return
	 */
	public String getFileSizeUnits() {
		if (fileSize != null) {
			return fileSize;
		}

		// The byte count divided by 1024 gives kb, or is divided again by 1024 once it reaches
		// 1024 for mb: 512000 gives "500.0 kb" and 3145728 gives "3.0 mb", rounded to two
		// decimals.
		float f = 1024;
		float mDownloadLen = new Float(getString("Size"));
		String mTempUnits;

		mDownloadLen = mDownloadLen / f;
		if (mDownloadLen < f) {
			mTempUnits = " kb";
		} else {
			mTempUnits = " mb";
			mDownloadLen = mDownloadLen / f;
		}

		mDownloadLen = Math.round(mDownloadLen * 100) / 100f;
		// A zero result is returned but not cached, so it is recomputed on the next call.
		if (mDownloadLen > 0) {
			fileSize = mDownloadLen + mTempUnits;
		}
		return mDownloadLen + mTempUnits;
	}

	/**
	 * 获取任务唯一的ID
	 * 
	 * @return
	 */
	public int getId() {
		return getInt("_id");
	}

	/**
	 * 获取本地文件保存路径
	 * 
	 * @return
	 */
	public String getLocalPath() {
		return getString("Local_Path");
	}

	/**
	 * 获取文件名
	 * 
	 * @return
	 */
	public String getTitle() {
		return getString("Title");
	}

	/**
	 * 获取视频封面
	 * 
	 * @return
	 */
	public String getImageUrl() {
		return getString("ImgUrl");
	}

	/**
	 * 获取下载任务的状态
	 * 
	 * @return
	 */
	public int getState() {
		return getInt("State");
	}

	/**
	 * 获取文件类型
	 * 
	 * @return
	 */
	public String getType() {
		return getString("Type");
	}

	/**
	 * 获取联网类型
	 * 
	 * @return
	 */
	public String getConnectType() {
		return getString("ConnectType");
	}

	/**
	 * 获取下载路径
	 * 
	 * @return
	 */
	public String getUrl() {
		return getString("Url");
	}

	/**
	 * 设置Task唯一ID
	 * 
	 * @param id
	 *            唯一ID
	 */
	public void setId(int id) {
		put("_id", String.valueOf(id));
	}

	/**
	 * 从数据库中读取下载信息
	 * 
	 * @return
	 */
	public boolean readInfo() {
		DownDBModel downDB = new DownDBModel(mContext);
		boolean b = downDB.getDownloadItem(this);
		downDB.close();

		return b;
	}

	/**
	 * 下载任务接口
	 */
	public interface TaskInterface {
		/**
		 * 结束线程
		 * 
		 * @param mDownloadTask
		 *            线程
		 */
		void endRun(DownloadTask mDownloadTask);

		/**
		 * 增加Task到下载列表
		 * 
		 * @param mCursor
		 *            数据库
		 */
		void addTask(Cursor mCursor);

		/**
		 * 完成下载任务
		 * 
		 * @param mDownloadTask
		 *            下载任务
		 */
		void taskComplete(DownloadTask mDownloadTask);
	}
}
