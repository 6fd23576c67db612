/*
 * Hands a click on the delete control to ShareVideoActivity.confirmDelete; nothing is deleted here
 * and the view is ignored.
 */
package video.format.converter.view;

import android.view.View;

/**
 * Asks the activity to confirm deletion.
 */
class DeleteClickListener implements View.OnClickListener
{
	final ShareVideoActivity instance;
	DeleteClickListener(final ShareVideoActivity instance) { this.instance =instance; }

	@Override
	public void onClick(View v) 
	{
		instance.confirmDelete();
	}
}
