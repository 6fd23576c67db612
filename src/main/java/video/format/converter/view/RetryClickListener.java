package video.format.converter.view;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final AppPromo owner;
    RetryClickListener(AppPromo appPromo) {
    	owner = appPromo;
    }
	@Override
	public void onClick(View view) {
		// Does the same as the start and resume buttons.
		owner.registerAndOpenApp();
	}
}
