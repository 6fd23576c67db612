/*
 * Click handler that passes each tap to the activity's shareVideo method.
 */
package video.format.converter.view;

import android.view.View;

class ShareClickListener implements View.OnClickListener
{
	final ShareVideoActivity instance;
	ShareClickListener(final ShareVideoActivity instance) { this.instance =instance; }

	@Override
	public void onClick(View v) 
	{
		instance.shareVideo();
	}
}
