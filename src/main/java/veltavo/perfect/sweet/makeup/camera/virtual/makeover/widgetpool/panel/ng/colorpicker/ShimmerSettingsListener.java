/*
 * Serves the gloss intensity, shimmer intensity, granularity and density pickers. Value changes
 * are ignored; only a commit, from the picker or from typed 0–100 input, copies every shimmer
 * picker into colorValues through applyAdvancedValues.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

import picker.PickerListener;

public class ShimmerSettingsListener implements PickerListener {
	public final ColorPickerAdjuster owner;

	public ShimmerSettingsListener(final ColorPickerAdjuster owner) {
		this.owner = owner;
	}

	@Override
	public void onCommit() {
		owner.applyAdvancedValues();
	}

	@Override
	public void onValueChanged(final int value, final boolean fromUser) {
	}

	@Override
	public void onInputRequested(final ScrollableNumberPicker picker, final int current) {
		owner.showPercentInputDialog(current, new ShimmerSettingsInputListener(this, picker));
	}
}
