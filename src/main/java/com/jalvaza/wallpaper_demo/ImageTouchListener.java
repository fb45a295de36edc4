/*
 * Touch listener for the large wallpaper view; every event goes to the activity's single
 * GestureDetector, and its return value decides whether the view keeps receiving the gesture. A
 * new instance is attached on each gallery selection, with its matrices, points, mode and distance
 * starting fresh.
 */
package com.jalvaza.wallpaper_demo;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 将图片上的触摸事件交给手势检测器处理
 */
public class ImageTouchListener implements View.OnTouchListener {
	public ImageView imageView;
	final MainActivity activity;
	Matrix savedMatrix;
	Matrix matrix;
	int mode = 0;
	PointF startPoint;
	PointF midPoint;
	float oldDistance = 1f;
	public ImageTouchListener(MainActivity mainActivity,ImageView image) {
		activity=mainActivity;
		savedMatrix=new Matrix();
		matrix=new Matrix();
		mode = 0;
		startPoint = new PointF();
		midPoint = new PointF();
		oldDistance = 1f;
		imageView = image;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
