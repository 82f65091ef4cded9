// Stand-in for the PF ads module's adapter events (com.lanroRel, a module this build does not
// have). The app's ad adapters report through Callback.
package com.lanroRel;

public final class AdEvents {
    private AdEvents() {
    }

    public interface Callback {
        default void onAdLoaded(int adType, String placementId, int requestedAd, int adNumber) {
        }

        default void onAdReady() {
        }

        default void onAdError(int adType, String placementId) {
        }

        default void onAdLoadFailed(int adType, String placementId, int requestedAd, int adNumber, boolean adFreeNotice, String message) {
            onAdError(adType, placementId);
        }

        default void onAdRequested(int adType, String placementId, int requestedAd) {
        }

        default void onAdClicked(int adType, String placementId) {
        }

        default void onAdShown(String placementId) {
        }

        default void onAdClosed() {
        }

        default void onAdShowFailed(String message) {
        }
    }
}
