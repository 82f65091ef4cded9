// Stand-in for the pan-zoom widget library (widget.panzoomview, geometry) that ManualAdjustDialog is built on and that is not here: own code, written from its callers.
package widget.panzoomview;

import androidx.annotation.Nullable;

/**
 * What a PanZoomView draws over its photo and who sees its touches first.
 */
public class ViewSetting {
    @Nullable
    public final BaseImageView.OverlayDrawable overlay;
    @Nullable
    public final PanZoomView.TouchHandler touchHandler;

    private ViewSetting(Builder builder) {
        overlay = builder.overlay;
        touchHandler = builder.touchHandler;
    }

    public static class Builder {
        private BaseImageView.OverlayDrawable overlay;
        private PanZoomView.TouchHandler touchHandler;

        public Builder setOverlay(@Nullable BaseImageView.OverlayDrawable overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setTouchHandler(@Nullable PanZoomView.TouchHandler touchHandler) {
            this.touchHandler = touchHandler;
            return this;
        }

        public ViewSetting build() {
            return new ViewSetting(this);
        }
    }
}
