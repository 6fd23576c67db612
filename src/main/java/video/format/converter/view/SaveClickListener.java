package video.format.converter.view;

import android.view.View;

/**
 * Asks the activity to confirm deletion, despite the listener's name.
 */
class SaveClickListener implements View.OnClickListener
{
	final ShareVideoActivity instance;
	SaveClickListener(final ShareVideoActivity instance) { this.instance =instance; }

	@Override
	public void onClick(View v) 
	{
		instance.confirmDelete();
	}
}
