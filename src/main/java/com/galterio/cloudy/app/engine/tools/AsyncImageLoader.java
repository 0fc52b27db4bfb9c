/*
 * Downloads images off the UI thread and keeps them in a URL-keyed cache of soft references, which
 * the garbage collector may clear under memory pressure. loadDrawable answers from the cache at
 * once, or queues a download on a single worker thread and later hands the result to a callback
 * through a Handler. loadImage wraps this so an ImageView is filled either way, and closeThreaPool
 * stops the worker and empties the cache.
 */
package com.galterio.cloudy.app.engine.tools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
    // Synchronized, because the worker thread fills it while the UI thread reads and clears it.
    public Map imageCache=Collections.synchronizedMap(new HashMap());
    /**
     * One thread, so downloads run one at a time in the order they were requested.
     */
    private ExecutorService executorService;
    
    /**
     * Bound to the looper of the thread that constructs the loader, which is where every callback
     * runs.
     */
    private final Handler handler=new Handler();
    
    public AsyncImageLoader()
    {
        this.executorService=Executors.newFixedThreadPool(1);
    }
    
    public interface ImageCallback
    {
        public void imageLoaded(Drawable imageDrawable);
    }
    
    public Drawable loadDrawable(final String imageUrl,final ImageCallback callback)
    {
        if(imageCache.containsKey(imageUrl))
        {
            SoftReference softReference=(SoftReference)imageCache.get(imageUrl);
            // The entry can still exist after its drawable has been reclaimed, and then the image
            // is fetched again.
            if(softReference.get()!=null)
            {
                return (Drawable)softReference.get();
            }
        }
        
        // Each miss queues its own download, so two calls for the same uncached URL fetch it
        // twice.
        executorService.submit(new Runnable(){
            public void run()
            {
                try
                {
                   final Drawable drawable=loadImageFromUrl(imageUrl);
                   // Data that does not decode is neither cached nor delivered, so the view keeps
                   // what it shows.
                   if(drawable==null)
                       return;
                   imageCache.put(imageUrl, new SoftReference(drawable));
                   
                   handler.post(new Runnable()
                   {
                       public void run()
                       {
                          callback.imageLoaded(drawable);
                       }
                   });
                }catch(Exception ex)
                {
                    // A failed download throws here before anything is posted, so the callback is
                    // never called for that URL.
                    throw new RuntimeException(ex);
                }
            }
        });
        
        // Null means the image arrives later through the callback, if at all.
        return null;
    }
    
    protected Drawable loadImageFromUrl(String imageUrl)
    {
        try
        {
            InputStream is=new URL(imageUrl).openStream();
            try
            {
                return Drawable.createFromStream(is, "image.png");
            }finally
            {
                is.close();
            }
        }catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    public void closeThreaPool()
    {
    	// Queued downloads still run, but any later cache miss makes submit throw
    	// RejectedExecutionException.
    	executorService.shutdown();
    	imageCache.clear();
    }
    
    public void loadImage(String url,ImageView imageView) {
		final ImageView imageViewF = imageView;
		
		Drawable cacheImage = loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				imageViewF.setImageDrawable(imageDrawable);
			}
		});
		
		if (cacheImage != null)
			imageView.setImageDrawable(cacheImage);
	}
}
