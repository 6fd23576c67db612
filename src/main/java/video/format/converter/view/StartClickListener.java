package video.format.converter.view;

import android.view.View;

final class StartClickListener implements View.OnClickListener {
    final AppPromo owner;
    StartClickListener(AppPromo appPromo) {
    	owner = appPromo;
    }
	@Override
	public void onClick(View view) {
		// Does the same as the retry and resume buttons.
		owner.registerAndOpenApp();
	}
}
