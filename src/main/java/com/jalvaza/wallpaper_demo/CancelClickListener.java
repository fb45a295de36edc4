/*
 * Negative-button handler for the install dialog; it takes no action, so choosing it just lets the
 * dialog close.
 */
package com.jalvaza.wallpaper_demo;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
	CancelClickListener(MainActivity mainActivity) {
		activity=mainActivity;
	}
	final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}
