/*
 * Hosts the wallpaper picker: a large preview, a bottom gallery of thumbnails and a button that
 * applies the selected wallpaper and then starts a separate launcher app, offering to install that
 * app from a bundled asset if it is missing. init builds the views, measures the screen, checks
 * storage and starts LoadImagesTask, whose items arrive through addItem. The helper classes hold a
 * reference back to this activity and read or write its package-visible fields, such as
 * wallpaperItems, selectedIndex and selectedItem. A package receiver re-runs init once the
 * launcher is installed, and onDestroy recycles the loaded bitmaps.
 */
package com.jalvaza.wallpaper_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvaza.wallpaper.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends Activity {
	/**
	 * Set by gallery selection and read when the wallpaper is applied, so it is null until an item
	 * is first selected.
	 */
	WallpaperItem selectedItem;
	final String launcherPackage="com.jalvaza.launcher2";
	final String launcherApkName="launcher3.apk";//如果已经自己制作，或者更换无桌面名字则改变该参数
	
	/*******不用处理的参数*****/
	Gallery gallery;
	private Button setWallpaperButton;
	ImageView wallpaperView;
	WallpaperManager wallpaperManager;
	SharedPreferences preferences;
	int screenWidth;
	int wallpaperWidth;//size to set as wallpaper
	GestureDetector gestureDetector;
	private GalleryAdapter galleryAdapter;
	private boolean storageMounted;
	private LoadImagesTask loadTask;
	String status="";
	private String tempApkPath;//安装包暂存在应用私有目录中，其他应用无法替换
	boolean pendingInstall=false;
	/**
	 * Shared by gallery selection and fling gestures.
	 */
	int selectedIndex = 0;
	/**
	 * Filled on the UI thread through addItem as LoadImagesTask publishes items.
	 */
	ArrayList<WallpaperItem> wallpaperItems = new ArrayList<WallpaperItem>();
	float touchDownX=0,touchDownY=0;
	int minFlingDistance=20;//手势左右滑动时，如果移动的距离小于该值则不切换图片
	/**
	 * At 0, a fling of any nonzero speed passes the velocity check.
	 */
	int minFlingVelocity=0;
	//监听launcher的安装与卸载
	BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
	
	//将assets中的文件复制到指定路径
	private void copyAsset(String assetSrc, String assetDest) throws IOException{
		InputStream is = this.getAssets().open(assetSrc);
		FileOutputStream os = new FileOutputStream(new File(assetDest));
		
		// Copies the asset in 8 KB chunks until read reports no more data.
		byte buf[] = new byte[8*1024];
		int len = -1;
		while((len = is.read(buf)) > 0){
			os.write(buf,0,len);
		}
		is.close();
		os.close();
	}
	
	//开始实例化页面
	final void init(){
		// Clearing first matters because init runs again after the launcher is installed; the new
		// load task would otherwise add duplicates.
		wallpaperItems.clear();
		setContentView(R.layout.activity_main);				// 初始化View
    	setupViews();										// 初始化控件
    	// Must be set before the task starts, because the background thread reads it through
    	// isStorageMounted.
    	storageMounted = checkStorageMounted();				// 检查内存卡状态
		String[] wallpapers=getResources().getStringArray(R.array.wallpaper_file_names);//从values/arrays.xml文件中获取图片名称数组
		loadTask = new LoadImagesTask(this);				// 加载图片
		// execute runs onPreExecute here on the UI thread and then loads the images on a
		// background thread.
		loadTask.execute(wallpapers);
		bindSetButton();
	}
	//实例化
	private void setupViews(){
		wallpaperManager = (WallpaperManager)getSystemService(
				WALLPAPER_SERVICE);
		// Private preferences hold the firstrun flag used by the set-wallpaper button.
		preferences = getSharedPreferences("preference", MODE_PRIVATE);
		measureScreen();
		// 监听手势
		gestureDetector = new GestureDetector(this, new GestureListener(this));
		// 设置壁纸按钮
		setWallpaperButton = (Button)findViewById(R.id.set_wallpaper);
		// 大图
		wallpaperView = (ImageView)findViewById(R.id.wallpaper);
		wallpaperView.setDrawingCacheEnabled(true);
		// 底部画廊
		gallery = (Gallery)findViewById(R.id.gallery); 
		galleryAdapter = new GalleryAdapter(this, this);
		gallery.setAdapter(galleryAdapter);
		// With false, the gallery reports a selection only once a fling settles, not for each item
		// it passes.
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
	}
	//弹出提示安装dialog
	final void showInstallDialog(){
		// The positive button installs the bundled launcher APK; the negative one only closes the
		// dialog.
		new AlertDialog.Builder(this).setTitle(R.string.install_title)
		.setMessage(R.string.install_toast)
		.setPositiveButton(R.string.confirm, new InstallClickListener(this))
		.setNegativeButton(R.string.cancel, new CancelClickListener(this))
		.create()
		.show();
	}
	
 		//设置按钮监听
		private void bindSetButton(){
			setWallpaperButton.setOnClickListener( new SetWallpaperClickListener(this));
		}
		//启动launcher
		final void launchLauncher(){
			try {
				Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// The launcher is targeted by explicit package and class; if it cannot be started,
				// the exception is caught and a toast is shown instead.
				intent.setClassName(launcherPackage, "com.jalvaza.launcher3d.Launcher");
				startActivity(intent);
				// finish is reached only after startActivity returns without throwing, so the
				// picker stays open on failure.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception ---->"+e.toString());
				Toast.makeText(this, "启动桌面出错", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Called on the UI thread from the load task's progress updates; notifying the adapter
		 * makes the gallery show the new thumbnail.
		 */
		public void addItem(WallpaperItem wallpaperItem){
			wallpaperItems.add(wallpaperItem);
			galleryAdapter.notifyDataSetChanged();
		}
	public boolean  isLauncherInstalled(){
		return isPackageInstalled(launcherPackage);
	}


	//判断安装
	public boolean isPackageInstalled(String packagename){
		// getPackageInfo throws NameNotFoundException for an absent package, and that is the only
		// way this returns false.
		boolean installed = true; 
		try {
			getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public void installApk(String apkName) throws IOException {
		// A fixed file name, so each install attempt overwrites the previous copy.
		tempApkPath=getFilesDir().getAbsolutePath()+"/jalvaza_launcher_temp.apk";
		copyAsset(apkName, tempApkPath);
		new File(tempApkPath).setReadable(true, false);//安装程序要能读取
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		// The receiver is registered before the installer opens so the package-added broadcast is
		// not missed; PackageChangeReceiver unregisters itself once the launcher is added or
		// removed.
		registerReceiver(packageReceiver, filter);
		openApkInstaller(tempApkPath);
	}

	public void openApkInstaller(String filename){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://"+filename), "application/vnd.android.package-archive"); 
		startActivity(intent);
	}

	public boolean checkStorageMounted(){
		// Checked in init and cached, so a later change in mount state is seen only when init runs
		// again.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public boolean isStorageMounted(){
		return storageMounted;
	}

	protected void measureScreen(){
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // w is the longer side and h the shorter, so the result does not depend on orientation; a
	    // 1080x1920 display gives w=1920 and h=1080.
	    int w = Math.max(metrics.widthPixels, metrics.heightPixels);
	    int h = Math.min(metrics.widthPixels, metrics.heightPixels);
	    //图片的尺寸
	    int demoHeight = this.getResources().getDrawable(R.drawable.h70_small).getIntrinsicHeight();
	    int demoWidth = this.getResources().getDrawable(R.drawable.h70_small).getIntrinsicWidth();
	    
	    
	    //跟屏幕的尺寸对应
		this.wallpaperWidth=Math.max(h*2, w);
		this.screenWidth=w;
		//在后台线程中设置壁纸尺寸
		new DimensionThread(this, "setWallpaperDimission",metrics).start();
	}
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which init calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();// 初始化资源
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		int size=wallpaperItems.size();
		WallpaperItem item;
		// The null checks skip items whose drawables were not found, and the isRecycled checks
		// keep a bitmap from being recycled twice.
		for (int i = 0; i < size; i++) {
			item=wallpaperItems.get(i);
			if (item.fullBitmap!=null&&!item.fullBitmap.isRecycled()) {
				item.fullBitmap.recycle();
			}
			if (item.thumbBitmap!=null&&!item.thumbBitmap.isRecycled()) {
				item.thumbBitmap.recycle();
			}
		}
	}
}
