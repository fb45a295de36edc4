/*
 * Feeds the activity's wallpaperItems list to the bottom gallery, one thumbnail view per item.
 * Count, item and view all read that list live, so the adapter must be notified after each add,
 * which the activity's addItem does. Row views are reused, with a ThumbnailHolder stored in each
 * view's tag.
 */
package com.jalvaza.wallpaper_demo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvaza.wallpaper.app.R;

class GalleryAdapter extends BaseAdapter {
	final MainActivity activity;
	private LayoutInflater inflater;
	private Context context;

    public GalleryAdapter(MainActivity mainActivity,Context c) {
    	activity=mainActivity;
        context = c;
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override  
    public int getCount() {  
        return activity.wallpaperItems.size();  
    }  
   
    @Override  
    public Object getItem(int position) {  
        return activity.wallpaperItems.get(position);  
    }  
   
    @Override  
    public long getItemId(int position) {  
        // Position doubles as the id.
        return position;
    }  

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	ThumbnailHolder holder=null;
    	// A row is inflated only when the gallery offers no view to reuse; the holder keeps the
    	// ImageView so reused rows skip findViewById.
    	if (convertView==null) {
    		holder=new ThumbnailHolder();
    		convertView=inflater.inflate(R.layout.gallery_item, null);
    		holder.thumbnail=(ImageView)convertView.findViewById(R.id.wallpaper_item_thumb);
    		convertView.setTag(holder);
		} else {
			holder=(ThumbnailHolder)convertView.getTag();
		}
    	WallpaperItem item=activity.wallpaperItems.get(position);
    	// thumbBitmap is null when no "_small" drawable was found, which leaves the thumbnail
    	// empty.
    	holder.thumbnail.setImageBitmap(item.thumbBitmap);
        return convertView;  
    }
}
