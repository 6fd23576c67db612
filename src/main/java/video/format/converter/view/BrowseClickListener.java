/*
 * Browse-button handler that delegates to TargetPathDialog.openFileManager, which either starts
 * the external file browser or shows a toast.
 */
package video.format.converter.view;

import android.view.View;

final class BrowseClickListener implements View.OnClickListener {
    final TargetPathDialog pathDialog;
    BrowseClickListener(TargetPathDialog dialog) { pathDialog = dialog;}
	@Override
	public void onClick(View vw) {
		pathDialog.openFileManager();
	}
}
