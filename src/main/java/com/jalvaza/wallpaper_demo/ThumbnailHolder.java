/*
 * Keeps a gallery row's thumbnail ImageView in the view's tag, so reused rows skip the lookup.
 */
package com.jalvaza.wallpaper_demo;

import android.widget.ImageView;

public class ThumbnailHolder {
	ImageView thumbnail;
}
