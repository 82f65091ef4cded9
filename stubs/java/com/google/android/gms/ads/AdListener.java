// Stand-in for the Mobile Ads SDK (com.google.android.gms.ads; no served version has the classes
// the app calls). It serves no ad: every load reports "no fill", so the app's own flow goes on.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
