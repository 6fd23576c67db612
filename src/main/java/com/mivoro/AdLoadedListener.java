/*
 * When an ad finishes loading, logs the parent's pending flag and asks the parent to update ads
 * only if ShowInterstitialRunnable deferred that update.
 */
package com.mivoro;

class AdLoadedListener extends com.google.android.gms.ads.AdListener {
    final AdController parent;

    AdLoadedListener(AdController parent) {
       this.parent = parent;
    }

    @Override
    public void onAdLoaded() {
        AdController.log(parent, "onAdLoaded ... " + parent.pending);
        if (parent.pending) {
            parent.updateAds();
        }
    }
  }
