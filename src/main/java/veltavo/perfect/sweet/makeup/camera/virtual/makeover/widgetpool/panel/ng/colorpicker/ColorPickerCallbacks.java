package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * Callbacks from the colour picker to its host. Methods returning io.reactivex.Completable hand the host's result
 * back to the picker.
 */
public interface ColorPickerCallbacks {
    void applyColors(List<YMKPrimitiveData.ColorData> color);

    io.reactivex.Completable applyPreset(int index);

    io.reactivex.Completable applyColorSettings(int intensity, int shineIntensity, int red, int green, int blue);

    io.reactivex.Completable applyAdvancedColor(int hue, int saturation, int brightness, int intensity, int contrast, int reflectionIntensity, int contourIntensity);

    io.reactivex.Completable applyPattern(ColorPickerAdjuster.Pattern2 pattern);

    io.reactivex.Completable loadDefaults();

    io.reactivex.Completable resetColors();

    void saveColors();

    void refreshPreview();

    void clearPreview();

    io.reactivex.Completable cancelChanges();

    void onVisibilityChange(int visibility);

    void onPickerShown();

    void onPickerHidden();

    void dismiss();

    /**
     * Default implementation for hosts that need only some callbacks. Void methods do nothing, and
     * the others return io.reactivex.Completable.complete().
     */
    class ColorPickerCallbacksAdapter implements ColorPickerCallbacks {

        @Override
        public void applyColors(List<YMKPrimitiveData.ColorData> color) {

        }

        @Override
        public io.reactivex.Completable applyPreset(int presetIndex) {
            // Every io.reactivex.Completable method in this class returns this same value, regardless of its
            // arguments.
            return io.reactivex.Completable.complete();
        }

        @Override
        public io.reactivex.Completable applyColorSettings(int intensity, int shineIntensity, int red, int green, int blue) {
            return io.reactivex.Completable.complete();
        }

        @Override
        public io.reactivex.Completable applyAdvancedColor(int hue, int saturation, int brightness, int intensity, int contrast, int reflectionIntensity, int contourIntensity) {
            return io.reactivex.Completable.complete();
        }

        @Override
        public io.reactivex.Completable applyPattern(ColorPickerAdjuster.Pattern2 soClickedPattern) {
            return io.reactivex.Completable.complete();
        }

        @Override
        public io.reactivex.Completable loadDefaults() {
            return io.reactivex.Completable.complete();
        }

        @Override
        public io.reactivex.Completable resetColors() {
            return io.reactivex.Completable.complete();
        }

        @Override
        public void saveColors() {

        }

        @Override
        public void refreshPreview() {

        }

        @Override
        public void clearPreview() {

        }

        @Override
        public io.reactivex.Completable cancelChanges() {
            return io.reactivex.Completable.complete();
        }

        @Override
        public void onVisibilityChange(int visibility) {

        }

        @Override
        public void onPickerShown() {

        }

        @Override
        public void onPickerHidden() {

        }

        @Override
        public void dismiss() {

        }
    }
}
