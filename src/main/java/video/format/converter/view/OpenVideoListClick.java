/*
 * Starts VideoListActivity on each click, with the stored start_activity as the launching context
 * and no extras on the intent.
 */
package video.format.converter.view;

import android.content.Intent;
import android.view.View;

/**
 * Click listener for opening Video list activity
 */
class OpenVideoListClick implements View.OnClickListener {
	final start_activity activity;
	
	OpenVideoListClick(final start_activity a)  {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, VideoListActivity.class);
		activity.startActivity(intent);
	}
}
