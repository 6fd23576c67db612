/*
 * Copies the selected item's toString text into the static VideoCutActivity.resolution, so the
 * most recent pick from any instance wins.
 */
package video.format.converter.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Remembers the resolution picked in the spinner.
 *  
 */
class ResolutionSelectListener implements AdapterView.OnItemSelectedListener
{
	final VideoCutActivity instance;
	
	ResolutionSelectListener(final VideoCutActivity activity) { this.instance = activity; }
		
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, 
	        int pos, long id) 
	{
		// The choice goes into a static field shared by every VideoCutActivity, stored as the
		// item's text.
		VideoCutActivity.resolution = parent.getItemAtPosition(pos).toString();
	}

	/**
	 * An empty selection leaves the last stored resolution in place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}

}
