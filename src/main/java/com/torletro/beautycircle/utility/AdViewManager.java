/*
 * Wraps one native ad for a screen. loadAd creates a NativeAdAdapter wired to adListener, renderAd
 * draws the loaded ad into a container, and updateAd decides on later visits whether to reload,
 * re-announce a loaded ad, or report that a rendered ad was never shown. Most SDK events are moved
 * onto the UI thread and forwarded to the screen's adCallback. Three flags carry state between
 * these paths: adReady is set by renderAd, adLoaded by onAdShown, and adExpired by onAdExpired or
 * an expired render. updateAd and onAdShown both synchronize on adLoaded while touching them, and
 * while adInstance is null renderAd returns AD_NULL and updateAd does nothing.
 */
package com.torletro.beautycircle.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.lanroRel.AdInstance;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

import ads.NativeAdAdapter;
import app.appinfo.PfCommons;

/**
 * The AdView wrapper for one AdInstance
 */
public class AdViewManager extends AdHelper {
    /**
     * Set when the SDK reports expiry or renderAd gets AD_EXPIRED; updateAd treats it as a reason
     * to reload and clears it.
     */
    public boolean adExpired;
    /** The screen's callback for this ad. */
    @Nullable
    public com.lanroRel.listener.AdCallback adCallback;
    /** The ad was loaded and shown (guards reload decisions too). */
    public final java.util.concurrent.atomic.AtomicBoolean adLoaded = new java.util.concurrent.atomic.AtomicBoolean(false);
    /** The ad was rendered into its view. */
    public boolean adReady;
    /** The id the callback gets for this ad. */
    public int adId;
    /**
     * Each handler copies adCallback into a local before its null check, so a screen clearing its
     * callback between the check and the call cannot cause a null dereference. onAdLoaded,
     * onAdLoadFailed, onAdShown and onAdClicked post their work to the UI thread; onAdRequested
     * only logs, and onAdExpired calls back on whatever thread the SDK uses.
     */
    public final com.lanroRel.AdManager.Listener adListener = new com.lanroRel.AdManager.Listener() {
        @Override
        public void onAdRequested(final int id, final String type, final int placement) {
            Log.debug(AdViewManager.class.getName(), "onAdRequest :" + type);
        }

        @Override
        public void onAdLoaded(final int id, final String type, final int placement, final int priority) {
            Log.debug(AdViewManager.class.getName(), "onAdLoaded :" + type);
            PfCommons.runOnUiThread(new Runnable() {
                public void run() {

                    com.lanroRel.listener.AdCallback adCallback = AdViewManager.this.adCallback;

                    if (adCallback != null) {
                        adCallback.onAdLoaded(id);
                    }
                }
            });
        }

        @Override
        public void onAdLoadFailed(final int id, final String type, final int placement, final int priority, final boolean hasMoreMediators,
                      final String error) {
            Log.debug(AdViewManager.class.getName(), "onAdLoadFailed :" + type + ", errorCode:" + error);
            PfCommons.runOnUiThread(new Runnable() {
                public void run() {

                    com.lanroRel.listener.AdCallback adCallback = AdViewManager.this.adCallback;
                    // A failure reaches the screen only when hasMoreMediators is false, that is
                    // after the last mediation source has failed; earlier failures are only
                    // logged.
                    if (!hasMoreMediators && adCallback != null) {
                        adCallback.onAdLoadFailed(id);
                    }
                }
            });
        }

        @Override
        public void onAdShown(final String type) {
            PfCommons.runOnUiThread(new Runnable() {
                public void run() {
                    // Same monitor as updateAd, so a reload decision never sees adLoaded change
                    // halfway through its checks.
                    synchronized (AdViewManager.this.adLoaded) {
                        AdViewManager.this.adLoaded.set(true);
                        com.lanroRel.listener.AdCallback adCallback = AdViewManager.this.adCallback;

                        if (adCallback != null) {
                            adCallback.onAdDisplayed();
                        }
                    }
                }
            });
        }

        @Override
        public void onAdExpired(final int id, final String type) {
            adExpired = true;

            com.lanroRel.listener.AdCallback adCallback = AdViewManager.this.adCallback;
            if (adCallback != null) {
                adCallback.onAdExpired(id);
            }
        }

        @Override
        public void onAdClicked(final int id, final String type) {
            Log.debug(AdViewManager.class.getName(), "onAdClick :" + type);
            PfCommons.runOnUiThread(new Runnable() {
                public void run() {
                    com.lanroRel.listener.AdCallback adCallback = AdViewManager.this.adCallback;

                    if (adCallback != null) {
                        adCallback.onAdClick(id);
                    }
                }
            });
        }
    };

    public AdViewManager(PFADInitParam initParam) {
        super(initParam);
        this.initParam = initParam;
    }

    @NonNull
    public PFAdViewResult renderAd(@NonNull ViewGroup container, @Nullable View sampleView) {
        // No adapter exists yet, which is reported as an AD_NULL result rather than thrown.
        if (adInstance == null) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_NULL);
        }

        PFAdViewResult result = adInstance.renderAdView(container, sampleView);

        // Only these two outcomes change state: success marks the ad rendered, and expiry makes
        // the next updateAd reload; any other error leaves both flags as they were.
        if (PFAdViewResult.ViewError.NO_ERROR == result.error) {
            this.adReady = true;
        } else if (PFAdViewResult.ViewError.AD_EXPIRED == result.error) {
            this.adExpired = true;
        }

        return result;
    }

    public void loadAd(Context context) {
        if (adInstance != null) {
            // Clears the previous adapter's callback before the field is overwritten with the new
            // one.
            adInstance.setCallback(null);
        }

        adInstance = new NativeAdAdapter(context, initParam, adListener);

        // Clears the displayed flag; the new adapter's ad, even if already loaded, has not been shown yet.
        adLoaded.set(false);
    }

    public void updateAd() {
        synchronized (adLoaded) {
            if (adInstance != null) {
                // Because && binds tighter than ||, this reads (has ad and rendered and shown) or
                // SDK-expired or locally expired: an ad that was already displayed, or any expired
                // ad, is replaced by a reload and all three flags reset.
                if (adInstance.hasAd() && this.adReady && adLoaded.get()
                        || adInstance.isExpired()
                        || this.adExpired) {
                    adLoaded.set(false);
                    adReady = false;
                    adExpired = false;
                    adInstance.reload();
                } else if (adInstance.hasAd() && !this.adReady) {
                    com.lanroRel.listener.AdCallback cb = this.adCallback;
                    if (cb != null) {
                        cb.onAdLoaded(this.adId);
                    }
                } else if (adInstance.hasAd() && this.adReady && !adLoaded.get()) {
                    com.lanroRel.listener.AdCallback cb = this.adCallback;
                    if (cb != null) {
                        cb.onAdNotDisplayed(this.adId);
                    }
                }
            }

        }
    }

    public AdInstance getAdController() {
        return adInstance;
    }

    public void setAdCallback(com.lanroRel.listener.AdCallback adCallback) {
        this.adCallback = adCallback;
    }
}
