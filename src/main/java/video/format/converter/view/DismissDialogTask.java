/*
 * Timer task that dismisses the static AppRater dialog and sets it to null when the timer fires.
 */
package video.format.converter.view;

import java.util.TimerTask;

class DismissDialogTask extends TimerTask
{
	final RateButtonListener instance;
	DismissDialogTask(final RateButtonListener instance) { this.instance = instance;}
	@Override
	public void run() 
	{
		AppRater.dialog.dismiss();
		AppRater.dialog = null;
	}
}
