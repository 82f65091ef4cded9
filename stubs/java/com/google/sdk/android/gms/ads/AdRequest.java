// Stand-in for the Mobile Ads SDK (renamed package the app uses); no served version has the
// classes the code calls. It serves no ad: every load reports a failure.
package com.google.sdk.android.gms.ads;

/** Stand-in: an ad request; it carries nothing, as no ad is ever served. */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
