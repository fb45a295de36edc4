/*
 * Watches package add and remove broadcasts after an install is started. When the launcher package
 * is added it reloads the activity through init. On either an add or a remove of that package it
 * unregisters itself, so it handles at most one such event per registration.
 */
package com.jalvaza.wallpaper_demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageChangeReceiver extends BroadcastReceiver {
    PackageChangeReceiver(MainActivity mainActivity) {
		activity=mainActivity;
	}
	final MainActivity activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
			if(intent.getDataString().contains(activity.launcherPackage)){
				activity.init();
				context.unregisterReceiver(this);
			}
		}else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
			if(intent.getDataString().contains(activity.launcherPackage)){
				context.unregisterReceiver(this);
			}
		}
	}
	
}
