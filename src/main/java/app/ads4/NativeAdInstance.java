/*
 * Wraps one Google native ad for a placement. load builds an AdLoader from the init param's native
 * unit id, stores the delivered ad, and forwards load, failure, click, open and impression events
 * to the listener. bindView writes the ad's headline, body and call-to-action into the views named
 * by the placement's view config, then puts the view into the container. The loaded flag is the
 * state shared between the loader callbacks and bindView, so bindView refuses until a load has
 * completed with an ad. release detaches the listener and, unless the ad is being kept, destroys
 * it.
 */
package app.ads4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.NativeAdViewConfig;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

/**
 * One Google native ad of a placement: loads it with the placement's AdMob unit id, inflates the
 * placement's layout and binds the ad's texts into the views its view config names.
 */
public class NativeAdInstance implements NativeAdEvents {

    /**
     * Must be non-null before load or bindView, which read its fields directly; getAdId alone
     * allows null.
     */
    private PFADInitParam initParam;
    @Nullable
    private Listener listener;
    @Nullable
    private NativeAd nativeAd;
    /**
     * Set only by onAdLoaded when an ad has arrived. It is cleared when a load starts and when
     * release destroys the ad.
     */
    private boolean loaded;
    /**
     * Set by the impression callback and never reset, not even by a later load.
     */
    private boolean impressionLogged;

    public NativeAdInstance(PFADInitParam initParam) {
        this.initParam = initParam;
    }

    public void setInitParam(PFADInitParam initParam) {
        this.initParam = initParam;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getAdId() {
        return initParam != null ? initParam.adId : "";
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isImpressionLogged() {
        return impressionLogged;
    }

    public void load(Context context) {
        // Cleared first so that bindView refuses the previous ad while this request is pending;
        // nativeAd keeps the old ad until the new one replaces it.
        loaded = false;
        // onAdLoaded below counts the load as done only if the forNativeAd callback has stored an
        // ad by then.
        AdLoader loader = new AdLoader.Builder(context, initParam.admobNativeUnitId)
                .forNativeAd(ad -> nativeAd = ad)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        loaded = nativeAd != null;
                        if (listener != null) {
                            listener.onAdLoaded(NativeAdInstance.this);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        if (listener != null) {
                            // Always reports no pending ad and passes the SDK error's message on
                            // as the reason.
                            listener.onAdFailed(NativeAdInstance.this, false, error.getMessage());
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) {
                            listener.onAdClicked(NativeAdInstance.this);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (listener != null) {
                            listener.onAdOpened(NativeAdInstance.this);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        impressionLogged = true;
                        if (listener != null) {
                            listener.onAdImpression(NativeAdInstance.this);
                        }
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    @Nullable
    public View inflateView(ViewGroup container, int layoutId) {
        // A layout id of 0 means the placement has no layout, so bindView ends up with no view and
        // returns AD_NULL.
        if (layoutId == 0) {
            return null;
        }
        // attachToRoot is false, so the view only takes the container's layout params; bindView
        // adds it itself.
        return LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
    }

    /** Puts the ad into the layout (inflated from the placement's Google native layout if none is given). */
    @NonNull
    public PFAdViewResult bindView(@NonNull ViewGroup container, @Nullable View contentView) {
        // Both checks are needed because nativeAd can still hold an old ad while a new load is
        // pending with loaded false.
        if (nativeAd == null || !loaded) {
            return PFAdViewResult.create().withError(PFAdViewResult.ViewError.AD_NOT_READY);
        }
        View view = contentView;
        // A caller-supplied view wins. Only without one is googleNativeLayout inflated, and a
        // layout config of any other type leaves the view null.
        if (view == null && initParam.layoutConfig instanceof ads.AdLayoutConfig) {
            view = inflateView(container, ((ads.AdLayoutConfig) initParam.layoutConfig).googleNativeLayout);
        }
        NativeAdViewConfig config = initParam.viewConfig instanceof NativeAdViewConfig ? (NativeAdViewConfig) initParam.viewConfig : null;
        // A missing view, or a view config that is not a NativeAdViewConfig, gives AD_NULL, which
        // is distinct from AD_NOT_READY above.
        if (view == null || config == null) {
            return PFAdViewResult.create().withError(PFAdViewResult.ViewError.AD_NULL);
        }
        // A null text from the ad clears that TextView rather than leaving its old text.
        setText(view, config.titleId, nativeAd.getHeadline());
        setText(view, config.bodyId, nativeAd.getBody());
        setText(view, config.callToActionId, nativeAd.getCallToAction());
        NativeAdView adView = view.findViewById(config.nativeAdViewId);
        if (adView != null) {
            adView.setNativeAd(nativeAd);
        }
        // Only a parentless view is attached, and it replaces all of the container's children. A
        // contentView already in a hierarchy stays where it is.
        if (view.getParent() == null) {
            container.removeAllViews();
            container.addView(view);
        }
        return PFAdViewResult.create().setView(view);
    }

    private static void setText(View root, int id, @Nullable String text) {
        View v = id != 0 ? root.findViewById(id) : null;
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    /**
     * @param clear true when the ad was put into the cache: it stays loaded for the next adapter,
     *              only this one stops hearing of it
     */
    public void release(boolean clear) {
        // Dropped in both cases, so this owner hears no further events.
        listener = null;
        // With clear, the ad and the loaded flag are kept, so a later bindView on this instance
        // still succeeds.
        if (!clear && nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            loaded = false;
        }
    }
}
