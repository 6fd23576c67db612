/*
 * Holds no state, so one instance may serve any view.
 */
package video.format.converter.view;

import android.view.View;

/**
 * Passes choice 4 to AppRater when tapped.
 */
final class FourStarsListener implements View.OnClickListener
{
	@Override
	public void onClick(View v) 
	{ AppRater.onButtonClick(4); }
}
