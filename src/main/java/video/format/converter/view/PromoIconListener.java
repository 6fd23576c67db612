/*
 * App icon handler for a promotion; every click calls registerAndOpenApp on the AppPromo given at
 * construction.
 */
package video.format.converter.view;

import android.view.View;

final class PromoIconListener implements View.OnClickListener {
    final AppPromo owner;
    PromoIconListener(AppPromo appPromo) {
    	owner = appPromo;
    }
	@Override
	public void onClick(View view) {
		// Does the same as the download and store buttons.
		owner.registerAndOpenApp();
	}
}
