/*
 * Store button handler for a promotion; every click calls registerAndOpenApp on the AppPromo given
 * at construction.
 */
package video.format.converter.view;

import android.view.View;

final class PromoStoreListener implements View.OnClickListener {
    final AppPromo owner;
    PromoStoreListener(AppPromo appPromo) {
    	owner = appPromo;
    }
	@Override
	public void onClick(View view) {
		// Does the same as the download button and the app icon.
		owner.registerAndOpenApp();
	}
}
