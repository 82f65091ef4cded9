package store;

/**
 * The store products of the subscription: the main one the app checks first, and the key the
 * billing client is set up with.
 */
public final class SubscriptionSkus {
    private SubscriptionSkus() {
    }

    public static String getMainSku() {
        return "subscribe_iap_12_months";
    }

    /**
     * The app keeps its store license key encoded in a resource this build does not have, and no
     * decoder for it is written here, so billing is set up without one.
     */
    public static String getLicenseKey() {
        return "";
    }
}
