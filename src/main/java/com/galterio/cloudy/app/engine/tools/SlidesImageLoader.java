/*
 * Banner loader with ImageLoader's behaviour, built from an Activity, which serves as the Context
 * for decoding.
 */
package com.galterio.cloudy.app.engine.tools;

import android.app.Activity;

/**
 * Loader for the home page banners. It works like ImageLoader: the caller tags each view with its
 * URL and keeps its own placeholder as the view's background until the image arrives.
 */
public class SlidesImageLoader extends ImageLoader {

	public SlidesImageLoader(Activity activity) {
		super(activity);
	}
}
