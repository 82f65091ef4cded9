// Stand-in for the Mobile Ads SDK (renamed package the app uses): callbacks of a shown ad.
package com.google.sdk.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
