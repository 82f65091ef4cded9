/*
 * Runs a color picker panel whose views are all looked up under one root view. It has a basic
 * page, with a color view, RGB pickers, hex text and pattern, shimmer, gloss and intensity
 * pickers, and an advanced page with CMYK and HSV seek bars, plus shimmer texture and brow
 * controls. The basic color lives in the red, green and blue fields. It is written through setRgb
 * by the color view, the RGB pickers and the seek bars, and each path then resyncs the other views
 * from those fields. Shimmer settings live in colorValues and are copied to and from their pickers
 * by refreshFromColor and applyAdvancedValues. Outside code is told of changes through replaceable
 * callbacks.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import app.colorpalette.SeekBarColors;
import app.content.RangeOffsetMapper;
import app.content.ToastUtils;
import app.util.ViewSet;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ColorPickerView;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import picker.PickerListener;

import makeup.pattern.PatternData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import w.MaterialSpinner;
import w.dialogs.AlertDialog;

public class ColorPickerAdjuster {
	/**
	 * Read once when the class loads. It shows the test buttons in the constructor and sets both
	 * flags of Pattern2.EMPTY.
	 */
	public static final boolean debugMode = PfCommons.isDebuggable();

	public final Activity activity;
	public final View rootView;

	public final ViewFlipper pageFlipper;

	public final TextView shimmerHexText;
	public final ScrollableNumberPicker shimmerRPicker;
	public final ScrollableNumberPicker shimmerGPicker;
	public final ScrollableNumberPicker shimmerBPicker;

	public final ScrollableNumberPicker glossIntensityPicker;
	public final ScrollableNumberPicker shimmerIntensityPicker;
	public final ScrollableNumberPicker shimmerGranularityPicker;
	public final ScrollableNumberPicker shimmerDensityPicker;
	public final ScrollableNumberPicker browShapePicker;
	public final ViewSet browShapeContainer;
	public final ScrollableNumberPicker glossPicker;
	public final ColorPickerView advancedColorView;
	public final ScrollableNumberPicker browArchPicker;
	public final ScrollableNumberPicker browThicknessPicker;
	public final ScrollableNumberPicker browDefinitionPicker;
	public final ViewFlipper categoryTabFlipper;
	public final ViewFlipper colorPickerFlipper;
	public final CategoryTab categoryTab;
	public final ColorPickerView basicColorView;
	public final TextView basicHexText;
	public final ScrollableNumberPicker basicRedPicker;
	public final ScrollableNumberPicker basicGreenPicker;
	public final ScrollableNumberPicker basicBluePicker;
	public final MaterialSpinner patternSpinner;
	public final ScrollableNumberPicker shimmerPicker;
	public final ScrollableNumberPicker intensityPicker;


	public final SeekBar cyanSeekBar; //range is 0~100
	public final SeekBar magentaSeekBar; //range is 0~100
	public final SeekBar yellowSeekBar; //range is 0~100
	public final SeekBar blackSeekBar; //range is 0~100

	public final SeekBar hueSeekBar; //range is 0~360
	public final SeekBar saturationSeekBar; //range is 0~100
	public final SeekBar valueSeekBar; //range is 0~100

	public final SeekBar browHeadSeekBar;
	public final SeekBar browTailSeekBar;
	public final ViewSet advancedBrowViews;

	public final CameraBasePanel dataEditCenter;

	/**
	 * Largest of red, green and blue as of the last setRgb call.
	 */
	public double maxComponent;

	/**
	 * Basic color channels on a 0–255 scale. They are doubles because the HSV and CMYK conversions
	 * produce fractions such as 127.5, which are truncated only when shown or packed by
	 * getRgbColor.
	 */
	public double red;
	public double green;
	public double blue;

	/**
	 * Shimmer state, kept apart from the basic red, green and blue fields. It holds gloss
	 * intensity, shimmer intensity, granularity, density and the shimmer RGB.
	 */
	public final ColorValues colorValues = new ColorValues();

	/**
	 * One listener object serves each group of pickers, so the RGB listeners reread every picker
	 * of their group instead of trusting the single value they receive.
	 */
	public final PickerListener shimmerRgbListener = new ShimmerRgbListener(this);
	public final PickerListener shimmerSettingsListener = new ShimmerSettingsListener(this);
	public final PickerListener basicRgbListener = new BrowAdjustListener(this);
	/**
	 * Callbacks start as do-nothing instances so they can be called before any setter runs. Only
	 * setColorListener rejects null.
	 */
	public ColorListener colorListener = ColorListener.NONE;
	public PatternCallback patternListener = PatternCallback.NONE;
	public ColorChangeListener colorChangeListener = ColorChangeListener.NONE;
	public AdjustmentCallback browSettingsListener = AdjustmentCallback.NONE;
	public IntCallback browShapeListener = IntCallback.NONE;
	public ApplyCallback basicClickCallback = ApplyCallback.NONE;
	public ClickCallback shimmerClickCallback = ClickCallback.NONE;
	public TabListener tabListener = TabListener.EMPTY;

	public List<Pattern2> patterns = Collections.emptyList();
	/**
	 * -1 until setPatternList stores the spinner's starting position.
	 */
	public int selectedPatternIndex = -1;

	/**
	 * Receives shimmer changes. onAllChanged carries every texture and color value at once, while
	 * onRgbChanged carries only the shimmer RGB during picking.
	 */
	public interface ColorChangeListener {
		ColorChangeListener NONE = new ColorChangeListener() {
			@Override
			public void onAllChanged(final int gloss,
							  final int shimmerIntensity,
							  final int granularity,
							  final int density,
							  final int red,
							  final int green,
							  final int blue) {

			}

			@Override
			public void onRgbChanged(final double r, final double g, final double b) {

			}
		};

		void onAllChanged(final int gloss,
				   final int shimmerIntensity,
				   final int granularity,
				   final int density,
				   final int red,
				   final int green,
				   final int blue);

		void onRgbChanged(final double r, final double g, final double b);
	}

	@FunctionalInterface
	public interface ClickCallback {
		static void doNothing() {
		}

		ClickCallback NONE = ClickCallback::doNothing;

		void onClick();
	}

	@FunctionalInterface
	public interface ApplyCallback {
		static void doNothing() {
		}

		ApplyCallback NONE = ApplyCallback::doNothing;

		void onApply();
	}

	public interface TabListener {
		TabListener EMPTY = new TabListener() {
			@Override
			public void onTabSelected(final View tab,
							   final int position,
							   final boolean manual) {

			}

			@Override
			public void onTabDeselected(final View tab,
								 final int position,
								 final boolean manual) {

			}
		};

		void onTabSelected(final View tab,
					final int position,
					final boolean manual);

		void onTabDeselected(final View tab,
					  final int position,
					  final boolean manual);
	}

	@FunctionalInterface
	public interface PatternCallback {
		static void doNothing(final Pattern2 pattern) {
		}

		PatternCallback NONE = PatternCallback::doNothing;

		void onPatternSelected(final Pattern2 pattern);
	}

	public interface ColorListener {
		ColorListener NONE = new ColorListener() {
			@Override
			public void onCommit() {

			}

			@Override
			public void onColorUpdated(final double red,
					final double green,
					final double blue,
					final double intensity) {

			}
		};

		void onCommit();

		void onColorUpdated(final double red,
				 final double green,
				 final double blue,
				 final double intensity);
	}

	/**
	 * Receives all brow values at once. Arch and thickness arrive already shifted up by 100 by
	 * BrowSettingsListener.
	 */
	@FunctionalInterface
	public interface AdjustmentCallback {
		static void doNothing(final int archValue,
					   final int thicknessValue,
					   final int definitionValue,
					   final int headLocation,
					   final int tailLocation) {

		}

		AdjustmentCallback NONE = AdjustmentCallback::doNothing;

		void onAdjust(final int archValue,
				final int thicknessValue,
				final int definitionValue,
				final int headLocation,
				final int tailLocation);
	}

	@FunctionalInterface
	public interface IntCallback {
		static void doNothing(final int value) {
		}

		IntCallback NONE = IntCallback::doNothing;

		void onIntChanged(final int value);
	}

	/**
	 * Entry in the pattern spinner. toString returns title, so the ArrayAdapter shows the title as
	 * the item text. The two flags drive updatePatternVisibility and applyPatternTab.
	 */
	public static class Pattern2 {

		/**
		 * Fallback returned by getSelectedPattern when the spinner position is out of range. Its
		 * flags equal debugMode, so debug builds treat it as having both gloss and shimmer and
		 * release builds as having neither.
		 */
		public static Pattern2 EMPTY = new Pattern2("", "", debugMode, debugMode);

		public final String name;
		public final String title;
		public final boolean glossEnabled;
		public final boolean shimmerEnabled;

		public Pattern2(final String name, final String title, boolean glossEnabled, boolean shimmerEnabled) {
			this.name = name;
			this.title = title;
			this.glossEnabled = glossEnabled;
			this.shimmerEnabled = shimmerEnabled;
		}

		public static boolean isShimmerEnabled(final Pattern2 item) {
			return item.shimmerEnabled;
		}

		public static boolean isGlossEnabled(final Pattern2 item) {
			return item.glossEnabled;
		}

		@NonNull
		@Override
		public String toString() {
			return title;
		}

	}

	/**
	 * Ordinals double as ViewFlipper child indices in showPage and getCurrentPage, so BASIC must
	 * stay child 0 and ADVANCED child 1 of pageFlipper.
	 */
	public enum Page {
		BASIC {
			@Override
			public void refresh(final ColorPickerAdjuster owner) {
				owner.updateBasicRgbProgress();
				owner.updateBasicColorView();
				owner.updateBasicHex();
			}

			@Override
			public Page nextPage() {
				return ADVANCED;
			}
		},
		ADVANCED {
			@Override
			public void refresh(final ColorPickerAdjuster owner) {
				owner.updateSeekBarColors();
				owner.updateCmykProgress();
				owner.updateHsvProgress();
			}

			@Override
			public Page nextPage() {
				return BASIC;
			}
		};

		public abstract Page nextPage();

		public abstract void refresh(final ColorPickerAdjuster owner);
	}

	/**
	 * Reports the brow shape only on commit, through browShapeListener. Plain value changes are
	 * ignored.
	 */
	public final class BrowShapeListener implements PickerListener {

		@Override
		public void onCommit() {
			browShapeListener.onIntChanged(browShapePicker.getValue());
		}

		@Override
		public void onValueChanged(final int value, final boolean fromUser) {

		}

		@Override
		public void onInputRequested(final ScrollableNumberPicker picker, final int current) {
			// The dialog range comes from the picker's own bounds, so typed values cannot pass its
			// min or max.
			showRangeInputDialog(current, picker.getMinValue(), picker.getMaxValue(), "Input value", new AlertDialog.InputTextOnClickListener() {
				@Override
				public void onInput(final DialogInterface dialog, final int button, final String input) {
					try {
						picker.setValue(Integer.valueOf(input), true);
						onCommit();
					} catch (Throwable ignore) {
						ToastUtils.show("please input valid value");
					}
				}
			});
		}
	}

	/**
	 * Starts at Integer.MIN_VALUE, so a call with no arguments returns -2147483648. For example,
	 * maxOf(0.2, 0.9, 0.5) returns 0.9.
	 */
	public static double maxOf(final double... values) {
		double max = Integer.MIN_VALUE;
		for (final double value : values) {
			max = Math.max(value, max);
		}
		return max;
	}

	/**
	 * Mirror of maxOf: starts at Integer.MAX_VALUE, which is also the result for no arguments.
	 */
	public static double minOf(final double... values) {
		double min = Integer.MAX_VALUE;
		for (final double value : values) {
			min = Math.min(value, min);
		}
		return min;
	}

	public static class ColorValues {

		public ColorValues() {
			this(0, 0, 0, 0, 0, 0, 0);
		}

		public int glossIntensity;
		public int shimmerIntensity;
		public int granularity;
		public int density;
		public int red;
		public int green;
		public int blue;

		public int getBlue() {
			return blue;
		}

		public int getDensity() {
			return density;
		}

		public int getGreen() {
			return green;
		}

		public int getGlossIntensity() {
			return glossIntensity;
		}

		public int getGranularity() {
			return granularity;
		}

		public int getShimmerIntensity() {
			return shimmerIntensity;
		}

		public int getRed() {
			return red;
		}

		public void setBlue(final int blue) {
			this.blue = blue;
		}

		public void setDensity(final int density) {
			this.density = density;
		}

		public void setGreen(final int green) {
			this.green = green;
		}

		public void setGlossIntensity(final int glossIntensity) {
			this.glossIntensity = glossIntensity;
		}

		public void setGranularity(final int granularity) {
			this.granularity = granularity;
		}

		public void setShimmerIntensity(final int shimmerIntensity) {
			this.shimmerIntensity = shimmerIntensity;
		}

		public void setRed(final int red) {
			this.red = red;
		}

		public ColorValues(final int glossIntensity,
					final int shimmerIntensity,
					final int granularity,
					final int density,
					final int red,
					final int green,
					final int blue
		) {
			this.glossIntensity = glossIntensity;
			this.shimmerIntensity = shimmerIntensity;
			this.granularity = granularity;
			this.density = density;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}

		/**
		 * Alpha in the pattern's packed shimmer color is dropped, since only its red, green and
		 * blue bytes are kept.
		 */
		public void loadFrom(final PatternData.PatternParams pattern) {
			glossIntensity = pattern.getGloss();
			shimmerIntensity = pattern.getShimmerIntensity();
			granularity = pattern.getShimmerGranularity();
			density = pattern.getShimmerDensity();

			final int argb = pattern.getShimmerColorInt();

			red = Color.red(argb);
			green = Color.green(argb);
			blue = Color.blue(argb);
		}
	}

	/**
	 * Body of an InputFilter. It returns null to accept the edit unchanged, "" to drop it, or
	 * source when the would-be text does not parse.
	 */
	public static CharSequence rangeFilter(final int min,
									 final int max,
									 final CharSequence source,
									 final int start,
									 final int end,
									 final Spanned destination,
									 final int dstart,
									 final int dend) {
		int sum;
		try {
			// The new text replaces the edited range at its position in the existing text. For
			// example, "5" typed after "12" gives 125, which is rejected for a 0–100 range.
			sum = Integer.parseInt(destination.subSequence(0, dstart).toString()
					+ source.subSequence(start, end)
					+ destination.subSequence(dend, destination.length()));
		} catch (Throwable ignore) {
			// Text that is not a whole number is let through so editing can continue. This covers
			// an empty field after every digit is deleted, or a lone minus sign.
			return source;
		}
		// Both bounds are inclusive, so for 0–255, "255" is kept and "256" is dropped.
		if (sum >= min && sum <= max) {
			return null;
		} else {
			//reject changes
			return "";
		}
	}

	/**
	 * Attached to all three HSV bars. A user move on any one rebuilds RGB from all three bars'
	 * progress.
	 */
	public final class HsvSeekBarListener extends SeekBarValueListener {
		public HsvSeekBarListener(final int valueId) {
			super(valueId);
		}

		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			// The super call updates the number label even for programmatic moves, so it runs
			// before the fromUser check.
			super.onProgressChanged(seekBar, progress, fromUser);
			if (!fromUser) {
				return;
			}
			// Normalizes hue and saturation to 0–1, and value straight to the 0–255 channel scale.
			final double h = hueSeekBar.getProgress() / 360.0;
			final double s = saturationSeekBar.getProgress() / 100.0;
			final double v = valueSeekBar.getProgress() / 100.0 * 255;

			// Splits the hue into one of six sectors (i) and the position inside it (f). A hue of
			// 360 wraps to sector 0 through the % 6.
			final double hue6 = h * 6 % 6;
			final double i = (int) hue6;
			final double f = hue6 - i;

			final double p = v * (1 - s);
			final double q = v * (1 - f * s);
			final double t = v * (1 - (1 - f) * s);

			// Example: hue 90, saturation 100, value 100 gives h=0.25, hue6=1.5, i=1, f=0.5,
			// v=255, p=0, q=t=127.5. Case 1 then sets RGB to (127.5, 255, 0).
			switch ((int) i) {
				case 0:
					setRgb(v, t, p);
					break;
				case 1:
					setRgb(q, v, p);
					break;
				case 2:
					setRgb(p, v, t);
					break;
				case 3:
					setRgb(p, q, v);
					break;
				case 4:
					setRgb(t, p, v);
					break;
				case 5:
					setRgb(v, p, q);
					break;
				default:
					Log.error("ColorPickerAdjuster", "Something went wrong when converting from HSV to RGB. Input was " + h + ", " + s + ", " + v);
					break;
			}

			// Only the CMYK bars are resynced, since the HSV bars are the source of this change.
			updateSeekBarColors();
			updateCmykProgress();
		}

		/**
		 * Commits once when the finger lifts, not on every progress step.
		 */
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			colorListener.onCommit();
		}
	}

	/**
	 * Attached to all four CMYK bars. A user move on any one rebuilds RGB from all four bars'
	 * progress.
	 */
	public final class CmykSeekBarListener extends SeekBarValueListener {
		public CmykSeekBarListener(final int valueId) {
			super(valueId);
		}

		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			super.onProgressChanged(seekBar, progress, fromUser);
			if (!fromUser) {
				return;
			}
			final int cInt = cyanSeekBar.getProgress();
			final int mInt = magentaSeekBar.getProgress();
			final int yInt = yellowSeekBar.getProgress();
			// Keeps the math in integer percent and divides by 10000 once. For C=0, M=100, Y=100,
			// K=0, oneMinusKInt is 100 and the result is (255, 0, 0).
			final int oneMinusKInt = 100 - blackSeekBar.getProgress();

			//R = 255 × (1 - C) × (1 - K)
			//G = 255 × (1 - M) × (1 - K)
			//B = 255 × (1 - Y) × (1 - K)
			setRgb((100 - cInt) * 255 * oneMinusKInt / 10000.0,
					(100 - mInt) * 255 * oneMinusKInt / 10000.0,
					(100 - yInt) * 255 * oneMinusKInt / 10000.0);
			// The HSV bars follow the new RGB, while the CMYK bars stay where the user put them.
			updateSeekBarColors();
			updateHsvProgress();
		}

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			colorListener.onCommit();
		}
	}

	/**
	 * Base class that mirrors every progress change into a TextView. Subclasses must call
	 * super.onProgressChanged to keep that label current.
	 */
	public abstract class SeekBarValueListener implements SeekBar.OnSeekBarChangeListener {
		public final TextView valueText;

		public SeekBarValueListener(final int valueId) {
			// Runs during the outer constructor, which works only because rootView is assigned
			// before these listeners are created.
			this.valueText = findView(valueId);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			valueText.setText(String.valueOf(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	}

	private void onShimmerHexClick(final View unused) {
		shimmerClickCallback.onClick();
	}

	private void onBasicHexClick(final View unused) {
		basicClickCallback.onApply();
	}

	/**
	 * User drags on the basic color view set the basic color and resync its pickers and hex.
	 * Programmatic changes return early. The commit fires only when the pointer lifts, so one drag
	 * commits once.
	 */
	private void onBasicColorChanged(final int current, final boolean fromUser, final boolean pointerUp) {
		if (!fromUser) {
			return;
		}
		setRgbFromColor(current);
		updateBasicRgbProgress();
		updateBasicHex();

		if (pointerUp) {
			colorListener.onCommit();
		}
	}

	public final void setRgbFromColor(final int color) {
		setRgbInts(Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Passes false as log so colorChangeListener hears each RGB step of the drag. Texture and
	 * color values are applied and reported as a whole only when done is true.
	 */
	private void onAdvancedColorChanged(final int current, final boolean fromUser, final boolean done) {
		if (!fromUser) {
			return;
		}
		setShimmerRgb(Color.red(current), Color.green(current), Color.blue(current), false);
		setShimmerHex(current);
		if (done) {
			applyAdvancedValues();
		}
	}

	/**
	 * Returns null when there is no panel; otherwise returns the look settings it holds.
	 */
	public com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings getDataEditCenter() {
		return dataEditCenter != null ? dataEditCenter.getLookSettings() : null;
	}

	public final void onNothing() {
	}

	/**
	 * Example: Color.rgb(255, 128, 0) formats as "FFFF8000", and cutting the first two digits
	 * gives "#ff8000".
	 */
	public final void setShimmerHex(int color) {
		String hex = "#" + String.format("%08X", color).substring(2); // remove alpha
		hex = hex.toLowerCase(Locale.US);
		shimmerHexText.setText(hex);
	}

	// when log is true the color change listener is not notified
	public final void setShimmerRgb(final int r, final int g, final int b, final boolean log) {
		shimmerRPicker.setValue(r, false);
		shimmerGPicker.setValue(g, false);
		shimmerBPicker.setValue(b, false);

		if (!log) {
			colorChangeListener.onRgbChanged(r, g, b);
		}
	}

	/**
	 * Uses refreshFromColor(true), so colorChangeListener is not told of the preset's RGB. The
	 * basic gloss picker also takes the preset gloss, but stays unchanged when that value is
	 * outside its range.
	 */
	public void setFromPreset(final PatternData.PatternParams pattern) {
		colorValues.loadFrom(pattern);
		refreshFromColor(true);
		setGlossValue(pattern.getGloss());
	}

	/**
	 * Replaces only the RGB part of colorValues. refreshFromColor(false) then rewrites every
	 * shimmer picker and sends onRgbChanged.
	 */
	public void setColorValuesRgb(final int r, final int g, final int b) {
		colorValues.setRed(r);
		colorValues.setGreen(g);
		colorValues.setBlue(b);
		refreshFromColor(false);
	}

	public void setColorChangeListener(final ColorChangeListener colorChangeListener) {
		this.colorChangeListener = colorChangeListener;
	}

	/**
	 * Copies colorValues into the shimmer pickers, hex text and advanced color view. It reads
	 * colorValues but never writes to it; applyAdvancedValues goes the other way.
	 */
	public final void refreshFromColor(final boolean log) {
		setGlossIntensity(colorValues.getGlossIntensity());
		shimmerIntensityPicker.setValue(colorValues.getShimmerIntensity(), false);
		shimmerGranularityPicker.setValue(colorValues.getGranularity(), false);
		shimmerDensityPicker.setValue(colorValues.getDensity(), false);

		// Color.rgb packs the channels with full alpha, which setShimmerHex then strips for
		// display.
		final int argb = Color.rgb(colorValues.getRed(), colorValues.getGreen(), colorValues.getBlue());
		setShimmerRgb(colorValues.getRed(), colorValues.getGreen(), colorValues.getBlue(), log);
		setShimmerHex(argb);
		setAdvancedColor(argb);
	}

	public final void setAdvancedColor(final int current) {
		advancedColorView.setColor(current);
	}

	/**
	 * Copies every shimmer picker into colorValues and reports all seven values. Gloss intensity
	 * is first pushed to the basic gloss picker, which is range-checked and skipped when out of
	 * range.
	 */
	public final void applyAdvancedValues() {
		setGlossValue(glossIntensityPicker.getValue());

		colorValues.setGlossIntensity(glossIntensityPicker.getValue());
		colorValues.setShimmerIntensity(shimmerIntensityPicker.getValue());
		colorValues.setGranularity(shimmerGranularityPicker.getValue());
		colorValues.setDensity(shimmerDensityPicker.getValue());
		colorValues.setRed(shimmerRPicker.getValue());
		colorValues.setGreen(shimmerGPicker.getValue());
		colorValues.setBlue(shimmerBPicker.getValue());

		colorChangeListener.onAllChanged(
				glossIntensityPicker.getValue(),
				shimmerIntensityPicker.getValue(),
				shimmerGranularityPicker.getValue(),
				shimmerDensityPicker.getValue(),
				shimmerRPicker.getValue(),
				shimmerGPicker.getValue(),
				shimmerBPicker.getValue()
		);
	}

	public final int getShimmerValue() {
		return shimmerPicker.getValue();
	}

	/**
	 * Truncates the fractional channels, so (127.5, 255, 0) packs as (127, 255, 0).
	 */
	public final int getRgbColor() {
		return Color.rgb((int) red, (int) green, (int) blue);
	}

	public ColorValues getColorValues() {
		return colorValues;
	}

	public final void updateBasicRgbProgress() {
		basicRedPicker.setValue((int) red, false);
		basicGreenPicker.setValue((int) green, false);
		basicBluePicker.setValue((int) blue, false);
	}

	public final void updateBasicColorView() {
		basicColorView.setColor(getRgbColor());
	}

	/**
	 * Example: (255, 128, 0) gives r=1, g≈0.502, b=0, so k=0 and divider=1. That sets C=0, M=49,
	 * Y=100 and K=0.
	 */
	public final void updateCmykProgress() {
		final double r = red / 255.0;
		final double g = green / 255.0;
		final double b = blue / 255.0;

		final double k = 1 - maxOf(r, g, b);
		final double divider = 1 - k;
		cyanSeekBar.setProgress((int) ((1 - r - k) / divider * 100));
		magentaSeekBar.setProgress((int) ((1 - g - k) / divider * 100));
		yellowSeekBar.setProgress((int) ((1 - b - k) / divider * 100));
		blackSeekBar.setProgress((int) (k * 100.0));
	}

	/**
	 * Writes hue in degrees and saturation and value in percent from the red, green and blue
	 * fields. Example: (255, 128, 0) gives delta 255, s=100, h=(128/255)·60≈30.1 shown as 30, and
	 * v=100.
	 */
	public final void updateHsvProgress() {
		double h = 0, s = 0, v;

		final double min = minOf(red, green, blue);
		final double max = maxOf(red, green, blue);

		v = max;

		final double delta = max - min;

		if (max != 0) {
			s = delta / max * (double) 100;
		} else {
			s = 0;
		}

		// Grays (equal channels) have no hue, so the bar is set to 0.
		if (min == max) {
			h = 0; //undefined, but set 0
		} else if (red == max) {
			h = (green - blue) / delta;
		} else if (green == max) {
			h = 2 + (blue - red) / delta;
		} else if (blue == max) {
			h = 4 + (red - green) / delta;
		}

		// Converts sector units to degrees, one sector being 60°.
		h *= 60;

		h = minOf(h, 360);

		// Wraps negative hues. For example, (255, 0, 128) gives h≈-30.1, which becomes ≈329.9 and
		// shows as 329.
		if (h < 0) {
			h += 360;
		}

		// Rescales value from the 0–255 channel scale to the bar's 0–100.
		v = (v / 255) * 100;

		hueSeekBar.setProgress((int) h);
		saturationSeekBar.setProgress((int) s);
		valueSeekBar.setProgress((int) v);
	}

	public static void onTestShimmersClick(final View unused) {

	}

	public void setBrowSettingsListener(final AdjustmentCallback browSettingsListener) {
		this.browSettingsListener = browSettingsListener;
	}

	/**
	 * Toggles the activated state. While the button is activated, the page flipper is hidden, or
	 * the multi-color blender when ColorPickerUnit.isDalveTroMode() is true.
	 */
	private void onSwitchClick(final View view) {
		final boolean selected = !view.isActivated();
		view.setActivated(selected);

		if (!ColorPickerUnit.isDalveTroMode()) {
			pageFlipper.setVisibility(selected ? View.GONE : View.VISIBLE);
		} else {
			findView(R.id.color_picker_multi_color_blender).setVisibility(selected ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Toggles the page: BASIC is showing goes to ADVANCED, anything else goes to BASIC.
	 */
	private void onTestSwitchClick(final View view) {
		final int displayedChild = pageFlipper.getDisplayedChild();
		final Page page = Page.BASIC;
		showPage(displayedChild == page.ordinal() ? page.nextPage() : page);
	}

	private void onTest3dBrowClick(final View button) {
		setBrowVisible(true);
	}

	private void onTestBasicClick(final View button) {
		setPatternVisible(true);
		setShimmerVisible(true);
	}

	public final void setPatternVisible(final boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		patternSpinner.setVisibility(visibility);
		findView(R.id.cpBasicPatternSpinnerIcon).setVisibility(visibility);
		findView(R.id.cpBasicTextPattern).setVisibility(visibility);
	}

	public final void setShimmerVisible(final boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		shimmerPicker.setVisibility(visibility);
		findView(R.id.cpBasicTextShimmer).setVisibility(visibility);
	}

	public final void setGlossVisible(final boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		glossPicker.setVisibility(visibility);
		findView(R.id.cpBasicTextGloss).setVisibility(visibility);
	}

	public final void setCategoryVisibility(final boolean visible) {
		categoryTab.setCategoryVisible(visible);
	}

	public final void setColorTabVisible(final boolean visible) {
		categoryTab.setColorTabVisible(visible);
	}

	public final void setTextureTabVisible(final boolean visible) {
		categoryTab.setTextureTabVisible(visible);
	}

	/**
	 * Both flags show the color and texture tabs and hide the basic gloss picker. Shimmer alone
	 * shows only the color tab plus gloss. Anything else shows only the color tab.
	 */
	public final void updatePatternVisibility() {
		final boolean shimmerEnabled = Pattern2.isShimmerEnabled(getSelectedPattern());
		final boolean glossEnabled = Pattern2.isGlossEnabled(getSelectedPattern());

		if (shimmerEnabled && glossEnabled) {
			setColorTabVisible(true);
			setTextureTabVisible(true);
			setGlossVisible(false);
		} else if (shimmerEnabled) {
			setColorTabVisible(true);
			setTextureTabVisible(false);
			setGlossVisible(true);
		} else {
			setColorTabVisible(true);
			setTextureTabVisible(false);
			setGlossVisible(false);
		}
	}

	/**
	 * Jumps to the texture tab only for patterns with both shimmer and gloss; otherwise it leaves
	 * the current tab.
	 */
	public final void applyPatternTab() {
		if (Pattern2.isShimmerEnabled(getSelectedPattern()) && Pattern2.isGlossEnabled(getSelectedPattern())) {
			categoryTab.selectTab(categoryTab.getTextureTab());
		}
	}

	/**
	 * Reads the spinner position directly rather than selectedPatternIndex, and falls back to
	 * EMPTY when no valid item is selected.
	 */
	public final Pattern2 getSelectedPattern() {
		final int index = patternSpinner.getSelectedItemPosition();
		if (index < 0 || index >= patterns.size()) {
			Log.error("ColorPickerAdjuster", "[getSelectedPattern] no pattern selected");
			return Pattern2.EMPTY;
		}

		return patterns.get(index);
	}

	/**
	 * Each brow picker gets its own instance, and each commit reports all five brow values
	 * together. Arch and thickness are shifted up by 100; definition and the head and tail
	 * positions are sent as they are.
	 */
	public final class BrowSettingsListener implements PickerListener {
		public BrowSettingsListener() {
		}

		@Override
		public void onCommit() {
			browSettingsListener.onAdjust(
					browArchPicker.getValue() + 100,
					browThicknessPicker.getValue() + 100,
					browDefinitionPicker.getValue(),
					browHeadSeekBar.getProgress(),
					browTailSeekBar.getProgress()
			);
		}

		/**
		 * User value changes are not reported here; only onCommit reaches browSettingsListener.
		 */
		@Override
		public void onValueChanged(final int value, final boolean fromUser) {
			if (!fromUser) {
				return;
			}
			onNothing();
		}

		@Override
		public void onInputRequested(final ScrollableNumberPicker picker, final int current) {
			showRangeInputDialog(current, picker.getMinValue(), picker.getMaxValue(), "Input value", new AlertDialog.InputTextOnClickListener() {
				@Override
				public void onInput(DialogInterface dialog, int which, String input) {
					try {
						picker.setValue(Integer.valueOf(input), true);
						onCommit();
					} catch (Throwable ignore) {
						ToastUtils.show("please input valid value");
					}
				}
			});
		}
	}

	/**
	 * Opens a numeric input dialog whose message shows the inclusive range. The positive button
	 * hands the typed text to listener; cancel dismisses with no callback.
	 */
	public final void showRangeInputDialog(final int current, final int min, final int max, final CharSequence title, final DialogInterface.OnClickListener listener) {
		// Allows a minus sign only when min is negative, and never allows a decimal point.
		final DigitsKeyListener digits = DigitsKeyListener.getInstance(min < 0, false);
		// Checks every keystroke against the range through rangeFilter, so out-of-range text
		// cannot be typed in.
		final InputFilter filter = (source, start, end, destination, dstart, dend)
				-> rangeFilter(min, max, source, start, end, destination, dstart, dend);

		new AlertDialog.StyledBuilder(activity)
			.enableInput()
			.useDefaultStyle()
			.setTitle(title)
			.setMessage("Range (" + min + " - " + max + ")")
			.setInputKeyListener(digits)
			.setInputFilters(filter)
			.setCancelable(true)
			.setNegativeButton(R.string.dialog_Cancel, null)
			.setPositiveButton(R.string.dialog_Ok, listener)
			.show();
	}

	public final void showColorInputDialog(final int current, final DialogInterface.OnClickListener listener) {
		showRangeInputDialog(current, 0, 255, "Input color value", listener);
	}

	public final void showPercentInputDialog(final int current, final DialogInterface.OnClickListener listener) {
		showRangeInputDialog(current, 0, 100, "Input value", listener);
	}

	/**
	 * Uses the activity's colorPickerAdjuster view as the root for every later lookup.
	 */
	public ColorPickerAdjuster(@NonNull final Activity activity) {
		this(activity, activity.findViewById(R.id.colorPickerAdjuster));
	}

	/**
	 * rootView must be assigned before any findView call or listener construction, since those
	 * look up views under it.
	 */
	public ColorPickerAdjuster(@NonNull final Activity activity, @NonNull final View rootView) {
		this.activity = activity;
		this.rootView = rootView;

		this.pageFlipper = findView(R.id.cpAdjusterViewFlipper);

		// Test buttons are shown and wired only when debugMode is true.
		if (debugMode) {
			findView(R.id.cpTestButtons).setVisibility(View.VISIBLE);
			findView(R.id.cpTestSwitch).setOnClickListener(this::onTestSwitchClick);
			findView(R.id.cpTestBasicButtons).setOnClickListener(this::onTestBasicClick);
			findView(R.id.cpTestShimmers).setOnClickListener(ColorPickerAdjuster::onTestShimmersClick);
			findView(R.id.cpTest3dBrow).setOnClickListener(this::onTest3dBrowClick);
		}

		findView(R.id.cpSwitchButton).setOnClickListener(this::onSwitchClick);

		this.glossPicker = findView(R.id.cpBasicNumberPickerGlossValue);
		glossPicker.setListener(new GlossListener(this));

		this.advancedColorView = findView(R.id.cptaColorPickerView);
		this.shimmerHexText = findView(R.id.cptaShimmerColorHexValue);
		shimmerHexText.setOnClickListener(this::onShimmerHexClick);

		this.shimmerRPicker = findView(R.id.cptaShimmerRValue);
		this.shimmerGPicker = findView(R.id.cptaShimmerGValue);
		this.shimmerBPicker = findView(R.id.cptaShimmerBValue);

		this.glossIntensityPicker = findView(R.id.cptaGlossIntensityValue);
		this.shimmerIntensityPicker = findView(R.id.cptaShimmerIntensityValue);
		this.shimmerGranularityPicker = findView(R.id.cptaShimmerGranularityValue);
		this.shimmerDensityPicker = findView(R.id.cptaShimmerDensityValue);

		this.browShapePicker = findView(R.id.cpBasicBrowShapeValue);
		this.browShapeContainer = ViewSet.ofView(rootView, R.id.cpBasicBrowShapeContainer);

		this.browArchPicker = findView(R.id.cpBasicBrowArchValue);
		this.browThicknessPicker = findView(R.id.cpBasicBrowThicknessValue);
		this.browDefinitionPicker = findView(R.id.cpBasicBrowDefinitionValue);

		this.categoryTabFlipper = findView(R.id.cpBasicCategoryTabFlipper);
		this.colorPickerFlipper = findView(R.id.cpBasicColorPickerViewFlipper);

		final View tabView = findView(R.id.cpBasicCategoryTab);
		// The two flippers are assigned before this tab object is built so its selection callbacks
		// can use them. Texture selection is reported to tabListener through onTabDeselected.
		this.categoryTab = new CategoryTab(tabView) {
			@Override
			public void onColorTabSelected(final View tab, final int position, final boolean manual) {
				categoryTabFlipper.setDisplayedChild(position);
				colorPickerFlipper.setDisplayedChild(position);
				tabListener.onTabSelected(tab, position, manual);
			}

			@Override
			public void onTextureTabSelected(final View tab, final int position, final boolean manual) {
				categoryTabFlipper.setDisplayedChild(position);
				colorPickerFlipper.setDisplayedChild(position);
				tabListener.onTabDeselected(tab, position, manual);
			}
		};
		this.categoryTab.setClickListeners();
		//Default is select Color Tab
		this.categoryTab.selectTab(categoryTab.getColorTab());

		//Basic page
		this.basicColorView = findView(R.id.cpBasicColorPickerView);
		// Basic page: the color view and the three RGB pickers all write the same red, green and
		// blue fields.
		basicColorView.setOnColorChangedListener(this::onBasicColorChanged);
		this.basicHexText = findView(R.id.cpBasicColorHexValue);
		basicHexText.setOnClickListener(this::onBasicHexClick);
		this.basicRedPicker = findView(R.id.cpBasicNumberPickerRedValue);
		this.basicGreenPicker = findView(R.id.cpBasicNumberPickerGreenValue);
		this.basicBluePicker = findView(R.id.cpBasicNumberPickerBlueValue);

		basicRedPicker.setListener(basicRgbListener);
		basicGreenPicker.setListener(basicRgbListener);
		basicBluePicker.setListener(basicRgbListener);

		this.patternSpinner = findView(R.id.cpBasicPatternSpinner);
		this.shimmerPicker = findView(R.id.cpBasicNumberPickerShimmerValue);
		shimmerPicker.setListener(new ShimmerValueListener(this));

		this.intensityPicker = findView(R.id.cpBasicNumberPickerIntensityValue);
		intensityPicker.setListener(new IntensityListener(this));

		this.cyanSeekBar = findView(R.id.cpAdvancedCyanSeekBar);
		this.magentaSeekBar = findView(R.id.cpAdvancedMagentaSeekBar);
		this.yellowSeekBar = findView(R.id.cpAdvancedYellowSeekBar);
		this.blackSeekBar = findView(R.id.cpAdvancedBlackSeekBar);

		this.hueSeekBar = findView(R.id.cpAdvancedHueSeekBar);
		this.saturationSeekBar = findView(R.id.cpAdvancedSaturationSeekBar);
		this.valueSeekBar = findView(R.id.cpAdvancedValueSeekBar);

		this.browHeadSeekBar = findView(R.id.cpAdvancedBrowHeadLocationSeekBar);
		this.browTailSeekBar = findView(R.id.cpAdvancedBrowTailLocationSeekBar);

		// Each bar gets its own listener instance only so that each can hold its own value label.
		// The recomputation reads all bars in every instance.
		cyanSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedCyanValueText));
		magentaSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedMagentaValueText));
		yellowSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedYellowValueText));
		blackSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedBlackValueText));

		hueSeekBar.setOnSeekBarChangeListener(new HsvSeekBarListener(R.id.cpAdvancedHueValueText));
		saturationSeekBar.setOnSeekBarChangeListener(new HsvSeekBarListener(R.id.cpAdvancedSaturationValueText));
		valueSeekBar.setOnSeekBarChangeListener(new HsvSeekBarListener(R.id.cpAdvancedValueValueText));

		advancedBrowViews = ViewSet.ofView(rootView,
				R.id.cpBasicBrowArch,
				R.id.cpBasicBrowThickness,
				R.id.cpBasicBrowDefinition,
				R.id.cpAdvancedBrowHeadLocation,
				R.id.cpAdvancedBrowTailLocation
		);

		// setRgb reads intensityPicker, so this must come after that picker is found.
		// colorListener is still NONE here, so no outside code hears this.
		setRgb(255, 255, 255); //default is white
		// Initial bar colors. updateSeekBarColors later replaces the saturation and value
		// gradients and every thumb color.
		SeekBarColors.setProgressFromWhite(cyanSeekBar, Color.CYAN);
		SeekBarColors.setProgressFromWhite(magentaSeekBar, Color.MAGENTA);
		SeekBarColors.setProgressFromWhite(yellowSeekBar, Color.YELLOW);
		SeekBarColors.setGradientColors(blackSeekBar, new int[]{Color.WHITE, Color.BLACK}, false);
		SeekBarColors.setProgressRainbow(hueSeekBar);
		SeekBarColors.setGradientColors(saturationSeekBar, new int[]{Color.WHITE, Color.BLACK}, false);
		SeekBarColors.setProgressFromBlack(valueSeekBar, Color.WHITE);

		SeekBarColors.setThumbColor(cyanSeekBar, Color.WHITE, false);
		SeekBarColors.setThumbColor(magentaSeekBar, Color.WHITE, false);
		SeekBarColors.setThumbColor(yellowSeekBar, Color.WHITE, false);
		SeekBarColors.setThumbColor(blackSeekBar, Color.WHITE, false);
		SeekBarColors.setThumbColor(hueSeekBar, Color.WHITE, false);
		SeekBarColors.setThumbColor(saturationSeekBar, Color.WHITE, false);
		SeekBarColors.setThumbColor(valueSeekBar, Color.WHITE, false);

		// Wired last, once every picker and color view field is assigned.
		bindColorListeners();
		bindBrowListeners();

		this.dataEditCenter = new CameraBasePanel(rootView);
		// Done at the very end so the basic page refresh sees every field set, including the white
		// default.
		showPage(Page.BASIC);
	}

	public void setBasicClickCallback(final ApplyCallback basicClickCallback) {
		this.basicClickCallback = basicClickCallback;
	}

	public void setShimmerClickCallback(final ClickCallback shimmerClickCallback) {
		this.shimmerClickCallback = shimmerClickCallback;
	}

	/**
	 * Relies on the flipper's children matching the Page order. A child index past ADVANCED would
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public final Page getCurrentPage() {
		return Page.values()[pageFlipper.getDisplayedChild()];
	}

	public final void refreshCurrentPage() {
		getCurrentPage().refresh(this);
	}

	/**
	 * Throws NullPointerException for null, unlike the other callback setters.
	 */
	public void setColorListener(@NonNull final ColorListener colorListener) {
		this.colorListener = Objects.requireNonNull(colorListener);
	}

	public void setPatternCallback(final PatternCallback patternListener) {
		this.patternListener = patternListener;
	}

	public void setTabListener(final TabListener listener) {
		this.tabListener = listener;
	}

	public final void bindColorListeners() {
		advancedColorView.setOnColorChangedListener(this::onAdvancedColorChanged);
		shimmerRPicker.setListener(shimmerRgbListener);
		shimmerGPicker.setListener(shimmerRgbListener);
		shimmerBPicker.setListener(shimmerRgbListener);

		glossIntensityPicker.setListener(shimmerSettingsListener);
		shimmerIntensityPicker.setListener(shimmerSettingsListener);
		shimmerGranularityPicker.setListener(shimmerSettingsListener);
		shimmerDensityPicker.setListener(shimmerSettingsListener);
	}

	public final void bindBrowListeners() {
		browShapePicker.setListener(new BrowShapeListener());
		browArchPicker.setListener(new BrowSettingsListener());
		browThicknessPicker.setListener(new BrowSettingsListener());
		browDefinitionPicker.setListener(new BrowSettingsListener());
	}

	public void setBrowShapeListener(final IntCallback browShapeListener) {
		this.browShapeListener = browShapeListener;
	}

	public void setRgbInts(final int r, final int g, final int b) {
		setRgb(r, g, b);
	}

	/**
	 * Every basic color path funnels here. It notifies colorListener with the intensity picker's
	 * current value but updates no views, so callers refresh what they need afterwards.
	 */
	public final void setRgb(final double r, final double g, final double b) {
		red = r;
		green = g;
		blue = b;
		maxComponent = maxOf(red, green, blue);
		colorListener.onColorUpdated(r, g, b, intensityPicker.getValue());
		Log.debug("ColorPickerAdjuster", "[setRgb] rgb=" + r + "\t," + g + "\t," + b);
	}

	/**
	 * The value bar ends at the current color scaled so its largest channel is 255. For example,
	 * (100, 50, 0) uses scalar 2.55 and gives (255, 127, 0).
	 */
	public final void updateSeekBarColors() {
		final int color = getRgbColor();
		final double scalar = 255.0 / maxOf(red, green, blue);
		SeekBarColors.setGradientColors(saturationSeekBar, new int[]{Color.WHITE, color}, true);
		SeekBarColors.setGradientColors(valueSeekBar, new int[]{Color.BLACK, Color.rgb((int) (red * scalar), (int) (green * scalar), (int) (blue * scalar))}, true);

		SeekBarColors.setThumbColor(cyanSeekBar, color, true);
		SeekBarColors.setThumbColor(magentaSeekBar, color, true);
		SeekBarColors.setThumbColor(yellowSeekBar, color, true);
		SeekBarColors.setThumbColor(blackSeekBar, color, true);
		SeekBarColors.setThumbColor(hueSeekBar, color, true);
		SeekBarColors.setThumbColor(saturationSeekBar, color, true);
		SeekBarColors.setThumbColor(valueSeekBar, color, true);
	}

	/**
	 * The brow detail views and the brow shape container are always set to opposite visibility.
	 */
	public final void setBrowVisible(final boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		advancedBrowViews.setVisibility(visibility);
		setBrowContainerVisible(!visible);
	}

	/**
	 * Arch and thickness pass through RangeOffsetMapper.subtractOffset before reaching their
	 * pickers, while BrowSettingsListener adds 100 on the way out. Definition and the head and
	 * tail positions are set unchanged.
	 */
	public void setBrowValues(final int archValue,
							  final int thicknessValue,
							  final int definitionValue,
							  final int headLocationValue,
							  final int tailLocationValue) {
		browArchPicker.setValue(RangeOffsetMapper.subtractOffset(archValue), false);
		browThicknessPicker.setValue(RangeOffsetMapper.subtractOffset(thicknessValue), false);
		browDefinitionPicker.setValue(definitionValue, false);
		browHeadSeekBar.setProgress(headLocationValue);
		browTailSeekBar.setProgress(tailLocationValue);
	}

	public void setBrowShapeValue(final int value) {
		browShapePicker.setValue(value, false);
	}

	public final void setBrowContainerVisible(final boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		browShapeContainer.setVisibility(visibility);
	}

	/**
	 * Out-of-range values are logged and dropped, leaving the picker's old value; setShimmerValue
	 * and setGlossValue behave the same way.
	 */
	public final void setIntensity(final int value) {
		if (!(intensityPicker.getMinValue() <= value && value <= intensityPicker.getMaxValue())) {
			Log.error("ColorPickerAdjuster", "out of range, (min,max)=(" + intensityPicker.getMinValue() + "," + intensityPicker.getMaxValue() + ")");
			return;
		}
		intensityPicker.setValue(value, false);
	}

	public final void setShimmerValue(final int value) {
		if (!(shimmerPicker.getMinValue() <= value && value <= shimmerPicker.getMaxValue())) {
			Log.error("ColorPickerAdjuster", "out of range, (min,max)=(" + shimmerPicker.getMinValue() + "," + shimmerPicker.getMaxValue() + ")");
			return;
		}
		shimmerPicker.setValue(value, false);
	}

	public final void setGlossValue(final int value) {
		if (!(glossPicker.getMinValue() <= value && value <= glossPicker.getMaxValue())) {
			Log.error("ColorPickerAdjuster", "out of range, (min,max)=(" + glossPicker.getMinValue() + "," + glossPicker.getMaxValue() + ")");
			return;
		}
		glossPicker.setValue(value, false);
	}

	/**
	 * Unlike setGlossValue, this has no range check.
	 */
	public final void setGlossIntensity(final int value) {
		glossIntensityPicker.setValue(value, false);
	}

	/**
	 * Sends color data from the look-settings panel to colorListener. A clear reports the current
	 * basic color and intensity instead. The page flipper is hidden once this panel is in use.
	 */
	public void setEditCenter(MakeupLookSettings makeupLookSettings) {
		dataEditCenter.setLookSettings(makeupLookSettings);
		dataEditCenter.setPanelListener(new CameraBasePanel.PanelListener() {
			@Override
			public void onColorData(YMKPrimitiveData.ColorData colorData) {
				colorListener.onColorUpdated(colorData.getRed(), colorData.getGreen(), colorData.getBlue(), colorData.getIntensity());
			}

			@Override
			public void onCleared() {
				colorListener.onColorUpdated(red, green, blue, getIntensityValue());
			}
		});

		pageFlipper.setVisibility(View.GONE);
	}

	public final int getIntensityValue() {
		return intensityPicker.getValue();
	}

	public final void setPatternList(@NonNull final List<Pattern2> list, final int selectedPosition) {
		Log.debug("ColorPickerAdjuster", "[setPatternList] list.size()" + list.size() + " selectedPosition=" + selectedPosition);
		setPatternVisible(true);

		this.patterns = list;
		// The index is stored before setSelection, so a selection event for the same position
		// returns early and patternListener is not called for the starting item.
		this.selectedPatternIndex = selectedPosition;

		final ArrayAdapter<Pattern2> adapter = new ArrayAdapter<Pattern2>(activity, R.layout.color_picker_spinner_text, list);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		patternSpinner.setAdapter(adapter);
		patternSpinner.setSelection(selectedPosition);
		patternSpinner.setSpinnerEventsListener(new MaterialSpinner.OnSpinnerEventsListener() {
			@Override
			public void onSpinnerOpened() {

			}

			@Override
			public void onSpinnerClosed() {
				Log.debug("ColorPickerAdjuster", "[OnSpinnerEventsListener onSpinnerClosed] updateAdjustmentTab for pattern: " + getSelectedPattern());
				// After the dropdown closes, moves to the texture tab if the chosen pattern has
				// both flags.
				applyPatternTab();
			}
		});

		patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Reselecting the current item does nothing. A real change updates the tabs and
				// gloss visibility before telling patternListener.
				if (selectedPatternIndex == position) {
					return;
				}

				if (position < 0 || position >= patterns.size()) {
					Log.error("ColorPickerAdjuster", "invalid pattern position=" + position);
					return;
				}

				selectedPatternIndex = position;

				updatePatternVisibility();
				patternListener.onPatternSelected(patterns.get(position));
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
				Log.error("ColorPickerAdjuster", "nothing selected");
			}
		});

		updatePatternVisibility();
	}

	/**
	 * Switches the flipper child, then refreshes that page from the current red, green and blue
	 * fields.
	 */
	public final void showPage(@NonNull final Page page) {
		pageFlipper.setDisplayedChild(page.ordinal());
		page.refresh(this);
	}

	/**
	 * Same format as setShimmerHex, but built from the basic red, green and blue fields.
	 */
	public void updateBasicHex() {
		String hex = "#" + String.format("%08X", getRgbColor()).substring(2); // remove alpha
		hex = hex.toLowerCase(Locale.US);
		basicHexText.setText(hex);
	}

	/**
	 * The caller's target type decides the cast, so a view of another type under that id throws
	 * ClassCastException at the assignment.
	 */
	public final <T extends View> T findView(@IdRes final int viewId) {
		return rootView.findViewById(viewId);
	}

	/**
	 * Two-tab bar with color first and texture second in tabs. Each TabItem forwards selection to
	 * the matching abstract handler that subclasses supply.
	 */
	public static abstract class CategoryTab extends FeatureTabUnit {

		public final View view;
		public final View colorTabView;
		public final View textureTabView;
		public final TabItem colorTab;
		public final TabItem textureTab;
		public final List<TabItem> tabs;

		public CategoryTab(final View view) {
			super(view);
			this.view = view;
			this.colorTabView = view.findViewById(R.id.color_picker_adjustment_color_tab);
			this.textureTabView = view.findViewById(R.id.color_picker_adjustment_texture_tab);

			this.colorTab = new TabItem(R.id.color_picker_adjustment_color_tab) {
				@Override
				public void onTabSelected(final View tab, final int position, final boolean manual) {
					onColorTabSelected(tab, position, manual);
				}

				@Override
				public String getTabName() {
					return null;
				}
			};

			this.textureTab = new TabItem(R.id.color_picker_adjustment_texture_tab) {
				@Override
				public void onTabSelected(final View tab, final int position, final boolean manual) {
					onTextureTabSelected(tab, position, manual);
				}

				@Override
				public String getTabName() {
					return null;
				}
			};

			this.tabs = Arrays.asList(colorTab, textureTab);
		}

		/**
		 * Only sets visibility when it differs from the current state.
		 */
		public void setCategoryVisible(final boolean visible) {
			final int visibility = visible ? View.VISIBLE : View.GONE;
			if (view.getVisibility() != visibility) {
				view.setVisibility(visibility);
			}
		}

		@Override
		public List<TabItem> getTabs() {
			return tabs;
		}

		public TabItem getColorTab() {
			return colorTab;
		}

		public TabItem getTextureTab() {
			return textureTab;
		}

		public abstract void onColorTabSelected(final View tab, final int position, final boolean manual);

		public abstract void onTextureTabSelected(final View tab, final int position, final boolean manual);

		public void setColorTabVisible(final boolean visible) {
			final int visibility = visible ? View.VISIBLE : View.GONE;
			colorTabView.setVisibility(visibility);
		}

		public void setTextureTabVisible(final boolean visible) {
			final int visibility = visible ? View.VISIBLE : View.GONE;
			textureTabView.setVisibility(visibility);
		}
	}
}
