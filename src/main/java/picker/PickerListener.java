package picker;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

/**
 * Listens to a ScrollableNumberPicker of the color picker: each value change, the end of a drag
 * (the value is committed) and a tap asking to type the value.
 */
public interface PickerListener {
    void onValueChanged(int value, boolean fromUser);

    void onCommit();

    void onInputRequested(ScrollableNumberPicker picker, int current);
}
