/*
 * Callbacks for ad load, rejection, failure, expiry, click and show by ad type, plus impressions
 * and the inherited server callback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad;

public interface AdEventListener  extends AdConfig.ServerCallback {

    void onAdLoaded(int adtype);

    void onRejectLoad(int adType);

    void onAdLoadFailed(int adType);

    void onAdExpired(int adType);

    void onAdClick(int adType);

    void onAdShow(int adType);

    void onAdImpression();
}
