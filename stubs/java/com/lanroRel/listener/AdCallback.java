// Stand-in for the PF ads module's per-ad callback (com.lanroRel.listener; module not in this
// build): what an ad view manager tells its screen. The ads stand-in serves no ad, so in this build
// only load failures reach it.
package com.lanroRel.listener;

public interface AdCallback {
    default void onAdLoaded(int id) {
    }

    default void onAdLoadFailed(int id) {
    }

    default void onAdDisplayed() {
    }

    default void onAdNotDisplayed(int id) {
    }

    default void onAdExpired(int id) {
    }

    default void onAdClick(int id) {
    }
}
