package video.format.converter.view;

import android.view.View;

final class ResumeClickListener implements View.OnClickListener {
    final AppPromo owner;
    ResumeClickListener(AppPromo appPromo) {
    	owner = appPromo;
    }
	@Override
	public void onClick(View view) {
		// Does the same as the retry and start buttons.
		owner.registerAndOpenApp();
	}
}
