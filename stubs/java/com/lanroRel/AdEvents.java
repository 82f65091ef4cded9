// Stand-in for the PF ads module's adapter events (com.lanroRel, a module this build does not
// have). The app's ad adapters report through Callback, some under the module's short names
// (b, d, e, f, g), which pass on to the named events.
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

        /** The module's short name of onAdClosed. */
        default void b() {
            onAdClosed();
        }

        /** The module's short name of onAdShowFailed. */
        default void d(String message) {
            onAdShowFailed(message);
        }

        /** The module's short name of onAdLoadFailed. */
        default void e(int adType, String placementId, int requestedAd, int adNumber, boolean adFreeNotice, String message) {
            onAdLoadFailed(adType, placementId, requestedAd, adNumber, adFreeNotice, message);
        }

        /** The module's short name of onAdLoaded. */
        default void f(int adType, String placementId, int requestedAd, int adNumber) {
            onAdLoaded(adType, placementId, requestedAd, adNumber);
        }

        /** The module's short name of onAdRequested. */
        default void g(int adType, String placementId, int requestedAd) {
            onAdRequested(adType, placementId, requestedAd);
        }
    }
}
