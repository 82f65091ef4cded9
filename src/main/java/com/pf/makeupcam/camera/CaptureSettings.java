package com.pf.makeupcam.camera;

/**
 * How LiveMakeupCtrl takes a picture: which camera it comes from (the front camera picture is
 * mirrored), whether the picture without makeup is kept next to the result, and whether the
 * makeup is applied to the result.
 */
public final class CaptureSettings {
    public final boolean frontCamera;
    public final boolean keepOriginal;
    public final boolean applyMakeup;

    public CaptureSettings(Builder builder) {
        this.frontCamera = builder.frontCamera;
        this.keepOriginal = builder.keepOriginal;
        this.applyMakeup = builder.applyMakeup;
    }

    public static final class Builder {
        boolean frontCamera = true;
        boolean keepOriginal;
        boolean applyMakeup = true;

        public Builder setFrontCamera(boolean frontCamera) {
            this.frontCamera = frontCamera;
            return this;
        }

        public Builder setKeepOriginal(boolean keepOriginal) {
            this.keepOriginal = keepOriginal;
            return this;
        }

        /**
         * Callers' other name for setKeepOriginal.
         */
        public Builder setSaveOriginal(boolean saveOriginal) {
            return setKeepOriginal(saveOriginal);
        }

        public Builder setApplyMakeup(boolean applyMakeup) {
            this.applyMakeup = applyMakeup;
            return this;
        }

        public CaptureSettings build() {
            return new CaptureSettings(this);
        }
    }
}
