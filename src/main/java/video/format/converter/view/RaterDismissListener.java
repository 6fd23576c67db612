/*
 * Keeps the dialog it was built for and never talks to AppRater, unlike the star listeners.
 */
package video.format.converter.view;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the given dialog on any tap.
 */
final class RaterDismissListener implements View.OnClickListener
{
	final Dialog dialog;
	
	RaterDismissListener(final Dialog dialog) 
	{ this.dialog = dialog;	}
	
	@Override
	public void onClick(View v) 
	{ this.dialog.dismiss(); }
}
