/*
 * Handles the two actions that lead to the launcher. The set-wallpaper button applies the selected
 * item's resource as the system wallpaper and starts the launcher, or shows the install dialog if
 * the launcher package is absent. The install dialog's positive button copies the bundled APK and
 * opens the installer, showing a toast if copying fails.
 */
package com.jalvaza.wallpaper_demo;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.jalvaza.wallpaper.app.R;

import java.io.File;
import java.io.IOException;

class SetWallpaperClickListener implements View.OnClickListener {
	
	SetWallpaperClickListener(MainActivity mainActivity) {
		activity=mainActivity;
	}
	final MainActivity activity;

	@Override
	public void onClick(View v) {
			
			try {
				File box=new File(Environment.getExternalStorageDirectory()+"/jalvaza_wallpaper");
				if (!box.exists()) {
					box.mkdirs();
				}
				File file=new File(box,"jalvaza_wallpaper.jpg");
				// When the file is missing and firstrun is still true, an empty file is created
				// and the flag is set to false, so later presses skip this step even if the file
				// is deleted.
				if (!file.exists()&&activity.preferences.getBoolean("firstrun", true)) {
					file.createNewFile();
					activity.preferences.edit().putBoolean("firstrun", false).commit();
				}
				//没有launcher
				if(!activity.isLauncherInstalled()){
					activity.showInstallDialog();
				}else{
					//设置壁纸资源并启动launcher
					activity.wallpaperManager.setResource(activity.selectedItem.resourceId);
					activity.launchLauncher();
				}
			} catch (Exception e) {
				System.out.println("exception---"+e.toString());
			}
		
		}
}
class InstallClickListener implements DialogInterface.OnClickListener{
	InstallClickListener(MainActivity mainActivity) {
		activity=mainActivity;
	}
	final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// launcherApkName names an asset file; only an IOException from copying is caught
			// here.
			activity.installApk(activity.launcherApkName);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getString(R.string.install_error), Toast.LENGTH_LONG).show();
		}
	}
}
