// Stand-in for the AppLovin mediation adapter of the Mobile Ads SDK (not served): the class the
// app names its network extras for.
package com.applovin.mediation;

public final class ApplovinAdapter {
    private ApplovinAdapter() {
    }
}
