/*
 * Returning true from onSingleTapUp makes GestureDetector.onTouchEvent report a completed tap to
 * RecyclerTouchListener; other gestures keep the default false.
 */
package app.audio.player;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

	final RecyclerTouchListener touchHandler;
	SingleTapListener(RecyclerTouchListener touchHandler) {
		this.touchHandler = touchHandler;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}
}
