/*
 * Wraps one AdMob AdView as an ad instance for a placement. The constructor asks for Mobile Ads
 * initialisation with itself as the callback, and the first request is made only from onComplete.
 * Each loadAd discards the previous AdView and builds a new one, and its listener turns AdMob
 * events into the placement callback's loaded, failed, clicked and shown reports. bindAdView moves
 * the loaded view into a container, and onDestroy unregisters the init callback before destroying
 * the view.
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.AdErrorMapper;
import app.ads2.AdInitializeUtil;
import common.CommonUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.lanroRel.AdEvents;
import com.lanroRel.AdInstance;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

/**
 * An AdMob banner for a placement: loaded once Mobile Ads is initialised, at the placement's
 * banner size, and put into the placement's container when it renders.
 */
public class BannerAdAdapter extends AdInstance implements AdInitializeUtil.InitCallback {
    /**
     * Ad type code passed to the callback with every request, load, failure and click report.
     */
    private static final int AD_TYPE = 29;

    private final Activity activity;
    @Nullable
    private AdView adView;

    public BannerAdAdapter(@NonNull Activity activity, @NonNull PFADInitParam param, @Nullable AdEvents.Callback callback) {
        super(activity, param, callback);
        this.activity = activity;
        // Registers this instance with the initialiser; loading starts only from onComplete, so no
        // request is made before Mobile Ads is ready.
        AdInitializeUtil.doMobileAdInitialize(activity.getApplicationContext(), this);
    }

    @Override
    public void onComplete() {
        // Moves to the UI thread because the AdView is created and loaded there; the destroyed
        // check keeps a late init from loading into a finished screen.
        CommonUtils.runOnUiThread(() -> {
            waitingForInit.set(false);
            if (!isDestroyed()) {
                loadAd();
            }
        });
    }

    private AdSize adSize() {
        // ADAPTIVE sizes the banner to adaptiveWidth for the current orientation; any value other
        // than the two listed falls back to the standard banner.
        switch (initParam.bannerSize) {
            case MEDIUM_RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;
            case ADAPTIVE:
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, initParam.adaptiveWidth);
            default:
                return AdSize.BANNER;
        }
    }

    public void loadAd() {
        setLoaded(false);
        setFailed(false);
        isLoading = true;
        // Each call releases the previous AdView, so an instance keeps at most one live view and a
        // new request never runs on an old one.
        destroyAdView();
        adView = new AdView(activity);
        adView.setAdUnitId(initParam.admobBannerUnitId);
        adView.setAdSize(adSize());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isLoading = false;
                setLoaded(true);
                if (callback != null) {
                    callback.onAdLoaded(AD_TYPE, initParam.adId, 1, 1);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                isLoading = false;
                setFailed(true);
                if (callback != null) {
                    // The boolean is true only for code 2, the network-error case in
                    // AdErrorMapper.map.
                    callback.onAdLoadFailed(AD_TYPE, initParam.adId, 1, 0, 2 == error.getCode(), AdErrorMapper.map(error.getCode()));
                }
            }

            @Override
            public void onAdClicked() {
                if (callback != null) {
                    callback.onAdClicked(AD_TYPE, initParam.adId);
                }
            }

            @Override
            public void onAdImpression() {
                impressionLogged = true;
                if (callback != null) {
                    callback.onAdShown(initParam.adId);
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        if (callback != null) {
            callback.onAdRequested(AD_TYPE, initParam.adId, 1);
        }
    }

    @Override
    public void reloadAd() {
        // Ignored until init completes and while a request is in flight, so repeated calls cannot
        // start overlapping loads.
        if (!waitingForInit.get() && !isLoading) {
            loadAd();
        }
    }

    @Override
    public PFAdViewResult bindAdView(@NonNull ViewGroup container, @Nullable View contentView) {
        if (adView == null || !isLoaded()) {
            return PFAdViewResult.create().withError(PFAdViewResult.ViewError.AD_NULL);
        }
        // A view can have only one parent, so it is detached from its previous container first;
        // addView would otherwise throw IllegalStateException.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
        return PFAdViewResult.create().setView(adView);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    private void destroyAdView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops a pending init from calling onComplete on this instance after
        // teardown.
        AdInitializeUtil.removeCallback(this);
        destroyAdView();
        super.onDestroy();
    }
}
