package video.format.converter.view;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the given dialog on any tap.
 */
final class DismissDialogListener3 implements View.OnClickListener
{
	final Dialog dialog;
	
	DismissDialogListener3(final Dialog dialog) 
	{ this.dialog = dialog;	}
	
	@Override
	public void onClick(View v) 
	{ this.dialog.dismiss(); }
}
