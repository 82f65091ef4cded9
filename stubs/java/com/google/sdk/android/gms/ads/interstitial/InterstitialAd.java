// Stand-in for the Mobile Ads SDK (renamed package the app uses). It serves no ad: load reports
// "no fill" on the main thread, so the app's own flow goes on without an ad.
package com.google.sdk.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.sdk.android.gms.ads.AdRequest;
import com.google.sdk.android.gms.ads.FullScreenContentCallback;
import com.google.sdk.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show.")));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
