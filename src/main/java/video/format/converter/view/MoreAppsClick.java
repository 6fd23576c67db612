/*
 * Opens the store listing for the app behind the tapped button, picking owner.appIds[0], [1] or
 * [2] according to which of the three buttons it was.
 */
package video.format.converter.view;

import android.util.Log;
import android.view.View;

import mp.format.video.converter.R;

/*
* Callback for handling more apps click
*/
class MoreAppsClick implements View.OnClickListener {
	final MoreAppsDialog owner;
	
	MoreAppsClick(final MoreAppsDialog parent) {
		owner=parent;
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Defaults to the first app when the view id matches none of the three buttons.
		String app = owner.appIds[0];
		switch(v.getId()) {
		case R.id.ib_first_app: app=owner.appIds[0]; break;
		case R.id.ib_second_app: app=owner.appIds[1]; break;
		case R.id.ib_third_app: app=owner.appIds[2]; break;
		}
		Log.i("MoreApps", app+String.format(" :: id: %d, fa: %d sa: %d ta: %d", 
				vid, R.id.ib_first_app, R.id.ib_second_app, R.id.ib_third_app));
		MoreAppsDialog.openStoreListing(app);
	}	
}
