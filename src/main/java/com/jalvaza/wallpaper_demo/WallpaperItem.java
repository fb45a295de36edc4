/*
 * One gallery entry; resourceId stays 0 and the bitmaps stay null when the lookups fail.
 */
package com.jalvaza.wallpaper_demo;

import android.graphics.Bitmap;

public class WallpaperItem {
	public Bitmap fullBitmap;
	public Bitmap thumbBitmap;
	public String name;
	public int resourceId;
}
