/*
 * Shared listener for the adjuster's basic red, green and blue pickers. A user change in any of
 * them rereads all three into the adjuster's color, then redraws the color view and hex text.
 * Commits go to colorListener, and typed input uses the 0–255 dialog.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

import picker.PickerListener;

public class BrowAdjustListener implements PickerListener {
	public final ColorPickerAdjuster owner;

	public BrowAdjustListener(ColorPickerAdjuster owner) {
		this.owner = owner;
	}

	@Override
	public void onCommit() {
		owner.colorListener.onCommit();
	}

	@Override
	public void onValueChanged(final int value, final boolean fromUser) {
		if (!fromUser) {
			return;
		}
		// Reads all three pickers rather than the value passed in, because one instance serves
		// every channel. Non-user changes returned above, so refreshes from updateBasicRgbProgress
		// do not loop back here.
		owner.setRgbInts(owner.basicRedPicker.getValue(), owner.basicGreenPicker.getValue(), owner.basicBluePicker.getValue());
		owner.updateBasicColorView();
		owner.updateBasicHex();
	}

	@Override
	public void onInputRequested(final ScrollableNumberPicker picker, final int current) {
		owner.showColorInputDialog(current, new BrowAdjustInputListener(this, picker));
	}
}
