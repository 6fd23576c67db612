/*
 * Click handler that dismisses the dialog passed to its constructor whenever the view it is
 * attached to is clicked.
 */
package video.format.converter.view;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

	final MoreAppsDialog moreAppsDialog;
	final Dialog dialog;

	DismissDialogListener(MoreAppsDialog moreAppsDialog, Dialog dialog) {
		this.moreAppsDialog = moreAppsDialog;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
