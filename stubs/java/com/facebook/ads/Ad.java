// Stand-in for Facebook Audience Network (com.facebook.ads; not served by the registry here). It
// serves no ad: every load reports an error ("no fill"), so the app's own flow goes on.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
