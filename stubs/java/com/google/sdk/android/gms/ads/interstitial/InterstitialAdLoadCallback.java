// Stand-in for the Mobile Ads SDK (renamed package the app uses): the result of an interstitial load.
package com.google.sdk.android.gms.ads.interstitial;

import com.google.sdk.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
