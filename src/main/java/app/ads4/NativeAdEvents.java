package app.ads4;

/**
 * A native ad as its adapter hears of it: the placement it was loaded for, and the events of its
 * life.
 */
public interface NativeAdEvents {

    String getAdId();

    interface Listener {
        void onAdClicked(NativeAdEvents instance);

        void onAdOpened(NativeAdEvents instance);

        /**
         * @param hasPendingAd whether an earlier ad is kept to show instead
         * @param pendingErrorMessage why the load failed
         */
        void onAdFailed(NativeAdEvents instance, boolean hasPendingAd, String pendingErrorMessage);

        void onAdImpression(NativeAdEvents instance);

        void onAdLoaded(NativeAdEvents instance);
    }
}
