/*
 * Click handler that opens the store page for AppRater.packageName, then, when an editor was
 * given, saves the dontshowagain flag with a synchronous commit, and dismisses the dialog.
 */
package video.format.converter.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class DontShowAgainListener implements View.OnClickListener
{
	final Dialog dialog;
	final SharedPreferences.Editor editor;

	DontShowAgainListener(final SharedPreferences.Editor ed, final Dialog dialog)
	{ this.editor = ed; this.dialog = dialog; }
	
	@Override
	public void onClick(View v) 
	{
		AppRater.openStore(AppRater.packageName);
		if (editor != null) 
		{
		    editor.putBoolean("dontshowagain", true);
		    editor.commit();
		}
		dialog.dismiss();
	}
	
}
