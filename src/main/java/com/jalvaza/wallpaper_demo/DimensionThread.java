/*
 * Sends the wallpaper size hint off the UI thread, asking the activity's WallpaperManager for
 * wallpaperWidth by the height held in the metrics passed at construction.
 */
package com.jalvaza.wallpaper_demo;

import android.util.DisplayMetrics;

class DimensionThread extends Thread{
	private final DisplayMetrics metrics;
	final MainActivity activity;
	DimensionThread(MainActivity mainActivity,String threadName,DisplayMetrics metrics) {
		super(threadName);
		activity=mainActivity;
		this.metrics=metrics;
	}
	@Override
	public void run() {
		activity.wallpaperManager.suggestDesiredDimensions(activity.wallpaperWidth, metrics.heightPixels);
	}

}
