/*
 * Handles the Yes answer of the cancel confirmation. It freezes the progress dialog against
 * further touches, relabels its cancel button and asks the activity to stop the conversion.
 */
package video.format.converter.view;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Button;

import mp.format.video.converter.R;

final class CancelConfirmListener implements DialogInterface.OnClickListener {
    final TransProgressDialog dialog;
    CancelConfirmListener(TransProgressDialog holdingDialog) { dialog = holdingDialog;}
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// With FLAG_NOT_TOUCHABLE as both value and mask, only that flag changes, so Pause and
		// Cancel can no longer be tapped while cancelling.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setText(dialog.getContext().getResources().getString(R.string.canceling));
		dialog.activity.cancelConversion();
	}
}
