/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (AdMob, an ad service not rebuilt here):
 * only what the app calls. loadAd finishes half a second later on the main thread and tells the
 * listener; show puts a plain full-screen "Ad" dialog up once loaded, and uses the ad up.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

public class InterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/**
	 * Ignored here; AdMob keeps the ID, and its loadAd throws when none was set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			loaded = true;
			if (listener != null) listener.onAdLoaded();
		}, 500);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		Dialog dialog = new Dialog(context);
		TextView label = new TextView(context);
		label.setText("Ad");
		dialog.setContentView(label);
		dialog.show();
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}
}
