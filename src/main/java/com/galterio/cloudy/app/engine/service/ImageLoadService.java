package com.galterio.cloudy.app.engine.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.welderen.galterio.engine.util.http.AsyncImageLoader;
import com.welderen.galterio.engine.util.service.ITaskBinder;
import com.welderen.galterio.engine.util.service.ITaskCallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>Title: ImageLoadService.java</p>
 * <p>Description: 图片加载后台服务</p>
 * 
 *
 */

public class ImageLoadService extends Service {

	/**
	 * This is static, is set by startService (or by the service's own start when the system
	 * restarts it) and is read by the static helpers. saveByteToFile therefore needs a start first.
	 */
	private static Context mContext = null;

	private AsyncImageLoader mAsyncImageLoader = null;

	public ImageLoadService() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent mIntent) {
		return mBinder;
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
		// The loader and its callback are created once, on the first start. Later starts reuse
		// them.
		if (mContext == null)
			mContext = getApplicationContext();
		if(mAsyncImageLoader==null){
			mAsyncImageLoader = new AsyncImageLoader(mContext);
			mAsyncImageLoader.setImageCallback(new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, byte[] imageData,
						String imageUrl) {
					// A null imageUrl is relayed to every registered client. A non-null one is
					// only written to a file.
					if (imageUrl == null){
						// Loader threads finish at once; beginBroadcast may not nest, so one at a time.
						synchronized (mCallbacks) {
						try {
							// beginBroadcast must always be matched by finishBroadcast. N is the
							// number of callbacks captured for this broadcast.
							int N = mCallbacks.beginBroadcast();
							System.out.println("ImageLoadService Id: N:" + N + "   ");
							for (int i = 0; i < N; i++) {
								// A client that fails is passed over; the list drops it once its process is gone.
								try {
									mCallbacks.getBroadcastItem(i).actionPerformed(imageUrl);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							mCallbacks.finishBroadcast();
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
					}
					else {
						// 存储文件
						saveByteToFile(imageUrl, imageData);
						return;
					}
				}
			});
		}
		// A start without extras (or the system's restart, which has no intent) only sets up the loader.
		Bundle bundle = intent != null ? intent.getExtras() : null;
		if (bundle != null) {
			String imgUrl = bundle.getString("ImgUrl");
			// 加载图像
			mAsyncImageLoader.loadDrawable(imgUrl);
		}
	}
	/**
	 * 存储数据
	 * 
	 * @param imageUrl
	 * @param imageData
	 */
	public static void saveByteToFile(String imageUrl, byte[] imageData) {
		long ll = System.currentTimeMillis();
		FileOutputStream fos = null;
		// The file name is the last URL segment, so URLs ending in the same name share one file.
		// A new save replaces an existing file, and the file is private to the app.
		try {
			// 将其保存到本地
			fos = mContext.openFileOutput(
					getFileName(imageUrl),
					Context.MODE_PRIVATE);// 文件不存时创建
			// 写数据
			fos.write(imageData, 0, imageData.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		System.out.println("file: " + imageUrl);
		System.out.println("file write time-consuming: "
				+ (System.currentTimeMillis() - ll));
	}
	/**
	 * 获取图片
	 * 
	 * @param context
	 * @param imgUrl
	 * @return
	 */
	public static Drawable loadFileImage(Context context, String imgUrl) {
		// Lookup order is memory cache, then the saved file, then a background load. A null return
		// means the image is not available yet.
		Drawable drawable = AsyncImageLoader.ImageCache.getDrawable(imgUrl);
		if (drawable == null) {
			try {
				long ll = System.currentTimeMillis();
				FileInputStream fis = context.openFileInput(getFileName(imgUrl));
				drawable = Drawable.createFromStream(fis, "src");
				fis.close();
				System.out.println("file: " + imgUrl);
				System.out.println("file read time-consuming: "
						+ (System.currentTimeMillis() - ll));
				if (drawable != null) {
					AsyncImageLoader.ImageCache.addDrawable(imgUrl, drawable);
					return drawable;
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached when the file is missing or unreadable. This queues a load whose result is
			// saved for a later call.
			loadDrawable(imgUrl);
		}
		return drawable;
	}
	/**
	 * 获取文件的名称
	 * 
	 * @param mURL
	 * @return
	 */
	public static String getFileName(String mURL) {
		// Example: "img/a/b.png" gives "b.png", "img/a/" gives "a", and null gives null.
		String name = null;
		if (mURL != null) {
			String[] nameArray = mURL.split("/");
			if (nameArray.length > 0)
				name = nameArray[nameArray.length - 1];
		}
		return name;
	}
	public static void loadDrawable(String imageUrl) {
		// Does nothing until startService has stored a context.
		if (imageUrl != null && mContext != null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("ImgUrl", imageUrl);
			startService(mContext, mBundle);
		}
	}
	/**
	 * 图片加载服务启动
	 * @param context
	 * @param bundle
	 */
	public static void startService(Context context, Bundle bundle) {
		ImageLoadService.mContext = context;
		Intent mIntent = new Intent();
		if (bundle != null)
			mIntent.putExtras(bundle);
		mIntent.setClass(context, ImageLoadService.class);
		context.startService(mIntent);
	}
	/**
	 * 服务停止
	 * @param context
	 */
	public static void endService(Context context) {
		context.stopService(new Intent(context, ImageLoadService.class));
	}
	/**
	 * Only callback registration has any effect. The task methods do nothing.
	 */
	private final ITaskBinder.Stub mBinder = new ITaskBinder.Stub() {
		public void stopRunningTask() {
			
		}
		public boolean isTaskRunning() {
			return false;
		}
		public void registerCallback(ITaskCallback cb) {
			if (mCallbacks != null)
				if (cb != null)
					mCallbacks.register(cb);
		}
		
		public void unregisterCallback(ITaskCallback cb) {
			if (mCallbacks != null)
				if (cb != null)
					mCallbacks.unregister(cb);
		}

	};

	/**
	 * RemoteCallbackList drops a client automatically when that client's process dies.
	 */
	final RemoteCallbackList<ITaskCallback> mCallbacks = new RemoteCallbackList<ITaskCallback>();
}
