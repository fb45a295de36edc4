/*
 * Loads the named wallpapers from drawable resources on a background thread and publishes each
 * finished item to the UI thread, where it is added to the activity's gallery and a percentage is
 * shown in a modal dialog. For each name it decodes the full drawable, downsampled when wide, and
 * a "_small" thumbnail. When external storage is mounted it also writes a JPEG copy into a
 * download folder unless that file already exists. onPreExecute shows the dialog, onProgressUpdate
 * advances it and onPostExecute closes it.
 */
package com.jalvaza.wallpaper_demo;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;

import com.jalvaza.wallpaper.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LoadImagesTask extends AsyncTask<String, WallpaperItem, Void>{
	/**
	 * total is set once from the number of names and done counts published items; together they
	 * give the percentage.
	 */
	private int total;
	private int done;
	private MainActivity activity;
	private File dir;
	public LoadImagesTask(MainActivity mainActivity) {
		activity=mainActivity;
	}
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute, or earlier if a decode throws.
	 */
	private AlertDialog progressDialog;

	protected Void loadImages(String... names){
		//是否SD卡挂载
		boolean storageMounted=activity.isStorageMounted();
		this.total = names.length;
		//新建壁纸目录
		if(storageMounted){
			dir = new File(Environment.getExternalStorageDirectory()+"/jalvaza_download/shangcheng/brwallpaper/");
			if(!dir.exists()){
				dir.mkdirs();
			}
		}

		String pkgName = activity.getPackageName();
		// Package dots become underscores to prefix saved file names, e.g. package a.b.c and name
		// w1 give a_b_c_w1.jpg.
		String prefix=pkgName.replace(".", "_");
		Resources res = activity.getResources();
		WallpaperItem item;
		//获取图片
		for(String name:names){
			item = new WallpaperItem();
			// getIdentifier returns 0 when no drawable has that name, so a missing full image or
			// thumbnail just leaves that field unset instead of failing.
			int ident = res.getIdentifier(name, "drawable", pkgName);
			int identSmall = res.getIdentifier(name + "_small", "drawable", pkgName);
			item.name = name;
			if (ident != 0) {
				try {
					BitmapFactory.Options ops=new BitmapFactory.Options();
					// The first pass reads only the bounds, so the width can choose a sample size
					// without allocating the bitmap.
					ops.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(res, ident,ops);
					int width=ops.outWidth;
					// Images 1280 pixels wide or more are decoded at half size in each dimension,
					// e.g. 1920x1080 becomes 960x540.
					if (width>=1280) {
						ops.inSampleSize=2;
					}else if (width>=1600) {
						ops.inSampleSize=3;
					}
					ops.inJustDecodeBounds = false;
					item.fullBitmap = BitmapFactory.decodeResource(res, ident,ops);
					item.resourceId = ident;
				}catch (Exception e) { 
					e.printStackTrace();
					progressDialog.dismiss();
				}
				//保存壁纸文件到内存卡
				if(storageMounted){
					// The saved copy comes from the resource drawable at its own scaled size, not
					// from the downsampled fullBitmap.
					Bitmap bitmap = ((BitmapDrawable)activity.getResources().getDrawable(ident)).getBitmap();
					// Passing false keeps any existing file, so a later run does not rewrite
					// images already saved.
					saveBitmap(dir,bitmap,prefix+"_"+name+".jpg",false);
				}
			}
			if(identSmall!=0){
				item.thumbBitmap = BitmapFactory.decodeResource(res, identSmall);
			}
			// Each item is published even when both lookups failed, so the gallery gets one entry
			// per name.
			publishProgress(item);
		}
		return null;
	}
	//保存图片
	public void saveBitmap(File dir,Bitmap bitmap,String fileName,boolean override){
		// Writes the bitmap as a quality-100 JPEG at dir/fileName. An existing file is deleted
		// first when override is true; otherwise the method returns without writing. Errors are
		// printed rather than thrown, and the stream is closed in finally.
		FileOutputStream fos = null;
		File file = new File(dir,fileName);
		if(file.exists()){
			if(override){
				file.delete();
			}else{
				return;
			}
		}
		try{
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs from onPostExecute on the UI thread after every name has been processed.
	 */
	protected void dismissProgress(Void result){
		progressDialog.dismiss();
	}

	protected void updateProgress(WallpaperItem ... values){
		this.done++;
		if(total!=0){
			// The float cast avoids integer division, which would give 0 until the last item; e.g.
			// 3 of 4 done gives (int)(0.75 * 100) = 75.
			int percent = (int)(((float)done / total) * 100);
			progressDialog.setMessage("当前进度:"+percent+"%");
			// Only values[0] is added, matching the single item passed to each publishProgress
			// call.
			activity.addItem(values[0]);
		}
	}
	
	@Override
	protected Void doInBackground(String... params) {
		return loadImages(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
			dismissProgress(result);
	}
	
	@Override
	protected void onPreExecute() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.loading_title);
		builder.setMessage(R.string.loading_title);
		builder.setCancelable(false);				
		if(progressDialog==null){
			progressDialog = builder.create();
			progressDialog.show();
		}
	}
	
	@Override
	protected void onProgressUpdate(WallpaperItem... values) {
		updateProgress(values);
	}
}
