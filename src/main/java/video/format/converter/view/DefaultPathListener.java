/*
 * Resets the path dialog's text field to the external storage root. Nothing is saved until OK is
 * pressed.
 */
package video.format.converter.view;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import mp.format.video.converter.R;

final class DefaultPathListener implements View.OnClickListener {
    final TargetPathDialog owner;
    final Dialog dialog;
    DefaultPathListener(TargetPathDialog settingsDialog, Dialog whichDialog) { 
    	owner = settingsDialog;
        dialog = whichDialog;	
    }
	@Override
	public void onClick(View vw) {
		// A trailing slash is appended, e.g. a root of /storage/emulated/0 yields
		// /storage/emulated/0/.
		String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		TextView text = (TextView) dialog.findViewById(R.id.tv_target_path);
		text.setText(targetPath);
	}	
}
