/*
 * Handles the basic gloss picker. User changes are only remembered in value. A commit copies that
 * value into colorValues and the shimmer gloss intensity picker, then reports all seven shimmer
 * values through colorChangeListener. Typed input uses the 0–100 dialog.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

import picker.PickerListener;

public class GlossListener implements PickerListener {
	public final ColorPickerAdjuster owner;
	/**
	 * Last user-chosen gloss. It starts at 0 and is not touched by programmatic changes.
	 */
	public int value;

	public GlossListener(final ColorPickerAdjuster owner) {
		this.owner = owner;
	}

	@Override
	public void onCommit() {
		owner.colorValues.setGlossIntensity(value);
		owner.setGlossIntensity(value);
		owner.colorChangeListener.onAllChanged(
				owner.colorValues.getGlossIntensity(),
				owner.colorValues.getShimmerIntensity(),
				owner.colorValues.getGranularity(),
				owner.colorValues.getDensity(),
				owner.colorValues.getRed(),
				owner.colorValues.getGreen(),
				owner.colorValues.getBlue()
		);
	}

	@Override
	public void onValueChanged(final int value, final boolean fromUser) {
		if (!fromUser) {
			return;
		}
		this.value = value;
	}

	@Override
	public void onInputRequested(final ScrollableNumberPicker picker, final int current) {
		owner.showPercentInputDialog(current, new GlossInputListener(this, picker));
	}
}
