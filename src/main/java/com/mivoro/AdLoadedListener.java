package com.mivoro;

class AdLoadedListener extends com.google.android.gms.ads.a_2 {
    final AdController parent;

    AdLoadedListener(AdController parent) {
       this.parent = parent;
    }

    @Override
    public void d() {
        // updateAds runs only if ShowInterstitialRunnable left a request pending; pending is not
        // reset here.
        AdController.log(parent, "onAdLoaded ... " + parent.pending);
        if (parent.pending) {
            parent.updateAds();
        }
    }
  }
