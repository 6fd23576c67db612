/*
 * Stand-in for com.google.android.gms.ads.AdView (AdMob, an ad service not rebuilt here): a banner
 * view the layouts hold; loadAd fills it with a plain "Ad" label in place of a served ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fills at once and ignores the request, whereas AdMob's loadAd fetches an ad asynchronously.
	 */
	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView label = new TextView(getContext());
		label.setText("Ad");
		label.setGravity(Gravity.CENTER);
		addView(label);
	}
}
