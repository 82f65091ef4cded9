package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad;

/**
 * One object can receive both the settings-ready callback and the per-event ad callbacks.
 */
public interface AdEventListener  extends AdConfig.ServerCallback {

    void onAdLoaded(int adtype);

    void onAdClicked(int adType);

    void onAdShown(int adType);

    void onAdClosed(int adType);

    void onAdRewarded(int adType);

    void onAdLeftApp(int adType);

    void onAdImpression();
}
