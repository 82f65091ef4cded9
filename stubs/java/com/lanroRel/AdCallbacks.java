// Stand-in for the PF ads module's callbacks (com.lanroRel, a module this build does not have).
// The ads module serves no ad here; these interfaces only connect the app's ad code to the events
// its own adapters report (a failed load, a close), under the several names the app calls them.
package com.lanroRel;

public final class AdCallbacks {
    private AdCallbacks() {
    }

    /** Events an ad adapter reports to its controller. */
    public interface AdEventCallback extends AdEvents.Callback, AdManager.Listener {
    }

    /**
     * What a screen hears about its ad. The controller reports onFilled/onReady/onError/...; the
     * screens listen under the onAd... names; each default passes one name on to the other.
     */
    public interface AdStateListener {
        default void onFilled(int adType) {
            onAdLoaded(adType);
        }

        default void onReady() {
        }

        default void onReadyToShow(int adType) {
            onReady();
        }

        default void onError(int adType) {
            onAdFailed(adType);
        }

        default void onLoadFailed(int adType) {
            onAdLoadFailed(adType);
        }

        default void onAdLoadFailed(int adType) {
            onAdFailed(adType);
        }

        /** The module refused to load (too soon after the last load). */
        default void onRejectLoad(int adType) {
        }

        default void onClicked(int adType) {
            onAdClick(adType);
        }

        default void onShown() {
            onAdShown();
            onImpression();
        }

        default void onAdLoaded(int adType) {
        }

        default void onAdFailed(int adType) {
        }

        default void onAdClick(int adType) {
        }

        default void onAdExpired(int adType) {
        }

        default void onAdShown() {
        }

        default void onImpression() {
        }

        default void onAdClosed() {
        }

        default void onAdClosed(int adType) {
            onAdClosed();
        }
    }
}
