/*
 * Holds the view ids an ad binder looks up in a native ad layout, plus a media corner radius, all
 * in public fields. Each setter stores one value and returns the same object so that calls chain.
 * Most of the *ViewId setters forward to the plain setter of the same field.
 */
package app.ads2;

import androidx.annotation.IdRes;

/**
 * Which view of an ad layout shows which part of a native ad (0: the layout has no such view),
 * and the corner radius of its media, in pixels.
 */
public class NativeAdViewConfig {
    @IdRes public int iconId;
    /**
     * NativeAdInstance.bindView fills the title, body and call-to-action ids with the ad's texts.
     * It skips an id of 0, or one that does not name a TextView.
     */
    @IdRes public int titleId;
    @IdRes public int bodyId;
    @IdRes public int imageId;
    @IdRes public int callToActionId;
    @IdRes public int adChoicesId;
    /**
     * bindView hands the ad to the NativeAdView it finds under this id. Without one, the texts are
     * still set but the ad is not attached to a view.
     */
    @IdRes public int nativeAdViewId;
    @IdRes public int videoId;
    @IdRes public int mediaContainerId;
    @IdRes public int backgroundId;
    /**
     * Stored as given with no range check; the setter accepts any int.
     */
    public int cornerRadius;

    public NativeAdViewConfig setIconId(@IdRes int id) {
        iconId = id;
        return this;
    }

    public NativeAdViewConfig setTitleId(@IdRes int id) {
        titleId = id;
        return this;
    }

    public NativeAdViewConfig setBodyId(@IdRes int id) {
        bodyId = id;
        return this;
    }

    public NativeAdViewConfig setImageId(@IdRes int id) {
        imageId = id;
        return this;
    }

    public NativeAdViewConfig setCallToActionId(@IdRes int id) {
        callToActionId = id;
        return this;
    }

    public NativeAdViewConfig setAdChoicesId(@IdRes int id) {
        adChoicesId = id;
        return this;
    }

    public NativeAdViewConfig setNativeAdViewId(@IdRes int id) {
        nativeAdViewId = id;
        return this;
    }

    public NativeAdViewConfig setVideoId(@IdRes int id) {
        videoId = id;
        return this;
    }

    public NativeAdViewConfig setMediaContainerId(@IdRes int id) {
        mediaContainerId = id;
        return this;
    }

    public NativeAdViewConfig setCornerRadius(int radius) {
        cornerRadius = radius;
        return this;
    }

    /**
     * Alias of setIconId, like the other *ViewId setters. The exception is setBackgroundViewId,
     * which writes its field directly because backgroundId has no plain setter.
     */
    public NativeAdViewConfig setIconViewId(@IdRes int id) {
        return setIconId(id);
    }

    public NativeAdViewConfig setTitleViewId(@IdRes int id) {
        return setTitleId(id);
    }

    public NativeAdViewConfig setBodyViewId(@IdRes int id) {
        return setBodyId(id);
    }

    public NativeAdViewConfig setCallToActionViewId(@IdRes int id) {
        return setCallToActionId(id);
    }

    /** The view the ad's media (image or video) goes into. */
    public NativeAdViewConfig setMediaViewId(@IdRes int id) {
        // Writes mediaContainerId, not imageId or videoId.
        return setMediaContainerId(id);
    }

    public NativeAdViewConfig setBackgroundViewId(@IdRes int id) {
        backgroundId = id;
        return this;
    }
}
