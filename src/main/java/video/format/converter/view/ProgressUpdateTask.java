/*
 * Timer task that forwards the dialog's updateUiRunnable to the UI thread on each tick, since
 * views may only be touched there.
 */
package video.format.converter.view;

import java.util.TimerTask;

final class ProgressUpdateTask extends TimerTask
{
	final TransProgressDialog dialog;
	ProgressUpdateTask(TransProgressDialog holdingDialog) {dialog = holdingDialog;}			
	@Override
	public void run() {
		dialog.activity.runOnUiThread(dialog.updateUiRunnable);
	}
}
