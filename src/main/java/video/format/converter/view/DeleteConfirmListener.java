/*
 * Reacts to the delete confirmation dialog; only BUTTON_POSITIVE acts, deleting the file at the
 * shared static videoInfo path.
 */
package video.format.converter.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Positive answer deletes the video and leaves the screen.
 *
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final ShareVideoActivity instance;
	DeleteConfirmListener(final ShareVideoActivity ctx) { this.instance = ctx; }
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) 
	{
	    switch (which)
	    {
	    case DialogInterface.BUTTON_POSITIVE:
	        //Yes button clicked
		instance.deleteVideo(ShareVideoActivity.videoInfo.path);
		// Opened from the main screen, it finishes and relaunches start_activity with CLEAR_TOP so
		// that screen is reused, not stacked again.
		if (instance.fromMainScreen)
		{
			instance.finish();
			final Intent intent = new Intent(instance, start_activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			instance.startActivity(intent);
		}
		else 
		{
			// Otherwise the caller gets RESULT_OK echoing the position extra it sent, or -1 if
			// none was given.
			Intent returnIntent = new Intent().putExtra("position", instance.getIntent().getIntExtra("position", -1));
			instance.setResult(Activity.RESULT_OK, returnIntent);     
			instance.finish();
		}
	        break;
	    }  	
	}	
}
