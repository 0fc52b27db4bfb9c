/*
 * Runs the startup screen: it shows a cached or bundled logo, empties several cached tables, works
 * out the installed version and starts a login request whose outcome arrives in taskComplete. A
 * successful login stores the user id, refreshes the logo and either enters the main tabs through
 * the "android.intent.action.tab1" action or offers an update. Accepting the update queues a
 * download through DownloadServiceApp. Progress comes back through the ServiceConnect callback,
 * which posts text to the Handler and, on completion, saves the new version and hands the package
 * to the installer. The installer's return lands in onActivityResult, and the back key stops the
 * download service and ends the process.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.galterio.engine.util.download.DownloadTask;
import com.welderen.galterio.engine.util.download.db.DownDBModel;
import com.welderen.galterio.engine.util.service.DownloadService;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.LoginProtocol;
import com.galterio.cloudy.app.engine.data.TaskParam;
import com.galterio.cloudy.app.engine.data.UpdateUrlProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.engine.net.ProcessNotifyInterface;
import com.galterio.cloudy.app.engine.net.ServerTask;
import com.galterio.cloudy.app.engine.service.ApkProvider;
import com.galterio.cloudy.app.engine.service.DownloadServiceApp;
import com.galterio.cloudy.app.engine.service.ImageLoadService;
import com.galterio.cloudy.app.engine.service.ServiceConnect;
import com.galterio.cloudy.app.engine.tools.Chanlle_PushSharePreference;
import com.galterio.cloudy.app.engine.tools.Const;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.engine.tools.ImageLoader;
import com.galterio.cloudy.app.engine.tools.PushSharePreference;

public class ISplashActivity extends Activity implements
		ProcessNotifyInterface {

	private TextView mInfoTextView = null; // 登陆提示信息
	/**
	 * Download task matched by updateAndtionProgress on url and system path type; once found it is
	 * kept, so later callbacks only follow this one task.
	 */
	private DownloadTask task = null;
	/**
	 * Checked before the Handler acts on any message and in openMainActivity, where false ends the
	 * download service instead of opening the main tabs.
	 */
	private boolean isShow = true;
	/**
	 * Handler message codes; SETUP_STATE is instead the request code for the installer, so
	 * onActivityResult can recognise its return.
	 */
	private final int UPDATE_THE_CLIENT_TIPS = 31;
	private final int REFRESH_TEXT_PROMPTS = 30; // 事件ID
	private final int DOWNLOAD_ERROR = 29;
	private final int SETUP_STATE = 28;
	private String updateVersion = new String();
	/**
	 * Set from the server's latestURL when the user accepts the update; used both as the download
	 * Url and to find the task in the progress callback.
	 */
	private String url = null;
	private String imgUrl = null;
	/**
	 * One-shot flags, so repeated STATE_COMPLETE or STATE_ERROR callbacks for the same task
	 * install or report only once.
	 */
	private boolean isOpen = true;
	private boolean isError = true;
	/**
	 * Locally known version, compared with the server's latestVersion; newVersion holds that
	 * server value until the download completes.
	 */
	private String version = null;
	private String newVersion = null;
	private PushSharePreference preference;
	private Chanlle_PushSharePreference chanllePushSharePreference;

	Context mContext;
	ImageLoader mConverImageLoader;
	ImageView img_Logo;
	/**
	 * Title of the update download; the same string selects the download record deleted on back,
	 * on install and on download error.
	 */
	private final String clientName = "yunzhongjuchang.apk";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_splash);
		mContext = this;
		preference = new PushSharePreference(this);
		chanllePushSharePreference = new Chanlle_PushSharePreference(this);
		// initParam looks up views, so it must run after setContentView.
		initParam();
		loadData();

		// 启动服务绑定事件
		serviceConnect.creat();
		// 启动下载APK服务
		DownloadServiceApp.startService(this, null);
		// 启动图片下载服务
		ImageLoadService.startService(this, null);

	}

	/**
	 * Binds the views, shows the logo, reads the version, then empties six cached tables through
	 * one DB operator that is closed afterwards.
	 */
	private void initParam() {
		img_Logo = (ImageView) findViewById(R.id.splash_logo);
		// 登陆提示信息
		mInfoTextView = (TextView) findViewById(R.id.login_data_loading);

		// 加载本地数据
		loadLocalData();
		// 加载版本
		loadVersion();
		// 清除数据库
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		mDb.deleteAll("LoginTable");
		mDb.deleteAll("GetSlidesTable");
		mDb.deleteAll("GetVideoListTable");
		mDb.deleteAll("GetChannelVideoListTable");
		mDb.deleteAll("HotkeywordsTable");
		mDb.deleteAll("VideoFilesTable");
		mDb.close();
	}

	/**
	 * Shows the icon URL that taskComplete saved on an earlier launch; with no saved row or an
	 * empty URL, the bundled start drawable is used instead.
	 */
	private void loadLocalData() {

		mConverImageLoader = new ImageLoader(this);
		DBOperatorInterface dbUpdateIcon = DBFactory.NewDbOperator(this);
		UpdateUrlProtocol info = dbUpdateIcon.getLocalUpdateUrl();
		dbUpdateIcon.close();
		if (info != null && !TextUtils.isEmpty(info.updateUrl)) {
			img_Logo.setTag(info.updateUrl);
			mConverImageLoader.DisplayImage(info.updateUrl, this, img_Logo);
		} else {
			img_Logo.setBackgroundResource(R.drawable.start);
		}
	}

	/**
	 * Writes to the private "version" preferences; commit writes synchronously. Called with
	 * newVersion when a download completes and with version after the installer returns 0.
	 */
	private void saveVersion(String version) {
		SharedPreferences sharePre = getSharedPreferences("version", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.putString("version", version);
		editor.commit();
	}

	/**
	 * Returns "" when nothing has been stored yet.
	 */
	private String getVersion() {
		SharedPreferences ppPreferences = getSharedPreferences("version", Context.MODE_PRIVATE);
		return ppPreferences.getString("version", "");
	}

	/**
	 * With nothing stored, getVersion gives "", so the installed package's versionName is used; if
	 * even that lookup fails, version stays "", which differs from any non-empty latestVersion and
	 * so always leads to the update prompt.
	 */
	private void loadVersion() {

		version = getVersion();
		if (version == null || version.length() <= 0) {
			try {
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
				version = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				version = "";
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载初始化数据
	 */
	private void loadData() {
		// Parameters are the task type, then 0; NetManager.currentTask is static and is what
		// taskComplete reads to tell the login reply from the update download.
		TaskParam taskInfo = new TaskParam();
		NetManager.currentTask = NetManager.iType_Task_Login;
		taskInfo.addParam(NetManager.currentTask);
		taskInfo.addParam(0);
		ServerTask mTask = new ServerTask(this, this, false);
		mTask.execute(taskInfo);
	}

	/**
	 * ProcessNotifyInterface callbacks; this screen always reports 0 and ignores progress text.
	 */
	public int getTaskCompleteResult() {
		return 0;
	}

	public void setProcessText(String msg) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// Only the first press acts, not key repeats; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 如果下载服务开启的关闭服务，删除列表中未下载完成的项
			DownloadServiceApp.endService(this);
			DownDBModel db = new DownDBModel(mContext);
			db.deleteDbTableRecord("downloadTable",
					"Title=?",
					new String[] { clientName });
			db.close();

			ActivityManager am = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(mContext.getPackageName());
			am.killBackgroundProcesses(mContext.getPackageName());
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.galterio.cloudy.app.engine.net.ProcessNotifyInterface#taskComplete(int)
	 */
	public void taskComplete(final int result) {
		// 结果不为空的情况下进入到各自不同的界面
		if (result != NetManager.RES_ERROR
				&& result != NetManager.CONNECT_ERROR
				&& result != NetManager.DATA_ERROR
				&& result != NetManager.CANCEL_TASK
				&& result != NetManager.RES_CANCEL) {
			// Every result except the five error and cancel codes counts as success, and
			// currentTask decides which request it answers; the login reply is read back from the
			// database rather than from result.
			if (NetManager.currentTask == NetManager.iType_Task_Login) {
				DBOperatorInterface db = DBFactory.NewDbOperator(this);
				final LoginProtocol loginEntigy = db.getLoginData();
				db.close();
				// With no stored login data nothing further happens and the splash stays on
				// screen.
				if (loginEntigy != null) {
					newVersion = loginEntigy.latestVersion;

					// A result of "1" continues, "0" shows the server-error alert, and any other
					// value does nothing.
					if (!TextUtils.isEmpty(loginEntigy.result)
							&& "1".equals(loginEntigy.result)) {

						// 保存userid参数
						if (!TextUtils.isEmpty(loginEntigy.userID)) {

							// 如果为默认值表示用户第一登陆，还没有保存userID到本地；
							if (preference.getUserid().equals(
									"000")) {
								// 保存userid参数
								preference.saveUserid(loginEntigy.userID);
								// Const.userID is set only when the first store still held the
								// "000" default; the second store is checked and written on its
								// own, so each store receives the id once.
								Const.userID = loginEntigy.userID;
								System.out.println("保存下来的userID:"
										+ Const.userID);

							}
							if (chanllePushSharePreference.getUserid().equals(
									"000")) {
								// 保存userid参数

								chanllePushSharePreference
										.saveUserid(loginEntigy.userID);
								System.out.println("保存下来的userID:"
										+ Const.userID);
							}

						}

						// 更新图标
						if (!IUtil.isNullOrEmpty(loginEntigy.iconUrl)) {
							img_Logo.setTag(loginEntigy.iconUrl);
							mConverImageLoader.DisplayImage(loginEntigy.iconUrl,
									this, img_Logo);
							DBOperatorInterface dbUpdateIcon = DBFactory
									.NewDbOperator(this);
							dbUpdateIcon
									.deleteAll("UpdateLocalUrl");
							dbUpdateIcon.saveLocalUpdateUrl(loginEntigy.iconUrl);
							dbUpdateIcon.close();

						}

						// 当前版本号与服务器版本号不想等的情况下提示更新客户端
						if (!IUtil
								.isNullOrEmpty(loginEntigy.latestVersion)
								&& (version != null && !version
										.equals(loginEntigy.latestVersion))) {
							new AlertDialog.Builder(mContext)
									.setMessage(R.string.updateornot)
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int whichButton) {
													// url and imgUrl are captured only when Yes is
													// pressed, just before startDownloadService reads
													// them.
													url = loginEntigy.latestURL;
													imgUrl = loginEntigy.iconUrl;
													System.out
															.println("loginEntigy.updateUrl:"
																	+ url);
													System.out
															.println("loginEntigy.iconUrl:"
																	+ imgUrl);
													startDownloadService();

												}
											}).setNeutralButton("否", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											startActivity(new Intent("android.intent.action.tab1"));
											finish();
										}
									})
									.create().show();

						} else { // 进入客户端
							startActivity(new Intent("android.intent.action.tab1"));
							finish();
						}
					} else if (!TextUtils.isEmpty(loginEntigy.result)
							&& "0".equals(loginEntigy.result)) {
						IUtil.showAlertView(mContext,
								mContext.getString(R.string.alert_connectserver_error));
					}
				}

			} else if (NetManager.currentTask == NetManager.iType_Task_UpdateApk) {

				// The update download finished through ServerTask; install the file named by
				// Const.updateApkName.
				IUtil.showToastHint(mContext, "下载成功");

				setupApk(Const.updateApkName);
			}
		} else {
			// Any failure code ends up in a dialog whose only button ends the process.
			new AlertDialog.Builder(mContext)
					.setMessage(mContext.getString(R.string.alert_connect_error))
					.setNegativeButton("返 回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									// 正常退出系统
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
									System.exit(0);
									d.dismiss();
									return;
								}
							}).show();
		}

	}

	/**
	 * 启动下载APK的服务
	 */
	public void startDownloadService() {
		// The Bundle keys Type, Title, Url, ImgUrl and State describe the queued task; url must
		// already be set, because the progress callback matches tasks by it.
		DownloadServiceApp.setDownLoadAPK(true);
		Bundle mBundle = new Bundle();
		mBundle.putInt("Type", DownloadTask.DOWNLOAD_PATH_SYSTEM);
		mBundle.putString("Title", clientName);
		mBundle.putString("Url", url);
		mBundle.putString("ImgUrl", imgUrl);
		mBundle.putInt("State", DownloadTask.STATE_WAIT);
		DownloadServiceApp.startService(this, mBundle);
	}

	// 安装程序的apk
	private void setupApk(String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 安装包在应用私有目录中, 经ApkProvider只读交给安装程序
		Uri uri = ApkProvider.getUri(url);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Without this flag the installer cannot open the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Started for a result so the return arrives in onActivityResult under SETUP_STATE; the
		// download record below is deleted whatever the install outcome.
		startActivityForResult(intent, SETUP_STATE);

		// 删除DB中的下载记录
		DownDBModel db = new DownDBModel(mContext);
		db.deleteDbTableRecord("downloadTable",
				"Title=?", new String[] { clientName });
		db.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SETUP_STATE: // 安装返回
			// Only resultCode 0 saves the version and enters the main tabs; any other code leaves
			// the splash showing.
			if (0 == resultCode) {
				// 保存版本号供以后对比用
				saveVersion(version);
				startActivity(new Intent("android.intent.action.tab1"));
				finish();
			}
			break;
		}
	}

	// 添加快捷方式
	private void addShortcut() {

		// 快捷方式指向程序的初始页面
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);

		// The shortcut targets this activity by package name plus "." and its local class name,
		// and the request is sent to the launcher as a broadcast.
		ComponentName comp = new ComponentName(this.getPackageName(), "."
				+ this.getLocalClassName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(Intent.ACTION_MAIN).setComponent(comp));

		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				this, R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		sendBroadcast(shortcut);

	}

	// 判断快捷方式是否存在
	private boolean judgeShoutcutInstalled(Context context) {
		boolean isInstallShortcut = false;
		ContentResolver cr = context.getContentResolver();
		String AUTHORITY = "com.android.launcher.settings";
		Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		// Looks for a launcher favourite titled with app_name; true only when the cursor exists
		// and has at least one row.
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { getResources().getString(R.string.app_name) },
				null);

		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		return isInstallShortcut;

	}

	public void onStop() {

		if (serviceConnect != null) {
			// Unbinds the download service callback when the screen stops.
			serviceConnect.close();
		}

		super.onStop();
	}

	/**
	 * 消息回调 定时刷新数据信息
	 */
	private Handler handler = new Handler() {
		// Created on the main thread, so it runs there; updateAndtionProgress posts here to touch
		// views safely.
		public void handleMessage(Message msg) {
			if (isShow) {
				switch (msg.what) {
				case REFRESH_TEXT_PROMPTS:
					String text = msg.getData().getString("data");
					if (text != null) {
						mInfoTextView.setText(text);
					}
					break;
				case DOWNLOAD_ERROR:
					// Download failed: drop its record, then No finishes the splash and Yes opens
					// the main tabs.
					DownDBModel db = new DownDBModel(mContext);
					db.deleteDbTableRecord("downloadTable",
							"Title=?",
							new String[] { clientName });
					db.close();
					new AlertDialog.Builder(ISplashActivity.this).setTitle("")
							.setMessage("下载失败是否进入客户端?")
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg, int which) {
									finish();
								}
							}).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg, int which) {
									openMainActivity();

								}
							}).create().show();
					break;
				case UPDATE_THE_CLIENT_TIPS:
					new AlertDialog.Builder(ISplashActivity.this).setTitle("")
							.setMessage(" 是否更新客户端到" + updateVersion + "?")
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg, int which) {
									openMainActivity();
								}
							}).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg, int which) {
									// The download starts only with external storage mounted;
									// otherwise a toast is shown and the main tabs open.
									if (isExistSDCard()) {
										startDownloadService();
									} else {
										Toast.makeText(getBaseContext(),
												"更新失败，请先插入扩展卡！", Toast.LENGTH_LONG).show();
										openMainActivity();
									}

								}
							}).create().show();
					break;
				}
			}
		}
	};

	/**
	 * 进入主界面的方法
	 */
	private void openMainActivity() {
		if (isShow) {
			startActivity(new Intent("android.intent.action.tab1"));
			finish();
		} else {
			DownloadServiceApp.endService(ISplashActivity.this);
		}
	}

	/**
	 * 启动下载业务绑定服务
	 */
	private ServiceConnect serviceConnect = new ServiceConnect(this) {

		// BIND_AUTO_CREATE creates DownloadServiceApp if it is not running yet.
		@Override
		public void connectService(ServiceConnection mServiceConnection) {

			// 绑定 下载服务
			getBaseContext().bindService(
					new Intent(getBaseContext(), DownloadServiceApp.class),
					mServiceConnection, Context.BIND_AUTO_CREATE);

		}

		@Override
		public void updateAndtionProgress(String title) {

		}

		/**
		 * 更新数据
		 */
		@Override
		public void updateAndtionProgress(int id) {
			// Called with a task id on each progress change; ids of other tasks are ignored.
			long rate = 0;
			String progressTitle = null;
			if (task == null) {
				for (DownloadTask t : DownloadServiceApp.taskList) {
					if (t.getUrl().equals(url)) {
						// The type is stored as a string and parsed here; a non-numeric type would
						// throw NumberFormatException.
						if (Integer.parseInt(t.getType()) == DownloadTask.DOWNLOAD_PATH_SYSTEM) {
							task = t;
							break;
						}
					}
				}
			}

			if (task != null) {
				if (task.getId() == id) {
					switch (task.getState()) {
					case DownloadTask.STATE_START: // 下载中
						if (task.getFileSize() > 0) {
							// Example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25,
							// shown as "25% "; a file size of 0 yields 0 and avoids dividing by
							// zero.
							rate = (task.getDownloadSize() * 100) / task.getFileSize();
						} else {
							rate = 0;
						}
						rate = (rate > 0) ? rate : 0;
						progressTitle = getString(R.string.http_client_update) + " "
								+ rate + "% ";

						break;

					case DownloadTask.STATE_ERROR: // 下载出错
						if (isError) {
							isError = false;
							// The failed task is deleted and the APK flag cleared before the
							// Handler asks the user what to do.
							DownloadServiceApp.action.taskDelete(task);
							DownloadService.setDownLoadAPK(false);
							handler.sendEmptyMessage(DOWNLOAD_ERROR);
						}
						break;
					case DownloadTask.STATE_COMPLETE: // 下载完成

						if (isOpen) {
							isOpen = false;

							System.out
									.println("1111111111111111111111111111");
							// newVersion is saved before installing, so the next launch compares
							// the server against it; any exception from setupApk is caught and
							// only printed.
							saveVersion(newVersion);
							try {

								setupApk(task.getTitle());

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						break;
					}
					// 发送消息
					if (progressTitle != null) {
						// Only STATE_START produces text, so errors and completion never update
						// the label.
						sendMessage(progressTitle);
					}
				}
			}
		}
	};

	/**
	 * 给消息赋值
	 * 
	 * @param text
	 */
	private void sendMessage(String text) {
		// Wraps the text under key "data" in a REFRESH_TEXT_PROMPTS message, which the Handler
		// shows in mInfoTextView.
		Message msg = new Message();
		msg.what = REFRESH_TEXT_PROMPTS;
		Bundle bundle = new Bundle();
		bundle.putString("data", text);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return
	 */
	public boolean isExistSDCard() {
		// True only when external storage reports MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

	}

}
