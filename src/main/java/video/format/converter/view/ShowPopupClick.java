/*
 * Builds a new dropdown menu on every click and stores the PopupWindow on the activity, which can
 * then reach it. The rate, settings and more rows all use the activity as their click listener, so
 * the activity tells them apart by view id. The window is focusable and dismisses on outside
 * touches.
 */
package video.format.converter.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import mp.format.video.converter.R;

class ShowPopupClick implements View.OnClickListener  {
	final start_activity activity;
	
	ShowPopupClick(final start_activity a)  {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		activity.popupWindow = new PopupWindow(activity);
		activity.popupWindow.setBackgroundDrawable(new BitmapDrawable());

		View layout = activity.getLayoutInflater().inflate(R.layout.popup_window, null);
		activity.popupWindow.setContentView(layout);

		// Setting on click listener

		LinearLayout llRate = (LinearLayout) layout.findViewById(R.id.llRate);
		LinearLayout llSetting = (LinearLayout) layout.findViewById(R.id.llSetting);
		LinearLayout llMore = (LinearLayout) layout.findViewById(R.id.llMore);

		llSetting.setOnClickListener(activity);
		llRate.setOnClickListener(activity);
		llMore.setOnClickListener(activity);

		activity.popupWindow.setFocusable(true);
		activity.popupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		activity.popupWindow.setOutsideTouchable(true);
		// Anchored to the clicked view and shifted 20 pixels down.
		activity.popupWindow.showAsDropDown(v, 0, 20);
	}
}
