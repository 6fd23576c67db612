/*
 * Holds only the start_activity reference, so the same instance can be attached to several buttons
 * that should all open the file manager.
 */
package video.format.converter.view;

import android.view.View;

/**
 * Click listener that opens the file manager.
 */
class OpenFileManagerClick implements View.OnClickListener {
		final start_activity activity;
		
	    OpenFileManagerClick(final start_activity a)  {
			activity = a;
		}
		
		/**
		 * Start file picker when an button is clicked.
		 * 
		 * @see start_activity#openFileManager() 
		 */
		@Override
		public void onClick(View v) {
			// Any clicked view opens the file manager. The view argument is not used.
			activity.openFileManager();
		}
	}
