package video.format.converter.view;

import android.content.Intent;
import android.view.View;

/**
 * This class will open SelectVideo activity.
 */

class OpenSelectVideoClick implements View.OnClickListener {
final start_activity activity;
	
	OpenSelectVideoClick(final start_activity a) {
		activity = a;
	}
 	
	/**
	 * Start SelectVideoActivity when the button is clicked.
	 */
	@Override
	public void onClick(View v) {
		
		// Opens SelectVideoActivity and leaves start_activity beneath it.
		Intent intent = new Intent(activity, SelectVideoActivity.class);
		activity.startActivity(intent);
	}
}
