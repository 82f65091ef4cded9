// Stand-in for the PF ads module's ad manager listener (com.lanroRel; module not in this build).
package com.lanroRel;

public final class AdManager {
    private AdManager() {
    }

    /**
     * The events a native or banner adapter reports, under the module's names; each passes on to
     * the adapter event the placement handles.
     */
    public interface Listener extends AdEvents.Callback {
        default void onAdClicked(int adType, String placementId, int adNumber) {
            onAdClicked(adType, placementId);
        }

        default void onAdOpened(int adType, String placementId) {
        }

        default void onAdFailed(int adType, String placementId, int requestedAd, int adNumber, boolean hasPendingAd, String message) {
            onAdLoadFailed(adType, placementId, requestedAd, adNumber, hasPendingAd, message);
        }

        default void onAdImpression(String placementId) {
            onAdShown(placementId);
        }

        /** An ad shown too long ago to count: the placement treats it as failed and loads anew. */
        default void onAdExpired(int adType, String placementId) {
            onAdError(adType, placementId);
        }
    }
}
