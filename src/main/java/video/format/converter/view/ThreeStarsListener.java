/*
 * Holds no state, so one instance may serve any view.
 */
package video.format.converter.view;

import android.view.View;

/**
 * Passes choice 3 to AppRater when tapped.
 */
final class ThreeStarsListener implements View.OnClickListener
{
	@Override
	public void onClick(View v) 
	{ AppRater.onButtonClick(3); }
}
