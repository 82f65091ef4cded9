/*
 * Returns the in-app billing key by decoding a string resource with a fixed passphrase through
 * ApiKeyCodec.
 */
package billing;

import app.appinfo.PfCommons;

import app.resources.StringResources;

import inapp.billing.ApiKeyCodec;

public class IapKeys {
    public static String getIapKey() {
        String key ="YOUR_IAP_KEY_PASSPHRASE";
        return ApiKeyCodec.decode(PfCommons.getAppContext().getString(StringResources.iap_key_generic), key);
    }
}
