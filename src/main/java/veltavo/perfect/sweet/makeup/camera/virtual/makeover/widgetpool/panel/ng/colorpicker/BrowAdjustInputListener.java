/*
 * Writes a number typed into the input dialog into one basic RGB picker, then commits through the
 * owning BrowAdjustListener. Text that does not parse shows a toast and nothing is committed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import android.content.DialogInterface;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

import app.content.ToastUtils;

import w.dialogs.AlertDialog;

public class BrowAdjustInputListener extends AlertDialog.InputTextOnClickListener {
	public final BrowAdjustListener owner;
	public final ScrollableNumberPicker picker;

	public BrowAdjustInputListener(final BrowAdjustListener owner, final ScrollableNumberPicker picker) {
		this.owner = owner;
		this.picker = picker;
	}

	@Override
	public void onInput(DialogInterface dialog, int which, String input) {
		try {
			// Integer.valueOf throws on empty or non-digit text, so onCommit is reached only after
			// the picker has taken the new value.
			picker.setValue(Integer.valueOf(input), true);
			owner.onCommit();
		} catch (Throwable ignore) {
			ToastUtils.show("please input valid value");
		}
	}
}
