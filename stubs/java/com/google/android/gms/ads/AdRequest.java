/*
 * Stand-in for com.google.android.gms.ads.AdRequest (AdMob, an ad service not rebuilt here): only
 * what the app calls, an empty request made by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
