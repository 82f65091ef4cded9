/*
 * Wraps interstitial ads from two networks behind one set of show calls. Google Mobile Ads is
 * loaded first, and a Facebook Audience Network ad is requested only when that load fails. A
 * boolean read from preferences "AdsNO" under key "value" turns every show method into a no-op
 * when true. All shows go through displayInterstitial, which prefers the held Google ad, then a
 * loaded Facebook ad, and otherwise only logs. The other methods add a 500 ms progress dialog, or
 * counters that show an ad on alternate calls or on every third call. The constructor also runs
 * MK_Library, which schedules the process to end when the Base64 form of the package name lacks a
 * fixed fragment.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.sdk.android.gms.ads.AdRequest;
import com.google.sdk.android.gms.ads.FullScreenContentCallback;
import com.google.sdk.android.gms.ads.LoadAdError;
import com.google.sdk.android.gms.ads.interstitial.InterstitialAd;
import com.google.sdk.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.UnsupportedEncodingException;

public class Meri_Add_Wali_Class {

    /**
     * Created once in the constructor, then dereferenced without null checks by
     * requestNewFbInterstitial and displayInterstitial.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    private Context mContext;
    /**
     * AdsCount flips on each counter call. AdsDekhao, when true, turns every show method into a
     * no-op.
     */
    Boolean AdsCount, AdsDekhao;
    /**
     * Cycles 0, 1, 2 for ADD_Chalao_Counter3.
     */
    int AdsCount2;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    String FB_ID;
    InterstitialAdListener fbinterstitialAdListener;

    public Meri_Add_Wali_Class(Context mcontext) {
        this.mContext = mcontext;

        AdsCount = true;
        AdsCount2 = 0;
        SharedPreferences Ads = mcontext.getSharedPreferences("AdsNO", 0); // 0 - for private mode

        // Defaults to false, so with no stored value, ads are shown.
        AdsDekhao = Ads.getBoolean("value", false);

        // A new instance holds no ad yet, so this block runs on every construction.
        if (mInterstitialAd == null) {

            // Built once and reused by each later load, including the reload after a dismissal.
            adRequest = new AdRequest.Builder().build();
            // Runs before the Facebook ad and its listener exist. A load failure reaches
            // requestNewFbInterstitial, which needs both, so this depends on the load result
            // arriving after the constructor returns.
            requestNewInterstitial();

            MK_Library();
            AudienceNetworkAds.initialize(mContext);
            interstitialAd = new com.facebook.ads.InterstitialAd(mContext, "YOUR_PLACEMENT_ID");


            // Only logs. It is attached to each Facebook load in requestNewFbInterstitial.
            fbinterstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                    Log.e("Admob", "Interstitial ad displayed.");

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    Log.e("Admob", "Interstitial ad dismissed.");

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    Log.e("Admob", "Interstitial ad failed to load: " + adError.getErrorMessage());

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    Log.d("Admob", "Interstitial ad is loaded and ready to be displayed!");


                }

                @Override
                public void onAdClicked(Ad ad) {

                    Log.d("Admob", "Interstitial ad clicked!");

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                    Log.d("Admob", "Interstitial ad impression logged!");

                }
            };


            Toast.makeText(mContext, "requesting", Toast.LENGTH_SHORT).show();

        }
    }

    private void displayInterstitial() {

        // When both networks have an ad ready, the Google ad is shown and the Facebook ad is kept
        // for a later call.
        if (mInterstitialAd != null) {

            mInterstitialAd.show((Activity) mContext);
            Log.d("Admob", "Admob displaed");

        } else if (interstitialAd.isAdLoaded()) {

            interstitialAd.show();
            Log.d("Admob", "fb displaed");

        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }

    }

    private void requestNewInterstitial() {

        // Only loads when no Google ad is held. Dismissal and failure clear the reference, which
        // allows the next load.
        if (mInterstitialAd == null) {
            final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

            InterstitialAd.load(mContext, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(final InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            Log.i("ContentValues", "onAdLoaded");
                            // Set on each loaded ad. Dismissal clears it and reloads, so a Google
                            // ad is ready again for the next show.
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            // Make sure to set your reference to null so you don't
                                            // show it a second time.
                                            mInterstitialAd = null;
                                            requestNewInterstitial();
                                            Log.d("TAG", "The ad was dismissed.");
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            Log.d("TAG", "The ad was shown.");
                                        }
                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                            // This is the only place a Facebook ad is requested. The Google ad is
                            // not retried after a failure, so from then on shows depend on the
                            // Facebook ad.
                            requestNewFbInterstitial();
                            Log.i("ContentValues", loadAdError.getMessage());
                            mInterstitialAd = null;

                        }
                    });

            Log.d("Admob", "Admob requested");

        }
    }

    private void requestNewFbInterstitial() {

        // Skips loading when a Facebook ad is already held. The log below runs either way.
        if (!interstitialAd.isAdLoaded()) {

            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(fbinterstitialAdListener)
                            .build());

        }
        Log.d("Admob", "facebook requested");
    }

    public void ADD_Chalao_Counter() {

        if (AdsDekhao) {

        } else {

            // AdsCount starts true and flips on each call, so calls 1, 3 and 5 show an ad while
            // calls 2 and 4 only flip it.
            if (AdsCount) {
                displayInterstitial();
                Toast.makeText(mContext, "displaying", Toast.LENGTH_SHORT).show();
            }

            if (AdsCount) {
                AdsCount = false;
            } else {
                AdsCount = true;
            }


        }

    }

    public void delayAdsCounter() {

        if (AdsDekhao) {

        } else {
            if (AdsCount) {
                // The cancelable dialog covers the 500 ms wait. The posted runnable dismisses it
                // and then shows, on the main looper.
                final ProgressDialog progress = new ProgressDialog(mContext);
                progress.setTitle("Loading");
                progress.setMessage("Ad loading...");
                progress.setCancelable(true);
                progress.show();

                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {

                        progress.dismiss();
                        displayInterstitial();
                    }
                }, 500);
                // Appears right away, before the delayed show runs.
                Toast.makeText(mContext, "displaying delay", Toast.LENGTH_SHORT).show();
            }

            if (AdsCount) {
                AdsCount = false;
            } else {
                AdsCount = true;
            }

        }
    }

    public void delayAds() {

        if (AdsDekhao) {

        } else {
            // Same delayed show as delayAdsCounter, but on every call, with no counter.
            final ProgressDialog progress = new ProgressDialog(mContext);
            progress.setTitle("Loading");
            progress.setMessage("Ad loading...");
            progress.setCancelable(true);
            progress.show();

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {

                    progress.dismiss();
                    displayInterstitial();
                }
            }, 500);
            Toast.makeText(mContext, "displaying delay", Toast.LENGTH_SHORT).show();
        }

    }

    public void ADD_Chalao_Counter3() {

        if (AdsDekhao) {

        } else {

            // Shows when the counter is 0. It then counts 1 and 2 and resets at 2, so calls 1, 4
            // and 7 show an ad.
            if (AdsCount2 == 0) {

                displayInterstitial();
                Toast.makeText(mContext, "displaying", Toast.LENGTH_SHORT).show();
            }

            if (AdsCount2 == 2) {
                AdsCount2 = 0;
            } else {
                AdsCount2++;
            }

        }


    }

    public void ADD_Chalao() {
        if (AdsDekhao) {

        } else {
            // Shows on every call unless ads are turned off, and relies on displayInterstitial's
            // fallback and logging.
            displayInterstitial();
            Toast.makeText(mContext, "displaying", Toast.LENGTH_SHORT).show();
        }
    }

    public void AdsDistroy() {
        // Releases only the Facebook ad; the held Google ad is not touched here.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    public void MK_Library() {

        FB_ID = mContext.getPackageName();
        byte[] b = new byte[0];
        try {
            b = FB_ID.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT can add line breaks, so the check below uses contains rather than equals.
        String ak = Base64.encodeToString(b, Base64.DEFAULT);

        // A match does nothing; any other package name schedules the termination below.
        if (ak.contains("YmFyc2EucGVyZmVjdC5zd2VldC5tY")) {
        } else {

            // Binds to the calling thread's looper, so the constructor must run on a thread that
            // has one.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The finish calls and System.exit run only if the process survives
                    // killProcess.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((Activity) mContext).finishAffinity();
                    } else {
                        ((Activity) mContext).finish();
                    }
                    System.exit(0);
                }
            }, 100);
        }

    }

}
