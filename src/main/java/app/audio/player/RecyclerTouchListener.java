/*
 * Turns single taps on RecyclerView rows into onItemClick callbacks that receive the touched child
 * view and its adapter position. Touch events go through a GestureDetector whose SingleTapListener
 * reports true on tap-up. Interception always returns false, so scrolling and the children's own
 * handling go on unchanged.
 */
package app.audio.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

	private OnItemClickListener listener;
	GestureDetector gestureDetector;

	public RecyclerTouchListener(Context context, final OnItemClickListener listener) {
		this.listener = listener;
		gestureDetector = new GestureDetector(context, new SingleTapListener(this));
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		View child = rv.findChildViewUnder(e.getX(), e.getY());
		// Because of short-circuiting, the detector only sees events that land on a child while a
		// listener is set. The position can be RecyclerView.NO_POSITION if the child is leaving
		// the adapter.
		if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
			listener.onItemClick(child, rv.getChildAdapterPosition(child));
		}
		return false;
	}

	@Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
	@Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}
}
