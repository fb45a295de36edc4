/*
 * Turns horizontal flings on the large wallpaper into gallery steps. A right-to-left fling moves
 * to the next item and a left-to-right fling to the previous one, clamped to the list bounds.
 * setSelection then lets the gallery's selection listener update the big image.
 */
package com.jalvaza.wallpaper_demo;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener implements GestureDetector.OnGestureListener{
	GestureListener(MainActivity mainActivity) {
		activity=mainActivity;
	}

	final MainActivity activity;

	@Override
	public boolean onDown(MotionEvent e) {
	
		// Returning true on the down event keeps the touch listener consuming the gesture, so the
		// view goes on receiving the later events the detector needs to report a fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		System.out.println("filing---"+(e1.getX()-e2.getX())+"velocityX--->"+velocityX);
		// e1 is the down event and e2 the lift, so a positive e1 minus e2 means the finger moved
		// left. Example with minFlingDistance 20 and minFlingVelocity 0: down at x=300 and up at
		// x=250 gives 50 > 20, and any nonzero speed passes, so the next item is selected.
		if ((e1.getX() - e2.getX() > activity.minFlingDistance)&&Math.abs(velocityX)>activity.minFlingVelocity)  
        {  
			activity.selectedIndex++;
            // Clamping keeps repeated flings at the last item from running past the end of the
            // list.
            if (activity.selectedIndex >= activity.wallpaperItems.size()) {
				activity.selectedIndex=activity.wallpaperItems.size()-1;
			}
            activity.gallery.setSelection(activity.selectedIndex);
        }  
        else if ((e2.getX() - e1.getX() > activity.minFlingDistance)&&Math.abs(velocityX)>activity.minFlingVelocity)  
        { 
        	activity.selectedIndex--;
        	if (activity.selectedIndex<0) {
				activity.selectedIndex=0;
			}
        	 activity.gallery.setSelection(activity.selectedIndex);  
        }  
        else  
        {  
            // A swipe that is too short or too slow reports the event as not consumed.
            return false;  
        }  	
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
