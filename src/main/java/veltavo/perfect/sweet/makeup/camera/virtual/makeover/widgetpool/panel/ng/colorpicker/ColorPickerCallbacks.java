/*
 * Declares the calls a colour picker makes to its host. Plain void methods cover colour, compare,
 * upload confirmation, visibility, camera, photo and reset events. io.reactivex.Completable
 * methods let the host's completion or error flow back to the picker, which can wait on it.
 * ColorPickerCallbacksAdapter gives every method an empty default, so a host can extend it and
 * override only the calls it uses.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * Callbacks from the colour picker to its host. Methods returning io.reactivex.Completable hand the host's result
 * back to the picker.
 */
public interface ColorPickerCallbacks {
    /**
     * Receives the whole list of colours in one call.
     */
    void onColorsChanged(List<YMKPrimitiveData.ColorData> color);

    io.reactivex.Completable onBrowShapeChanged(int index);

    io.reactivex.Completable on3dBrowValuesChanged(int intensity, int shineIntensity, int red, int green, int blue);

    /**
     * Carries all seven shimmer values in a single call, so the host sees them as one change.
     */
    io.reactivex.Completable onShimmerValuesChanged(int hue, int saturation, int brightness, int intensity, int contrast, int reflectionIntensity, int contourIntensity);

    io.reactivex.Completable onPatternChanged(ColorPickerAdjuster.Pattern2 pattern);

    io.reactivex.Completable beginUpdate();

    io.reactivex.Completable uploadDalveTro();

    void onUploadConfirmed();

    void onCompareReleased();

    void onComparePressed();

    io.reactivex.Completable applyChanges();

    void onVisibilityChange(int visibility);

    void onCameraClick();

    void onPhotoClick();

    void onReset();

    /**
     * Default implementation for hosts that need only some callbacks. Void methods do nothing, and
     * the others return io.reactivex.Completable.complete().
     */
    class ColorPickerCallbacksAdapter implements ColorPickerCallbacks {

        /**
         * The argument is ignored, so a null or empty list is accepted.
         */
        @Override
        public void onColorsChanged(List<YMKPrimitiveData.ColorData> color) {

        }

        @Override
        public io.reactivex.Completable onBrowShapeChanged(int presetIndex) {
            // Every io.reactivex.Completable method in this class returns this same value, regardless of its
            // arguments.
            return io.reactivex.Completable.complete();
        }

        @Override
        public io.reactivex.Completable on3dBrowValuesChanged(int intensity, int shineIntensity, int red, int green, int blue) {
            return io.reactivex.Completable.complete();
        }

        @Override
        public io.reactivex.Completable onShimmerValuesChanged(int hue, int saturation, int brightness, int intensity, int contrast, int reflectionIntensity, int contourIntensity) {
            return io.reactivex.Completable.complete();
        }

        /**
         * The pattern argument is ignored, like every argument in this class.
         */
        @Override
        public io.reactivex.Completable onPatternChanged(ColorPickerAdjuster.Pattern2 soClickedPattern) {
            return io.reactivex.Completable.complete();
        }

        @Override
        public io.reactivex.Completable beginUpdate() {
            return io.reactivex.Completable.complete();
        }

        @Override
        public io.reactivex.Completable uploadDalveTro() {
            return io.reactivex.Completable.complete();
        }

        @Override
        public void onUploadConfirmed() {

        }

        @Override
        public void onCompareReleased() {

        }

        @Override
        public void onComparePressed() {

        }

        @Override
        public io.reactivex.Completable applyChanges() {
            return io.reactivex.Completable.complete();
        }

        @Override
        public void onVisibilityChange(int visibility) {

        }

        @Override
        public void onCameraClick() {

        }

        @Override
        public void onPhotoClick() {

        }

        @Override
        public void onReset() {

        }
    }
}
