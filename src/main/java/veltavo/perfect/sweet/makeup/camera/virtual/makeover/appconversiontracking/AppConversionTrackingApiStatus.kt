/*
 * States a conversion-tracking request passes through, as posted by the view model.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.appconversiontracking

enum class AppConversionTrackingApiStatus {
    LOADING, ERROR, DONE
}
