/*
 * Cancel-button handler for the target path dialog: it closes the dialog without saving and clears
 * the activity's targetPathDialog reference.
 */
package video.format.converter.view;

import android.view.View;

final class CancelPathListener implements View.OnClickListener {
    final TargetPathDialog pathDialog;
    CancelPathListener(TargetPathDialog dialog) { pathDialog = dialog;}
    @Override
	public void onClick(View vw) {
		pathDialog.dialog.dismiss();
		pathDialog.activity.targetPathDialog = null;
	}
}
