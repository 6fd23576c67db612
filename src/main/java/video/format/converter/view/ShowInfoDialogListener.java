/*
 * Shows file details for the shared static ShareVideoActivity.videoInfo; setup gets false here,
 * while VideoCutInfoClickListener passes true for the same dialog type.
 */
package video.format.converter.view;

import android.view.View;

class ShowInfoDialogListener implements View.OnClickListener
{
	final ShareVideoActivity instance;
	
	ShowInfoDialogListener(final ShareVideoActivity ctx) 
	{ this.instance = ctx; } 
	
	@Override
	public void onClick(View v) 
	{
		// The FileInfoDialog is created on the first tap and reused after that.
		if (instance.infoDialog == null)
			instance.infoDialog = new FileInfoDialog();
		instance.infoDialog.setup(instance, 
				false, ShareVideoActivity.videoInfo);
	}
}
