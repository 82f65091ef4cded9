// Stand-in for Facebook Audience Network (com.facebook.ads; not served by the registry here). It
// serves no ad: every load reports an error ("no fill"), so the app's own flow goes on.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
