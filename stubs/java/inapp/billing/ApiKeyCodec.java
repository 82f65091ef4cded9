/*
 * Stand-in for the key codec the app hides its store, signing and API keys with. This build decodes
 * no hidden key and has none to encode, so both calls refuse; the callers take their error paths
 * (no account-hold token, no store key).
 */
package inapp.billing;

public final class ApiKeyCodec {

    private ApiKeyCodec() {
    }

    public static String decode(String encoded, String passphrase) {
        throw new UnsupportedOperationException("hidden keys are not decoded in this build");
    }

    public static String encode(String plain, String passphrase) {
        throw new UnsupportedOperationException("hidden keys are not encoded in this build");
    }
}
