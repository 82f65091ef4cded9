/*
 * Loads one interstitial ad from Google Mobile Ads and shows it on demand, with an Ad_Dialog as a
 * transparent overlay while the ad is awaited. With isIntent true, the constructor shows the
 * overlay at once, starts the load two seconds later and shows the ad as soon as it loads.
 * Otherwise the load starts at once, and callers show the ad later through showInterstistial,
 * directly or through the click counters. mInterstitialAd and isAdmobLoaded carry the loaded ad
 * from the callbacks to the show methods, and dismissing a shown ad clears it and starts the next
 * load. The constructor also runs MK_Library, which schedules the process to end when the Base64
 * form of the package name lacks a fixed fragment.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.sdk.android.gms.ads.AdRequest;
import com.google.sdk.android.gms.ads.FullScreenContentCallback;
import com.google.sdk.android.gms.ads.LoadAdError;
import com.google.sdk.android.gms.ads.interstitial.InterstitialAd;
import com.google.sdk.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.UnsupportedEncodingException;

public class Meri_AddWali_Class_Loading {

    /**
     * Must be an Activity: showInterstistial, showclickDialog and MK_Library all cast it.
     */
    public Context mContext;
    Ad_Dialog adloading;


    Boolean AdsCount;
    /**
     * Counter shared by clickDelayInterstitialCounter and clickInterstitialCounter. The two wrap
     * at different values, so mixing calls shifts each other's rhythm.
     */
    int AdsCount2;
    String FB_ID;
    /**
     * Cleared after the first automatic show, so ads loaded after a dismissal wait for callers
     * instead of appearing by themselves.
     */
    boolean isIntent;
    AdRequest adRequest;
    boolean isAdmobLoaded = false;
    String TAG = "ApnyAds";
    InterstitialAd mInterstitialAd;
    private int retryAttempt;

    public Meri_AddWali_Class_Loading(Context mcontext, boolean isIntent) {
        this.mContext = mcontext;
        adloading = new Ad_Dialog(mcontext);
        // The transparent window background leaves only the dialog's own content over the
        // activity.
        adloading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        AdsCount = true;
        AdsCount2 = 0;
        this.isIntent=isIntent;

        if (isIntent){
            showActivityIntentDialog();
            // Posting to the main looper runs the delayed load on the UI thread, whatever thread
            // builds this object.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestNewInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            }, 2000);
        }
        else {
            requestNewInterstitial();
        }

        // Runs after the load is started or scheduled, so the package check applies either way.
        MK_Library();

        Log.d(TAG, "MeriAddClassConstructor ");
    }



    private void requestNewInterstitial() {
        // Skips the load while an ad is held. Dismissal and load failure both clear the reference,
        // which allows the next load.
        if (mInterstitialAd == null) {
            adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this.mContext, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(final InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            isAdmobLoaded = true;
                            // isIntent is cleared before showing, so the reload after this ad is
                            // dismissed does not show itself.
                            if (isIntent) {
                                isIntent = false;
                                showInterstistial();
                            }

                            Log.d(TAG, "onAdLoaded");
                            // Attached to each newly loaded ad. Dismissal clears the reference and
                            // requests a replacement, so one ad is kept ready after each show.
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            // Make sure to set your reference to null so you don't
                                            // show it a second time.
                                            mInterstitialAd = null;
                                            requestNewInterstitial();
                                            Log.d(TAG, "The ad was dismissed.");
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            if (adloading.isShowing()) {
                                                adloading.dismiss();
                                            }
                                            Log.d(TAG, "The ad was shown.");
                                        }
                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Closes the overlay so the user is not left behind it. After a
                            // failure, no later call in this class starts a new load, so show
                            // calls only log from then on.
                            if (adloading.isShowing()) {
                                adloading.dismiss();
                            }

                            isAdmobLoaded=false;

                            Log.d(TAG, loadAdError.getMessage().toString());
                            mInterstitialAd = null;

                        }
                    });
            Log.d(TAG, "Admob requested");
        }
    }

    public void showInterstistial() {


        if (mInterstitialAd != null) {

            // isAdmobLoaded stays true after a dismissal, so the null check on mInterstitialAd is
            // what decides between a loaded ad and none.
            if (isAdmobLoaded){
                mInterstitialAd.show((Activity) mContext);
            }

        } else {
            if (adloading.isShowing()) {
                adloading.dismiss();
            }

            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }


    public void clickDelayInterstitial() {
        Log.d(TAG, "MeriAddClass");
        showclickDialog();
    }

    public void clickDelayInterstitialCounter() {
        // Example: AdsCount2 cycles 0, 1, 2, 3, 0, so the dialog path runs on the 1st, 5th, 9th
        // call and so on.
        if (AdsCount2 == 0) {
            showclickDialog();
        }

        if (AdsCount2 == 3) {
            AdsCount2 = 0;
        } else {
            AdsCount2++;
        }
    }

    public void clickInterstitialCounter() {
        // Alternates: at 0 it shows and becomes 1, and at 1 it resets to 0, so every other call
        // shows an ad, starting with the first.
        if (AdsCount2 == 0) {
            showInterstistial();
        }

        if (AdsCount2 >= 1) {
            AdsCount2 = 0;
        } else {
            AdsCount2++;
        }

    }


    public void showclickDialog() {
        // Captured by the runnable below, so the field and this copy name the same dialog.
        final Ad_Dialog adloading = this.adloading;


        final Handler handler = new Handler(Looper.getMainLooper());
        // A delay of 0 still defers the show to a later message on the main loop, after the
        // current call has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showInterstistial();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adloading.isShowing()){
                                adloading.dismiss();
                            }
                        }
                    });
                }
            }
        }, 0);
    }


    public void showActivityIntentDialog(){
        adloading.show();
    }


    public void MK_Library() {

        FB_ID = this.mContext.getPackageName();
        // Empty fallback in case encoding throws; UTF-8 is a standard charset, so the catch is not
        // expected to run.
        byte[] b = new byte[0];
        try {
            b = FB_ID.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT can add line breaks to the output, so the check below uses contains
        // rather than equals.
        String ak = Base64.encodeToString(b, Base64.DEFAULT);

        // A match does nothing; any other package name schedules process termination.
        if (ak.contains("YmFyc2EucGVyZmVjdC5zd2VldC5tY")) {

        } else {
            // Handler() binds to the calling thread's looper, so this needs to run on a thread
            // that has one, as the constructor's caller does.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The finish calls and System.exit after this line run only if the process
                    // survives killProcess.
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
