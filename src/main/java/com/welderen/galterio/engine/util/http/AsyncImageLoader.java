/*
 * Downloads images by URL into a process-wide, size-capped drawable cache and reports each one
 * through a callback. loadDrawable skips any URL already cached, queued or in progress, appends it
 * to urlList and may hand a new ImageLoadingThread to PactListRun. Each worker repeatedly takes
 * the newest queued URL through getUrl, which moves it to runList. It fetches the bytes with
 * loadImageFromUrl through HttpEngine, stores the decoded drawable in ImageCache and calls the
 * callback. Queue and counter changes lock this loader's object, while ImageCache keeps static
 * state under its own static lock, shared by every loader, and loadSingleDrawable bypasses both
 * queue and cache.
 */
package com.welderen.galterio.engine.util.http;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.interfaces.PactListRun;
import com.welderen.galterio.engine.util.interfaces.RunInterface;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class AsyncImageLoader {
    /**
     * Static, so setAsyncThreads on any loader changes the worker limit for every loader.
     */
    private  static int asyncThreads = 3;
	/**
	 * Workers started and not yet finished; incremented in loadDrawable and decremented at the end
	 * of ImageLoadingThread.run, both under the lock object.
	 */
	private int counter = 0;
	/**
	 * URLs waiting for a worker; getUrl moves each into runList, where it stays until its download
	 * attempt ends, so isUrlExists sees it the whole time.
	 */
	private List<String> urlList = new ArrayList<String>();
	private List<String> runList = new ArrayList<String>();
	private Object object = new Object();
    /**
     * Read again each time an image finishes, so setting it after loadDrawable still affects
     * downloads already in progress.
     */
    private ImageCallback mImageCallback = null;
    private Context mContext = null;

    public AsyncImageLoader(Context context) {
        mContext = context;
    }

    /**
	 * 回调接口
	 * 
	 * @param drawable
	 * @param imageUrl
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable drawable, byte[]bytes, String imageUrl);
	}

	/**
	 * 设置回调接口
	 * 
	 * @param imageCallback
	 */
	public void setImageCallback(ImageCallback imageCallback) {
        mImageCallback = imageCallback;
	}

    /**
     * 设置cache图片数量
     * @param imageCacheSize
     */
    public void setCacheSize(int imageCacheSize){
        // Writes the static cache limit, so it applies to every loader. Lowering it does not evict
        // at once: each later add removes only one entry, so a cache holding 30 with a new limit
        // of 10 stays at 30.
        ImageCache.imageCacheSize = imageCacheSize;
    }

    /**
     * 设置最大线程数
     * @param size
     */
    public void setAsyncThreads(int size){
       asyncThreads = size;
    }

	/**
	 * 图片加载方法
	 * @param imageUrl 图片服务器地址
	 *
	 */
	public void loadDrawable(final String imageUrl) {
		if(isUrlExists(imageUrl)) return;
		addUrl(imageUrl);
		// A worker starts when none is running, or when below the limit with at least two queued
		// URLs per running worker. Example: with 1 worker, a second starts once 2 URLs are queued;
		// with 2 workers, 3 queued gives 3/2 = 1 and none starts.
		if (counter < asyncThreads && (counter <= 0 || (urlList.size() / counter) >= 2)) {
			synchronized (object) {
				++counter;
			}
			// start hands the worker to PactListRun.execute instead of creating a Thread here.
			new ImageLoadingThread().start();
		}
	}

    /**
     * 图片加载方法
     * @param imageUrl 图片服务器地址
     *
     */
    public void loadSingleDrawable(final String imageUrl, final ImageCallback  callback) {

        // Fetches one image outside the queue, the cache and the worker counter, so repeated calls
        // fetch the same URL again. The callback runs only when bytes arrive, and its drawable can
        // be null if they do not decode.
        new RunInterface() {
            @Override
            public void start() {
                new PactListRun().execute(this);
            }

            @Override
            public void run() {
                byte[] bytes = loadImageFromUrl(imageUrl);
                if (bytes != null && callback!= null) {
                    Drawable drawable = Drawable.createFromStream(new ByteArrayInputStream(bytes), "src");
                    callback.imageLoaded(drawable, bytes, imageUrl);
                }
            }
        }.start();
    }

    /**
     * 获取drawable
     * @param url
     * @return
     */
    public Drawable getDrawable(String url){
        return ImageCache.getDrawable(url);
    }
	
	 /**
     * Get image from network
     * @param imageUrl The path of image
     * @return image data, or null on failure
     */
    protected byte[] loadImageFromUrl(String imageUrl){
        try {
            long xxxz=System.currentTimeMillis();
                // Uses the shared HttpEngine; CONNECT_TYPE_ALL only takes effect if this call is
                // the one that creates it.
                HttpEngine.NetConnect netConnect = HttpEngine.newInstance(mContext,HttpEngine.CONNECT_TYPE_ALL);
                System.out.println("xxxz:"+(System.currentTimeMillis()-xxxz));
                HttpURLConnection httpURLConnection = netConnect.getConnected(imageUrl,HttpEngine.GET);
                // getConnected returns null on any setup or connect failure; readData returns null
                // for other response codes or read errors, and an empty body is also turned into
                // null below.
                if(httpURLConnection == null){
                    return null;
                }
                byte[] data = netConnect.readData();
                if(data != null && data.length >0){
                    return data;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    } 
    
	/**
	 * 线程开始下载
	 * 
	 */
	class ImageLoadingThread implements RunInterface{

		@Override
		public void run() {

			boolean isRefresh = false;
			String url;
			// Runs until the queue is empty, so one worker also serves URLs added after it
			// started.
			while ((url = getUrl()) != null) {

                try {
                    byte[] bytes = loadImageFromUrl(url);
                    if (bytes != null) {
                        // Set whenever bytes arrive, even if they fail to decode, so the final
                        // all-null callback can come without any per-image callback.
                        isRefresh = true;
                        Drawable drawable = ImageCache.addDrawable(url, bytes);
                        if (mImageCallback != null && drawable != null) {
                            mImageCallback.imageLoaded(drawable, bytes, url);
                        }
                    }
                }catch (Exception e){
                    // skip this url and continue with the next one
                }finally {
                    synchronized (object) {
                        // In finally so a URL whose download threw leaves runList and can be
                        // requested again.
                        runList.remove(url);
                    }
                }

			}

            // The all-null callback marks the end of a worker run in which at least one download
            // returned bytes.
            if(isRefresh && mImageCallback != null) mImageCallback.imageLoaded(null, null, null);

			synchronized (object) {
				--counter;
			}
            System.gc();
		}

        @Override
        public void start() {
            new PactListRun().execute(this);
        }
    }


	/**
	 * 从urlList 得到url
	 * 
	 * @return
	 */
	private String getUrl() {
		String url = null;
		synchronized (object) {
			if (urlList.size() > 0) {
				// Takes the most recently added URL, so the newest requests are served first.
				url = urlList.get(urlList.size() - 1);
				urlList.remove(url);
				runList.add(url);
			}
		}
		return url;
	}

	/**
	 * 添加图片Url 到 urlList
	 * 
	 * @param imageUrl
	 */
	private void addUrl(String imageUrl) {
		synchronized (object) {
			urlList.add(imageUrl);
		}
	}

	/**
	 * 判断图片是否已在缓存中或在下载队列中
	 * 
	 * @param imageUrl
	 *            如url地址
	 * @return
	 */
	public boolean isUrlExists(String imageUrl) {
		synchronized (object) {
			// Takes the loader lock, then ImageCache's lock inside isDrawableExists. A URL counts
			// as present while cached, queued or downloading, so loadDrawable skips it in all
			// three states.
			return ImageCache.isDrawableExists(imageUrl)
                    || urlList.contains(imageUrl)
                    || runList.contains(imageUrl);
		}
	}

    /**
     * 图片缓存
     */
	public static class ImageCache {
        /**
         * Static and shared by every loader; read under the lock on each add.
         */
        public static int imageCacheSize = 30;
		private static DataInterface mImageCache = DataEntity.newInstance();
		/**
		 * URLs in insertion order with the oldest at index 0. Lookups do not reorder it, so
		 * eviction is first-in first-out rather than by use.
		 */
		private static List<String> mImageCachePointer = new ArrayList<String>();
		private static Object object = new Object();

        /**
         * 得到drawable
         * @param url
         * @return
         */
        public static Drawable getDrawable(String url){
            return (Drawable) mImageCache.getDrawable(url);
        }

        public static int getSize(){
            return mImageCache.getSize();
        }

		/**
		 * 添加drawable 到 mImageCache
		 * 
		 * @param imageUrl
		 * @param drawable
		 */
		public static void addDrawable(String imageUrl, Drawable drawable) {
			synchronized (object) {
                // Evicts at most one entry per add. Example: with the limit 30 and 30 entries,
                // adding a 31st removes the oldest and leaves 30.
                if(mImageCachePointer.size() >= imageCacheSize){
                    String url = mImageCachePointer.get(0);
                    mImageCachePointer.remove(url);
                    mImageCache.remove(url);
                }
				mImageCachePointer.add(imageUrl);
				mImageCache.put(imageUrl, drawable);
			}
		}

        /**
         * 转换byte到drawable 和 添加drawable 到 mImageCache
         * @param imageUrl
         * @param bytes
         * @return
         */
        public static Drawable addDrawable(String imageUrl, byte[] bytes) {
            // Decodes before taking the lock; bytes that do not decode add nothing and return
            // null.
            Drawable drawable = Drawable.createFromStream(new ByteArrayInputStream(bytes), "src");
            if(drawable == null) return null;
            synchronized (object) {
                if(mImageCachePointer.size() >= imageCacheSize){
                    String url = mImageCachePointer.get(0);
                    mImageCachePointer.remove(url);
                    mImageCache.remove(url);
                }
                mImageCachePointer.add(imageUrl);
                mImageCache.put(imageUrl, drawable);
            }
            return drawable;
        }

		
		public static void remove(String imageUrl) {
			synchronized (object) {
                mImageCachePointer.remove(imageUrl);
                mImageCache.remove(imageUrl);
			}
		}
	    public static void clearCache() {
	        synchronized (object) {
	            // Both structures are cleared under one lock so isDrawableExists and the map stay
	            // in step.
	            mImageCachePointer.clear();
	            mImageCache.clear();
	        }
	        System.gc();
	    }
		/**
		 * 判断图片是否在缓存集合中
		 * 
		 * @param imageUrl
		 *            如url地址
		 * @return
		 */
		public static boolean isDrawableExists(String imageUrl) {
			synchronized (object) {
				// Presence is judged from the pointer list, which changes together with the map
				// under the same lock.
				return mImageCachePointer.contains(imageUrl);
			}
		}
	}

}
