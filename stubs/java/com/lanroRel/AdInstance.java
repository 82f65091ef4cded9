// Stand-in for the PF ads module's ad base class (com.lanroRel; module not in this build). The
// app's adapters (banner, native, interstitial, open ad) extend it and do the loading themselves;
// this base keeps the load state and answers "no ad" for whatever an adapter does not provide.
package com.lanroRel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdInstance {
    protected static final String TAG = "AdInstance";
    private static final long EXPIRY_MS = 60L * 60L * 1000L;

    protected final Context context;
    protected final PFADInitParam pfADInitParam;
    protected final PFADInitParam initParam;
    protected AdEvents.Callback callback;
    /** Who hears this adapter's events: the listener the placement passed when it built it. */
    protected AdManager.Listener listener;
    protected app.ads2.NativeAdViewConfig viewConfig;
    protected boolean isLoaded;
    protected boolean isFailed;
    protected boolean isLoading;
    protected boolean shown;
    protected boolean expired;
    protected boolean impressionLogged;
    protected long loadTime;
    protected final AtomicBoolean waitingInit = new AtomicBoolean(true);
    protected final AtomicBoolean waitingForInit = waitingInit;
    private boolean destroyed;

    public AdInstance(Context context, PFADInitParam param, AdEvents.Callback callback) {
        this.context = context;
        this.pfADInitParam = param;
        this.initParam = param;
        this.callback = callback;
        this.viewConfig = param == null || !(param.viewConfig instanceof app.ads2.NativeAdViewConfig) ? null : (app.ads2.NativeAdViewConfig) param.viewConfig;
        this.listener = callback instanceof AdManager.Listener ? (AdManager.Listener) callback : null;
    }

    public void onBeforeLoad() {
    }

    public void reload() {
        reloadAd();
    }

    public void reloadAd() {
    }

    public boolean showAd() {
        return false;
    }

    public boolean present() {
        return showAd();
    }

    public boolean shouldAutoShow() {
        return false;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
        if (loaded) {
            loadTime = System.currentTimeMillis();
            expired = false;
        }
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    public boolean isExpired() {
        return expired || (loadTime > 0 && System.currentTimeMillis() - loadTime > EXPIRY_MS);
    }

    public void checkExpired() {
        if (isExpired()) {
            expired = true;
        }
    }

    public boolean isReady() {
        return isLoaded && !isExpired();
    }

    public boolean hasAd() {
        return isLoaded;
    }

    public boolean needsRefresh() {
        return isFailed || isExpired();
    }

    public View inflateAdView(ViewGroup container, int layoutId) {
        return null;
    }

    /** Without an ad there is nothing to put in the container. */
    public PFAdViewResult bindAdView(ViewGroup container, View contentView) {
        return PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_NULL);
    }

    public PFAdViewResult renderView(ViewGroup container, View contentView) {
        return isExpired() ? PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_EXPIRED) : bindAdView(container, contentView);
    }

    public PFAdViewResult renderAdView(ViewGroup container, View contentView) {
        return renderView(container, contentView);
    }

    public PFAdViewResult createView(ViewGroup container, View contentView) {
        return renderView(container, contentView);
    }

    public View getAdView(ViewGroup parent, int stubId) {
        return null;
    }

    public void recycleAd() {
    }

    public void setCallback(AdEvents.Callback callback) {
        this.callback = callback;
    }

    public void setListener(AdManager.Listener listener) {
        this.listener = listener;
    }

    public void setAdListener(AdManager.Listener listener) {
        setListener(listener);
    }

    /** Shows the open ad if one is ready; false when there is none (the module serves none here). */
    public boolean showOpenAd() {
        return showAd();
    }

    /** A loaded full-screen ad can be shown once, while its adapter is alive. */
    public boolean canShow() {
        return !shown && !destroyed;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    public void stop() {
        isLoading = false;
    }

    public void onDestroy() {
        destroyed = true;
        listener = null;
    }

    public void destroy() {
        onDestroy();
    }

    public void release() {
        destroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
