/*
 * Wraps one native ad for the ad manager. It loads ads, reuses cached ones, inflates and binds the
 * ad view, and passes load, click, open, impression, failure and expiry events to the listener.
 * Loading starts from onComplete, the callback given to the initialization call in the
 * constructor, and it picks between the cache and a new request on the UI thread. During a reload
 * the previous ad waits in pendingAd: a failed request falls back to it and a successful one
 * releases it. recycleAd either stores the current ad in AdCache under its ad unit id or releases
 * it.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.AdCache;
import app.ads2.AdExpiry;
import app.ads2.AdInitializeUtil;
import common.CommonUtils;
import app.ads4.NativeAdEvents;
import app.ads4.NativeAdInstance;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.pf.common.utility.Log;
import com.lanroRel.AdInstance;
import com.lanroRel.AdManager;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

import java.lang.ref.WeakReference;

public class NativeAdAdapter extends AdInstance implements NativeAdEvents.Listener, AdInitializeUtil.InitCallback
{
    /**
     * Held weakly so the adapter does not keep the last bound view alive; trackAdView replaces it
     * and destroy tears down whatever it still points to.
     */
    public WeakReference<View> adViewRef;
    /**
     * Wall-clock millis of the last successful load, or the cached entry's load time; AdExpiry
     * measures against it in bindAdView and isAdExpired.
     */
    public long lastLoadTime;
    /**
     * The current ad, replaced on each new request and set to null once released.
     */
    public NativeAdInstance ad = null;
    /**
     * The ad that was current before the latest request began, kept as a fallback until that
     * request loads or fails.
     */
    public NativeAdInstance pendingAd = null;
    /**
     * Set while a request from loadNewAd is in flight; reloadAd ignores calls while it is true.
     */
    public boolean loading = false;

    public NativeAdAdapter(@NonNull final Context c,
                           @NonNull final PFADInitParam param,
                           @Nullable final AdManager.Listener listener)
    {
        super(c, param, listener);

        // NativeAd init
        AdInitializeUtil.doMobileAdInitialize(c.getApplicationContext(), this);
    }

    //AdInitializeUtil.InitCallback callback
    @Override
    public void onComplete()
    {
        // The load runs on the UI thread whatever thread the callback arrives on.
        CommonUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                waitingForInit.set(false);
                try
                {
                    // Load ad
                    if(initParam != null)
                    {
                        // The cache is tried only when it is enabled and holds an entry for this
                        // unit; loadFromCache still falls back to a new request if that entry is
                        // empty or expired.
                        if(initParam.cacheEnabled &&
                                AdCache.contains(initParam.adUnitId))
                        {
                            loadFromCache();
                        }
                        else
                        {
                            loadNewAd();
                        }
                    }
                }
                catch(Throwable e)
                {
                    loading = false;
                    setFailed(true);
                    if(listener != null)
                    {
                        listener.onAdFailed(26, initParam.adId, 1, 0, false, null);
                    }
                }
            }
        });
    }

    public final void destroyAdView(View v)
    {
        if(v != null && viewConfig != null)
        {
            // The ad view is looked up inside the given root by the configured id; a root without
            // it is left untouched.
            NativeAdView adView = v.findViewById(viewConfig.nativeAdViewId);
            if(adView != null)
            {
                adView.destroy();
                ViewGroup video = (ViewGroup)adView.getMediaView();
                if(video != null)
                {
                    video.removeAllViews();
                }
                adView.removeAllViews();
            }
        }
    }

    public final void releaseAd(boolean clear)
    {
        if(ad != null)
        {
            // The clear flag is passed straight through; recycleAd sets it to whether the ad was
            // just stored in the cache. The listener is detached so the released ad no longer
            // calls back into this adapter.
            ad.release(clear);
            ad.setListener(null);
            ad = null;
        }
    }

    public final void releasePendingAd()
    {
        if(pendingAd != null)
        {
            // Always released with false, because recycleAd only ever caches ad, never pendingAd.
            pendingAd.release(false);
            pendingAd.setListener(null);
            pendingAd = null;
        }
    }


    public void loadNewAd()
    {
        setLoaded(false);
        setFailed(false);

        releasePendingAd();
        // The ad being replaced becomes the fallback: onAdFailed restores it and onAdLoaded
        // releases it. Any older fallback is released just before, so at most one is held.
        pendingAd = ad;

        // A fresh ad starts with no impression, so its first impression is forwarded again.
        impressionLogged = false;
        ad = new NativeAdInstance(initParam);
        ad.setListener(this);
        ad.load(context);
        loading = true;
    }

    public final void loadFromCache()
    {
        this.setLoaded(false);
        this.setFailed(false);

        AdCache adCache = AdCache.get(initParam.adUnitId);
        // A cached entry is used only if it holds an ad and has not expired. Its load time and
        // impression state carry over, so expiry and impression counting continue where they
        // stopped.
        if (adCache != null && adCache.ad != null && !adCache.isExpired())
        {
            ad = adCache.ad;
            ad.setInitParam(initParam);
            ad.setListener(this);
            lastLoadTime = adCache.loadTime;
            impressionLogged = ad.isImpressionLogged();
            // The cached ad may still be loading. Loaded state mirrors it, and its later
            // onAdLoaded reaches this adapter because the listener was reattached above.
            setLoaded(ad.isLoaded());
        }
        else
        {
            // An empty or expired entry is recycled and replaced by a new request.
            AdCache.recycle(adCache);
            loadNewAd();
        }
    }

    @Override
    public void reloadAd()
    {
        // Before initialization completes a reload is dropped, because onComplete performs the
        // first load.
        if(waitingForInit.get())
        {
            Log.debug("AdMobMediateAdapter", "[reloadAd][Reject] Native ad wait for MobileAds.initialize() complete");
            return;
        }

        // A request already in flight is not restarted, so repeated reload calls do not replace an
        // ad while it is loading.
        if(!loading)
        {
            loadNewAd();
        }
    }

    @Override
    public View inflateAdView(final ViewGroup container, final int layoutId)
    {
        if(ad != null)
        {
            return ad.inflateView(container, layoutId);
        }

        return null;
    }

    @Override
    public PFAdViewResult bindAdView(@NonNull final ViewGroup container, @Nullable final View contentView)
    {
        if(ad != null)
        {
            // A loaded ad past the expiry window is refused with AD_EXPIRED instead of being
            // bound.
            if(AdExpiry.isExpired(lastLoadTime))
            {
                return PFAdViewResult.create()
                        .withError(PFAdViewResult.ViewError.AD_EXPIRED);
            }

            PFAdViewResult r = ad.bindView(container, contentView);
            // Only a successful bind becomes the tracked view; tracking it destroys the previously
            // tracked view if that one differs.
            if(PFAdViewResult.ViewError.NO_ERROR == r.error)
            {
                trackAdView(r.view);
            }
            return r;
        }
        else
        {
            return PFAdViewResult.create()
                    .withError(PFAdViewResult.ViewError.AD_NULL);
        }
    }

    @Override
    public void recycleAd()
    {
        // Example: cache enabled, unit id set, unimpressed-only set and an impression already
        // logged gives false, so the ad is released instead of cached.
        boolean cacheAd = shouldCacheAd();
        if(cacheAd)
        {
            AdCache.builder()
                    .setAd(ad)
                    .setLoadTime(lastLoadTime)
                    .put(initParam.adUnitId);
        }

        releaseAd(cacheAd);
        // The fallback is released whether or not the current ad was cached.
        releasePendingAd();
    }

    @Override
    public void checkExpired()
    {
        // Expiry is reported only for an ad that has had an impression; an unseen expired ad is
        // caught at bind time instead.
        if(impressionLogged && isAdExpired())
        {
            if(listener != null && ad != null)
            {
                listener.onAdExpired(26, ad.getAdId());
            }
        }
    }

    public boolean isAdExpired()
    {
        return ad != null && AdExpiry.isExpired(lastLoadTime);
    }

    public final boolean shouldCacheAd()
    {
        boolean cacheEnable = false;

        // Caching needs a live adapter, caching enabled and a non-empty ad unit id, which is the
        // AdCache key.
        if(!isDestroyed() &&
                initParam != null &&
                initParam.cacheEnabled)
        {
            cacheEnable = !TextUtils.isEmpty(initParam.adUnitId);
        }

        if(cacheEnable &&
                initParam.cacheUnimpressedOnly)
        {
            cacheEnable = !impressionLogged;
        }

        return cacheEnable;
    }

    @Override
    public void destroy()
    {
        AdInitializeUtil.removeCallback(this);

        View adView = adViewRef != null ? adViewRef.get() : null;
        destroyAdView(adView);

        super.destroy();
    }

    //NativeAdEvents.Listener START
    @Override
    public void onAdClicked(NativeAdEvents instance)
    {
        if(listener != null)
        {
            listener.onAdClicked(26, instance.getAdId(), 1);
        }
    }

    @Override
    public void onAdOpened(NativeAdEvents instance)
    {
        if(listener != null)
        {
            listener.onAdOpened(26, instance.getAdId());
        }
    }

    @Override
    public void onAdFailed(NativeAdEvents instance, boolean hasPendingAd, String pendingErrorMessage)
    {
        // The failed ad is dropped and the fallback, if any, becomes current again. Its own loaded
        // state decides whether this instance ends up loaded or failed.
        releaseAd(false);

        ad = pendingAd;
        if(ad != null && ad.isLoaded())
        {
            setLoaded(true);
        }
        else
        {
            setFailed(true);
        }

        // Impression state follows the restored ad, so a fallback that was already seen is not
        // counted twice.
        impressionLogged = (ad != null) && ad.isImpressionLogged();
        if(ad != null)
        {
            ad.setListener(this);
        }
        pendingAd = null;

        loading = false;

        if(listener != null)
        {
            // The listener hears of the failure even when a fallback was restored; hasPendingAd
            // and the message come straight from the ad.
            listener.onAdFailed(26, instance.getAdId(), 1, 0, hasPendingAd, pendingErrorMessage);
        }
    }

    @Override
    public void onAdImpression(NativeAdEvents instance)
    {
        // Only the first impression of each ad is forwarded; loadNewAd clears the flag for each
        // new ad.
        if(!impressionLogged)
        {
            impressionLogged = true;
            if(listener != null)
            {
                listener.onAdImpression(instance.getAdId());
            }
        }
    }

    @Override
    public void onAdLoaded(NativeAdEvents instance)
    {
        setLoaded(true);
        loading = false;
        // Expiry is measured from the moment loading finished, not from when the request started.
        lastLoadTime = System.currentTimeMillis();
        if(listener != null)
        {
            listener.onAdLoaded(26, instance.getAdId(), 1, 1);
        }

        // The new ad has replaced the fallback, so the fallback can now be released.
        releasePendingAd();
    }
    //NativeAdEvents.Listener END

    public final void trackAdView(View view)
    {
        View previousView = adViewRef != null ?
                adViewRef.get() : null;
        // Binding the same view again keeps it; a different view causes the previous ad layout to
        // be destroyed.
        if(view != previousView)
        {
            destroyAdView(previousView);
        }

        adViewRef = view != null ?
                new WeakReference<>(view) : null;
    }

}
