/*
 * Two network availability states, each holding a private yes or no string.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

enum class NetworkStatus(private val value: String) {
    AVAILABLE("yes"), UNAVAILABLE("no");
}
