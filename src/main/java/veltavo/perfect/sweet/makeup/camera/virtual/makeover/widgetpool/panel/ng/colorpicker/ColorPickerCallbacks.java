package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * Callbacks from the colour picker to its host. Methods returning xt.a_2 hand the host's result
 * back to the picker.
 */
public interface ColorPickerCallbacks {
    void applyColors(List<YMKPrimitiveData.ColorData> color);

    xt.a_2 applyPreset(int index);

    xt.a_2 applyColorSettings(int intensity, int shineIntensity, int red, int green, int blue);

    xt.a_2 applyAdvancedColor(int hue, int saturation, int brightness, int intensity, int contrast, int reflectionIntensity, int contourIntensity);

    xt.a_2 applyPattern(ColorPickerAdjuster.Pattern2 pattern);

    xt.a_2 loadDefaults();

    xt.a_2 resetColors();

    void saveColors();

    void refreshPreview();

    void clearPreview();

    xt.a_2 cancelChanges();

    void onVisibilityChange(int visibility);

    void onPickerShown();

    void onPickerHidden();

    void dismiss();

    /**
     * Default implementation for hosts that need only some callbacks. Void methods do nothing, and
     * the others return xt.a_2.k().
     */
    class ColorPickerCallbacksAdapter implements ColorPickerCallbacks {

        @Override
        public void applyColors(List<YMKPrimitiveData.ColorData> color) {

        }

        @Override
        public xt.a_2 applyPreset(int presetIndex) {
            // Every xt.a_2 method in this class returns this same value, regardless of its
            // arguments.
            return xt.a_2.k();
        }

        @Override
        public xt.a_2 applyColorSettings(int intensity, int shineIntensity, int red, int green, int blue) {
            return xt.a_2.k();
        }

        @Override
        public xt.a_2 applyAdvancedColor(int hue, int saturation, int brightness, int intensity, int contrast, int reflectionIntensity, int contourIntensity) {
            return xt.a_2.k();
        }

        @Override
        public xt.a_2 applyPattern(ColorPickerAdjuster.Pattern2 soClickedPattern) {
            return xt.a_2.k();
        }

        @Override
        public xt.a_2 loadDefaults() {
            return xt.a_2.k();
        }

        @Override
        public xt.a_2 resetColors() {
            return xt.a_2.k();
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
        public xt.a_2 cancelChanges() {
            return xt.a_2.k();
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
