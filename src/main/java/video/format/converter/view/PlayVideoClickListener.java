/*
 * Keeps the ShareVideoActivity it was built with and forwards each click to its playVideo,
 * ignoring the view.
 */
package video.format.converter.view;

import android.view.View;

/**
 * Starts video playback in the activity when tapped.
 */
class PlayVideoClickListener implements View.OnClickListener
{
	final ShareVideoActivity instance;
	PlayVideoClickListener(final ShareVideoActivity ctx) { this.instance = ctx; } 

	@Override
	public void onClick(View v) 
	{
		instance.playVideo();
	}
}
