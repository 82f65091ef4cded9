package numberpicker;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

/**
 * Listens to a ScrollableNumberPicker while it is dragged: each value change, the value under the
 * finger during the drag, and the end of the drag.
 */
public interface NumberPickerListener {
    void onValueChanged(int value, boolean byUser);

    void onValueScrolling(ScrollableNumberPicker picker, int newValue);

    void onPickerFinished();
}
