/*
 * Handles the No answer of the cancel confirmation.
 */
package video.format.converter.view;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
    final TransProgressDialog dialog;
    DialogDismissListener(TransProgressDialog holdingDialog) {dialog = holdingDialog;}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The parameter shadows the field, so this closes the confirmation alert and leaves the
		// progress dialog and conversion running.
		dialog.dismiss();
	}
}
