/*
 * Downloads, decodes and places list images. DisplayImage asks the base class's loadDrawable for a
 * drawable and gives it a callback, and loadImageFromUrl is the override that fetches and decodes
 * one URL. Each result reaches a view only through setIfTagged. clearCache and stopThread act on
 * state held by the base class.
 */
package com.galterio.cloudy.app.engine.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads list images in the background through AsyncImageLoader (its single worker thread and its
 * memory cache), and sets each one only on a view whose tag still holds that URL, because list
 * rows are recycled. Callers tag the view before calling DisplayImage.
 */
public class ImageLoader extends AsyncImageLoader {
	/**
	 * Used for both connecting and each read wait, so a stalled server fails after 15 seconds and
	 * surfaces as the RuntimeException below.
	 */
	private static final int TIMEOUT = 15 * 1000;

	private Context mContext;

	public ImageLoader(Context context) {
		super();
		mContext = context;
	}

	/**
	 * A cached image is set at once; otherwise it is set on the UI thread when the download ends.
	 * A URL that fails (for example "暂无数据") leaves the view as it is.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		Drawable cached;
		try {
			// Whatever loadDrawable returns right away goes to setIfTagged below; a null there
			// leaves the view for the callback to fill.
			cached = loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(final Drawable imageDrawable) {
					// The callback can run on another thread, so the view is touched only through
					// the activity's UI thread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// The tag is checked again at the moment of setting, since the row may
							// have been reused while the image loaded.
							setIfTagged(url, imageView, imageDrawable);
						}
					});
				}
			});
		} catch (RejectedExecutionException e) {
			// stopThread was called; nothing more is loaded.
			return;
		}
		setIfTagged(url, imageView, cached);
	}

	private static void setIfTagged(String url, ImageView imageView, Drawable drawable) {
		// A view tagged with another URL, or not tagged at all, is left alone, and a null drawable
		// changes nothing.
		if (drawable != null && url.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Reads the whole response with Utils.CopyStream and decodes it. Returns null when the data is
	 * shorter than its stated length or is not an image; a read error is thrown.
	 */
	@Override
	protected Drawable loadImageFromUrl(String imageUrl) {
		InputStream is = null;
		try {
			URLConnection conn = new URL(imageUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Utils.CopyStream(is, os);
			byte[] data = os.toByteArray();
			// getContentLength gives -1 when the server states no length, and the check is then
			// skipped. With a stated 2048 bytes and only 1500 received, the result is null.
			int length = conn.getContentLength();
			if (length >= 0 && data.length != length) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(mContext.getResources(), bitmap);
		} catch (Exception ex) {
			// Every failure, including timeouts and malformed URLs, leaves as an unchecked
			// exception wrapping the cause.
			throw new RuntimeException(ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void clearCache() {
		// imageCache is the base class's field, so this empties the cache that the base class
		// keeps for every view.
		imageCache.clear();
	}

	/**
	 * Stops the worker thread for good and empties the cache.
	 */
	public void stopThread() {
		closeThreaPool();
	}
}
