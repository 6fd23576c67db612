/*
 * Stand-in for com.google.android.gms.ads.AdListener (AdMob, an ad service not rebuilt here): only
 * the callback the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
