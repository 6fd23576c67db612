/*
 * Keeps a ShareVideoActivity and on click calls its onBackPressed, so any back handling that
 * activity overrides applies too.
 */
package video.format.converter.view;

import android.view.View;

/**
 * Behaves exactly like the system back key.
 */
class ShareBackClickListener implements View.OnClickListener
{
	final ShareVideoActivity instance;
	ShareBackClickListener(final ShareVideoActivity instance) { this.instance =instance; }

	@Override
	public void onClick(View v) 
	{
		instance.onBackPressed();	
	}
	
	
}
