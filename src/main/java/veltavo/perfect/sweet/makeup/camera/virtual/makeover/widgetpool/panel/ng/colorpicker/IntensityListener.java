/*
 * Forwards intensity picker events to colorListener. Commits pass straight through, and typed
 * input uses the 0–100 dialog.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

import picker.PickerListener;

public class IntensityListener implements PickerListener {
	public final ColorPickerAdjuster owner;

	public IntensityListener(final ColorPickerAdjuster owner) {
		this.owner = owner;
	}

	@Override
	public void onCommit() {
		owner.colorListener.onCommit();
	}

	@Override
	public void onValueChanged(final int value, final boolean fromUser) {
		// Runs for every change, user or not, and sends the current basic color with the new
		// intensity.
		owner.colorListener.onColorUpdated(owner.red, owner.green, owner.blue, value);
	}

	@Override
	public void onInputRequested(final ScrollableNumberPicker picker, final int current) {
		owner.showPercentInputDialog(current, new IntensityInputListener(this, picker));
	}
}
