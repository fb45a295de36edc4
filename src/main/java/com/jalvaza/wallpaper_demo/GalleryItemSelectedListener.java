/*
 * Keeps the activity's selection state in step with the gallery: on each selection it records the
 * index and item, shows that item's full-size resource in the large view and attaches a fresh
 * touch listener to it.
 */
package com.jalvaza.wallpaper_demo;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	GalleryItemSelectedListener(MainActivity mainActivity) {
		activity=mainActivity;
	}
	final MainActivity activity;

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		activity.selectedIndex=position;
		activity.selectedItem = activity.wallpaperItems.get(position);
		// resourceId is still 0 for items whose full drawable was not found or failed to decode.
		activity.wallpaperView.setImageResource(activity.selectedItem.resourceId);
		activity.wallpaperView.setOnTouchListener(new ImageTouchListener(activity,activity.wallpaperView));
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
