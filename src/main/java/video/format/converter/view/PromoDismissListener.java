/*
 * Built per dialog, so each promotion dialog gets its own instance bound to it; the AppPromo
 * reference is kept alongside.
 */
package video.format.converter.view;

import android.app.Dialog;
import android.view.View;

final class PromoDismissListener implements View.OnClickListener {
    final AppPromo owner;
    final Dialog dialog;
    PromoDismissListener(AppPromo appPromo, Dialog whichDialog) {
    	owner = appPromo;
    	dialog = whichDialog;
    }
	@Override
	public void onClick(View view) {
		// Closes only the dialog given; the owner is not touched.
		dialog.dismiss();
	}
}
