/*
 * Six constants naming one server-sync case, four interstitial preload points and showing the
 * interstitial page.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial

enum class Usage {
    SYNC_SERVER,

    PRELOAD_INTERSTITIAL_PICKER,

    PRELOAD_INTERSTITIAL_LAUNCHER,

    PRELOAD_INTERSTITIAL_SPLASH,

    PRELOAD_INTERSTITIAL_OPENING_TUTORIAL,

    SHOW_INTERSTITIAL_PAGE;
}
