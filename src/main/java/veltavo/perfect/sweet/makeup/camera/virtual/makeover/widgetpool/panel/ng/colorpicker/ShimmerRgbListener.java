/*
 * Shared listener for the three shimmer RGB pickers. A user change repacks all three, sends
 * onRgbChanged, and redraws the hex text and advanced color view. A commit then stores every
 * shimmer value through applyAdvancedValues.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import android.graphics.Color;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

import picker.PickerListener;

public class ShimmerRgbListener implements PickerListener {
	public final ColorPickerAdjuster owner;
	/**
	 * Packed color as of the last user change, which onCommit redraws. It starts at 0, which
	 * displays as #000000.
	 */
	public int value;

	public ShimmerRgbListener(final ColorPickerAdjuster owner) {
		this.owner = owner;
	}

	@Override
	public void onCommit() {
		applyColor(value);
		owner.applyAdvancedValues();
	}

	@Override
	public void onValueChanged(final int value, final boolean fromUser) {
		if (!fromUser) {
			return;
		}
		// Reads all three pickers, not the value passed in, because one instance serves every
		// channel.
		this.value = Color.rgb(owner.shimmerRPicker.getValue(), owner.shimmerGPicker.getValue(), owner.shimmerBPicker.getValue());
		owner.colorChangeListener.onRgbChanged(owner.shimmerRPicker.getValue(), owner.shimmerGPicker.getValue(), owner.shimmerBPicker.getValue());
		applyColor(this.value);
	}

	@Override
	public void onInputRequested(final ScrollableNumberPicker picker, final int current) {
		owner.showColorInputDialog(current, new ShimmerRgbInputListener(this, picker));
	}

	public final void applyColor(final int value) {
		owner.setShimmerHex(value);
		owner.setAdvancedColor(value);
	}
}
