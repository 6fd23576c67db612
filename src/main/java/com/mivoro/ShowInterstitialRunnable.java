package com.mivoro;

class ShowInterstitialRunnable implements Runnable {
    final AdController parent;
    ShowInterstitialRunnable(AdController parent) {
      this.parent = parent;
    }
    @Override
    public void run() {
      // If an interstitial exists and isLoaded() returns false, updating is deferred by setting pending.
      // AdLoadedListener picks this up later.
      if ((parent.interstitialAd != null) && (! parent.interstitialAd.isLoaded())) {
        AdController.log(parent, "Show Interstitial after Loading the ad");
        parent.pending = true;
        return;
      }
      parent.updateAds();
    }
  }
