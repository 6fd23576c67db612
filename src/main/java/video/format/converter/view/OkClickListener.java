package video.format.converter.view;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
    final TargetPathDialog pathDialog;
    OkClickListener(TargetPathDialog dialog) { pathDialog = dialog;}
    @Override
	public void onClick(View v) {
		String targetPath = pathDialog.getTargetPath();
		// Saves the typed text, passes it to the activity, closes, then clears the activity's
		// target path dialog.
		pathDialog.saveTargetPath(targetPath);
		pathDialog.activity.setTargetPath(targetPath);
		pathDialog.dialog.dismiss();
		pathDialog.activity.targetPathDialog = null;
	}
}
