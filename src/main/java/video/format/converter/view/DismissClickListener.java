/*
 * Closes the dialog held by the FileInfoDialog it was given when the attached view is clicked; the
 * view is ignored.
 */
package video.format.converter.view;

import android.view.View;

/**
 * Closes the info dialog.
 */
class DismissClickListener implements View.OnClickListener {
    final FileInfoDialog infoDialog;

    DismissClickListener(FileInfoDialog infoDialog) {
        this.infoDialog = infoDialog;
    }

    @Override
    public void onClick(View v) {
        infoDialog.dialog.dismiss();
    }
}
