package video.format.converter.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mivoro.InstallDialog;

import mp.format.video.converter.R;

/**
 * Opens the store listing of the activity's file manager package, or falls back to the file picker.
 * 
 * @see start_activity#openFilePicker(String)
 */
class MarketCallback implements InstallDialog.DismissListener {
	final start_activity activity;
	
	MarketCallback(final start_activity a) {
		activity=a;
	}
	

	/**
	 * This method handles dialog dismiss button click event.
	 */
	@Override
	public void onDismiss(boolean okay) {
		// OK opens the store page. If nothing handles the market URI, a toast is shown and the
		// file picker opens instead. Cancel goes straight to the picker.
		if (okay) {
			Intent iMarket = new Intent(Intent.ACTION_VIEW);
			iMarket.setData(Uri.parse("market://details?id="+activity.fileManagerPackage));
			try {
				activity.startActivity(iMarket);
			}
			catch (ActivityNotFoundException e) {
				Toast.makeText(activity, R.string.str_cant_start_activity, Toast.LENGTH_LONG).show();
				activity.openFilePicker("");
				return;
			}
		}
		else {
			activity.openFilePicker("");
		}
	}
}
