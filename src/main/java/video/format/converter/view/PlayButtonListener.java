/*
 * Click handler that hides the play button and overlay, then starts the activity's video view.
 */
package video.format.converter.view;

import android.view.View;

import mp.format.video.converter.R;

/**
 * Tap hides the play button and starts the preview. 
 *
 */
class PlayButtonListener implements View.OnClickListener
{
	final ShareVideoActivity instance;
	PlayButtonListener(final ShareVideoActivity ctx) { this.instance = ctx; } 

	@Override
	public void onClick(View v) 
	{
		instance.findViewById(R.id.avc_play_button).setVisibility(View.GONE);
		instance.findViewById(R.id.avc_hidden_overlay).setVisibility(View.GONE);
		// Clearing the listener makes the tap one-shot, so later taps on this view don't restart
		// playback.
		v.setOnClickListener(null);
		instance.videoView.start();
	}
}
